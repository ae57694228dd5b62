/*
 * Loads a list of CountryCode entries from a JSON asset with Gson on first use, then answers
 * lookups by scanning that list in file order. If reading or parsing throws, the error is logged
 * and the list stays empty, so every lookup then returns null.
 */
package com.velvonex.sdk.configuration;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvonex.sdk.bean.CountryCode;
import com.velvonex.sdk.utils.Log;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The dial codes, read once from assets/country_code.json.
 */
public class CountryCodeConfig {

    private static CountryCodeConfig mInstance;

    /**
     * Starts as an empty list, so a load that throws before assignment still leaves a list that
     * can be iterated.
     */
    private List<CountryCode> countryCodes = new ArrayList<>();

    private CountryCodeConfig(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open("country_code.json"), StandardCharsets.UTF_8)) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // CountryCode objects rather than maps.
            countryCodes = new Gson().fromJson(reader, new TypeToken<List<CountryCode>>() {
            }.getType());
        } catch (Exception e) {
            Log.e("CountryCodeConfig read error " + e);
        }
    }

    public static CountryCodeConfig getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CountryCodeConfig(context.getApplicationContext());
        }
        return mInstance;
    }

    public List<CountryCode> getCountyCodes() {
        return countryCodes;
    }

    /**
     * The country of an ISO name code such as "TW", or null.
     */
    public CountryCode getCountyUseNameCode(String nameCode) {
        for (CountryCode countryCode : countryCodes) {
            // The match ignores case, so "tw" and "TW" both match; when two entries share a name
            // code, the first one in file order wins.
            if (countryCode.getNameCode().equalsIgnoreCase(nameCode)) {
                return countryCode;
            }
        }
        return null;
    }

    /**
     * The country of a dial code such as "886", or null.
     */
    public CountryCode getCounty(String telCode) {
        for (CountryCode countryCode : countryCodes) {
            // The match is exact and case-sensitive: "886" matches, but "+886" or " 886" does not.
            if (countryCode.getCode().equals(telCode)) {
                return countryCode;
            }
        }
        return null;
    }
}
