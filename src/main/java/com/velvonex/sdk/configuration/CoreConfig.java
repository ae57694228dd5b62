/*
 * Loads a properties asset once per process into a shared Properties object, and every lookup goes
 * through getValue. A missing key gives "", so callers never see null. If the asset cannot be read
 * or parsed, the error is logged and every key then reads as "".
 */
package com.velvonex.sdk.configuration;

import android.content.Context;

import com.velvonex.sdk.utils.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read once from assets/velvonex_config.properties.
 */
public class CoreConfig {

    private static final String CONFIG_FILE = "velvonex_config.properties";

    private static CoreConfig mInstance;

    private final Properties properties = new Properties();

    private CoreConfig(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            properties.load(in);
        } catch (Exception e) {
            Log.e("CoreConfig read " + CONFIG_FILE + " error " + e);
        }
    }

    public static CoreConfig getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CoreConfig(context.getApplicationContext());
        }
        return mInstance;
    }

    public String getValue(String key) {
        return properties.getProperty(key, "");
    }

    public String getBaseUrl() {
        return getValue("base_url");
    }

    public String getPackageCurrencyCode() {
        return getValue("package_currency_code");
    }
}
