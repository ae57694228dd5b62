package com.velvonex.sdk.logic;

import android.content.Context;

import com.velvonex.sdk.utils.SPUtil;

/**
 * The omitted order of each pay channel (paid, not yet confirmed by the server), kept in
 * SharedPreferences until it is re-sent.
 */
public class PayManager {

    private static final String FILE = "velvonex_file";
    /**
     * The key is this prefix plus the channel id, for example omit_order_1 for Midas.
     */
    private static final String KEY = "omit_order_";

    private static PayManager mInstance;

    public static PayManager newInstance() {
        if (mInstance == null) {
            mInstance = new PayManager();
        }
        return mInstance;
    }

    /** The stored order's JSON, or "" when there is none. */
    public String getStoredOmitOrder(int id, Context context) {
        return SPUtil.getStringFromSharedPreferences(context, KEY + id, FILE);
    }

    public void saveOmitOrder(int id, String orderJson, Context context) {
        SPUtil.saveToSharedPreferences(context, KEY + id, orderJson, FILE);
    }

    public void clearStoredOmitOrder(int id, Context context) {
        // Clearing stores "" rather than removing the key, so a later get answers as if no order
        // was ever stored.
        SPUtil.saveToSharedPreferences(context, KEY + id, "", FILE);
    }
}
