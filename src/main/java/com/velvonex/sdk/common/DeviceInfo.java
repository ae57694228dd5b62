/*
 * Returns a per-install device id. The first call makes a random UUID and saves it in
 * SharedPreferences, and later calls read the saved value back.
 */
package com.velvonex.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.velvonex.sdk.utils.SPUtil;

import java.util.UUID;

/**
 * The device's id: a UUID made on first use and kept in SharedPreferences.
 */
public class DeviceInfo {

    private static DeviceInfo mInstance;

    public static DeviceInfo getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DeviceInfo();
        }
        return mInstance;
    }

    public String getDeviceUUID(Context context) {
        String uuid = SPUtil.getStringFromSharedPreferences(context, "device_uuid", "velvonex_file");
        // TextUtils.isEmpty is true for both null and "", so either one makes a new id, which then
        // replaces the stored value.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SPUtil.saveToSharedPreferences(context, "device_uuid", uuid, "velvonex_file");
        }
        return uuid;
    }
}
