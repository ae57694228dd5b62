/*
 * Reads and writes single boolean and string values in private SharedPreferences files named by
 * the caller; each call opens the file by name, so a value is found only when written and read
 * under the same name.
 */
package com.velvonex.sdk.utils;

import android.content.Context;

/**
 * SharedPreferences access; the last argument names the preferences file.
 */
public class SPUtil {

    public static boolean getBooleanFromSharedPreferences(Context context, String key, String fileName) {
        // A missing key reads as false.
        return getBooleanFromSharedPreferences(context, key, fileName, false);
    }

    public static boolean getBooleanFromSharedPreferences(Context context, String key, String fileName, boolean defaultValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static String getStringFromSharedPreferences(Context context, String key, String fileName) {
        // A missing key reads as an empty string, not null.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveToSharedPreferences(Context context, String key, boolean value, String fileName) {
        // apply() writes to disk in the background, so the new value is readable at once but may
        // not be stored yet.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void saveToSharedPreferences(Context context, String key, String value, String fileName) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
