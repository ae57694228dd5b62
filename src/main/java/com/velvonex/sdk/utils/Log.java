/*
 * Sends debug and error messages to Android's log, under one fixed tag unless a tag is given.
 */
package com.velvonex.sdk.utils;

/**
 * The SDK's log, under one tag.
 */
public class Log {

    private static final String TAG = "VelvonexSDK";

    public static void d(String message) {
        // String.valueOf turns a null message into the text "null".
        android.util.Log.d(TAG, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void e(String message) {
        android.util.Log.e(TAG, String.valueOf(message));
    }
}
