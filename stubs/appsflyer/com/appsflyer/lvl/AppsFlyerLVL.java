/*
 * Stand-in for AppsFlyer's optional licence-verification module, which no registry serves. The
 * AppsFlyer SDK looks this type up when it starts; this one never verifies anything: it always
 * reports a failure, so no licence check can pass through it.
 */
package com.appsflyer.lvl;

import android.content.Context;

public class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception exception);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new UnsupportedOperationException("no licence service here"));
    }
}
