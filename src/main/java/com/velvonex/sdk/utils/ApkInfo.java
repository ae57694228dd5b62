/*
 * Returns the app's own package name from the given Context.
 */
package com.velvonex.sdk.utils;

import android.content.Context;

public class ApkInfo {

    public static String getApkPackageName(Context context) {
        return context.getPackageName();
    }
}
