/*
 * Shared accessor for service keys. It keeps the application context and reads each value through
 * CoreConfig on every call, so a missing key yields "".
 */
package com.velvonex.sdk.configuration;

import android.content.Context;

/**
 * Settings of the international services.
 */
public class InternationalConfig {

    private static InternationalConfig mInstance;

    private final Context mContext;

    private InternationalConfig(Context context) {
        // Only the application context is kept, so this static instance holds no Activity.
        mContext = context.getApplicationContext();
    }

    public static InternationalConfig getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new InternationalConfig(context);
        }
        return mInstance;
    }

    public String getAppsFlyerKey() {
        return CoreConfig.getInstance(mContext).getValue("appsflyer_key");
    }
}
