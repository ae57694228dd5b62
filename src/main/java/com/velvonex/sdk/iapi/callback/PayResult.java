/*
 * Pairs the JSON a payment request returned with a message; MidasPay reads the server order id
 * from it under order_sn.
 */
package com.velvonex.sdk.iapi.callback;

import org.json.JSONObject;

public class PayResult {

    private JSONObject payInfo;
    private String message;

    public PayResult(JSONObject payInfo, String message) {
        this.payInfo = payInfo;
        this.message = message;
    }

    public JSONObject getPayInfo() {
        return payInfo;
    }

    public String getMessage() {
        return message;
    }
}
