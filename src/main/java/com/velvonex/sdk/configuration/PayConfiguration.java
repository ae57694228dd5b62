/*
 * Holds the pay type as an int, parsed from the settings when init runs; getPayType returns 0
 * until init has been called.
 */
package com.velvonex.sdk.configuration;

import android.content.Context;

/**
 * Pay settings: the pay type PayFactory uses for -999.
 */
public class PayConfiguration {

    private static PayConfiguration mInstance;

    private int payType;

    public static PayConfiguration getInstance() {
        if (mInstance == null) {
            mInstance = new PayConfiguration();
        }
        return mInstance;
    }

    public void init(Context context) {
        // pay_type must be a decimal integer. A missing key gives "", which Integer.parseInt
        // rejects with NumberFormatException.
        payType = Integer.parseInt(CoreConfig.getInstance(context).getValue("pay_type"));
    }

    public int getPayType() {
        return payType;
    }
}
