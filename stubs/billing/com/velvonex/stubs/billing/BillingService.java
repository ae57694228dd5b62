/*
 * Plain stand-in of the store's billing service that MidasPay calls; the real service cannot be had
 * here. It answers unpaid: a purchase goes through only after a test's own call to setPaidForTest.
 * Product details and the market are worked out from what it is asked and from the device's locale.
 */
package com.velvonex.stubs.billing;

import android.content.Context;

import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingService {

    /** How the service answers: 0 done, 1 refused, with the result or the reason. */
    public interface Listener<T> {
        void onResult(int code, T result, String message);
    }

    private static BillingService mInstance;

    private boolean paid;

    public static BillingService getInstance() {
        if (mInstance == null) {
            mInstance = new BillingService();
        }
        return mInstance;
    }

    /** Only a test calls this: purchases go through while it is set. */
    public void setPaidForTest(boolean paid) {
        this.paid = paid;
    }

    public void connect(Context context, Listener<String> listener) {
        listener.onResult(0, context.getPackageName(), "connected");
    }

    /** A purchase of the product for the order: a receipt when paid, else refused. */
    public void purchase(Context context, String productId, String orderId, Listener<JSONObject> listener) {
        if (!paid) {
            listener.onResult(1, null, "unpaid");
            return;
        }
        try {
            JSONObject receipt = new JSONObject()
                    .put("productId", productId)
                    .put("orderId", orderId)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseTime", System.currentTimeMillis());
            listener.onResult(0, receipt, "paid");
        } catch (JSONException e) {
            listener.onResult(1, null, e.getMessage());
        }
    }

    public void querySkuDetails(List<String> productIds, Listener<Map<String, JSONObject>> listener) {
        Map<String, JSONObject> details = new HashMap<>();
        try {
            for (String productId : productIds) {
                details.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
                        .put("currency", market().getString("currency")));
            }
            listener.onResult(0, details, "ok");
        } catch (JSONException e) {
            listener.onResult(1, null, e.getMessage());
        }
    }

    /** The store's market: the device's country and its currency. */
    public void getMarket(Listener<String> listener) {
        try {
            listener.onResult(0, market().toString(), "ok");
        } catch (JSONException e) {
            listener.onResult(1, null, e.getMessage());
        }
    }

    private static JSONObject market() throws JSONException {
        Locale locale = Locale.getDefault();
        return new JSONObject().put("country", locale.getCountry())
                .put("currency", Currency.getInstance(locale).getCurrencyCode());
    }
}
