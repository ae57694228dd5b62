/*
 * Wraps the JSON object that a social action hands to its callback.
 */
package com.velvonex.sdk.iapi.callback;

import org.json.JSONObject;

public class FacebookResult {

    private JSONObject data;

    public FacebookResult(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }
}
