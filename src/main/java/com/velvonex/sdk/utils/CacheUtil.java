/*
 * Keeps string values in one process-wide in-memory map, reached through a lazily created shared
 * instance; nothing is persisted, so values are gone when the process ends.
 */
package com.velvonex.sdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept in memory between the SDK's screens.
 */
public class CacheUtil {

    private static CacheUtil mInstance;

    private final Map<String, String> values = new HashMap<>();

    public static CacheUtil getInstance() {
        if (mInstance == null) {
            mInstance = new CacheUtil();
        }
        return mInstance;
    }

    public String getValue(String key) {
        // Returns null for a key never set or since removed.
        return values.get(key);
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }
}
