/*
 * Gives one shared instance, created on the first newInstance call, whose method reads the channel
 * through CoreConfig; a key missing from the settings gives "".
 */
package com.velvonex.sdk.common;

import android.content.Context;

import com.velvonex.sdk.configuration.CoreConfig;

public class SdkInfo {

    private static SdkInfo mInstance;

    public static SdkInfo newInstance() {
        if (mInstance == null) {
            mInstance = new SdkInfo();
        }
        return mInstance;
    }

    /**
     * The AppsFlyer channel of this package, from the settings.
     */
    public String getAFChannel(Context context) {
        return CoreConfig.getInstance(context).getValue("af_channel");
    }
}
