package com.velvonex.sdk.logic;

import com.velvonex.sdk.configuration.PayConfiguration;
import com.velvonex.sdk.iapi.pay.IPay;
import com.velvonex.sdk.pay.MidasPay;
import com.velvonex.sdk.utils.Log;

/**
 * Hands out the pay channel: -999 means the configured pay type. Midas is the one channel.
 */
public class PayFactory {

    private static IPay mMidasPay;

    public static IPay getIpayInstance(int id) {
        // -999 stands for the configured pay type; any other id is used as given.
        int payType = id == -999 ? PayConfiguration.getInstance().getPayType() : id;
        if (payType != MidasPay.PLATFORM_CODE) {
            Log.e("PayFactory unknown pay type " + payType + ", Midas is used");
        }
        // One MidasPay is made on the first call and handed out for every id, known or not.
        if (mMidasPay == null) {
            mMidasPay = new MidasPay();
        }
        return mMidasPay;
    }
}
