/*
 * pay sets an ispaying flag, has PayAction create the server order, and buys the product through
 * BillingService under that order id. After a successful purchase the PayInfo is saved as JSON as
 * the omitted order, and confirm asks the server to accept it. Only a confirmed order clears the
 * omitted order and notifies observers. Every outcome goes through finish, which resets the flag
 * and answers the game. queryPreRecord resumes at confirm from the stored JSON. init,
 * getSkuDetails and getMarketInfo pass BillingService results through.
 */
package com.velvonex.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.velvonex.sdk.action.PayAction;
import com.velvonex.sdk.bean.MidasInfo;
import com.velvonex.sdk.bean.MidasPayInfo;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.pay.IPay;
import com.velvonex.sdk.iapi.pay.IPayAction;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.stubs.billing.BillingService;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The Midas pay channel: the order is made on the SDK's server, bought through the billing
 * service, kept as an omitted order until the server confirms it, then reported as paid.
 * Answers the game 0 when paid, 1 otherwise.
 */
public class MidasPay implements IPay {

    /**
     * The platform code this channel reports; PayFactory compares the requested pay type with it.
     */
    public static final int PLATFORM_CODE = 1;

    @Override
    public void init(Activity activity, MidasInfo info, final ApiCallBack<String> callBack) {
        BillingService.getInstance().connect(activity, new BillingService.Listener<String>() {
            @Override
            public void onResult(int code, String result, String message) {
                // The connect result value is dropped: the game receives the billing message as
                // its String.
                callBack.onFinished(code, message);
            }
        });
    }

    /** The billing service answers on the caller's thread: no UI handler is needed. */
    @Override
    public void setUIHandler(Handler handler) {
    }

    @Override
    public int getPlatformCode() {
        return PLATFORM_CODE;
    }

    @Override
    public void pay(final Context context, final PayInfo info, final ApiCallBack<PayResult> callBack) {
        final IPayAction payAction = PayAction.getInstance();
        // Marks a purchase in progress; finish resets it on each outcome reached through the
        // callbacks below.
        SPUtil.saveToSharedPreferences(context, "ispaying", true, "velvonex_file");
        // A MidasPayInfo gets the Midas order params; any other PayInfo gets the generic ones.
        payAction.getOrderInfo(info instanceof MidasPayInfo ? payAction.createMidasOrderParams(info)
                : payAction.createOrderParams(info), new ApiCallBack<PayResult>() {
            @Override
            public void onFinished(int code, PayResult order) {
                if (code != 0) {
                    // Order creation failed: answer 1 with the server's PayResult, and start no
                    // purchase.
                    finish(context, callBack, 1, order);
                    return;
                }
                // The server's order id is set on info before the purchase, so both the purchase
                // and the JSON saved below carry it.
                info.setVelvonexOrderId(order.getPayInfo().optString("order_sn"));
                BillingService.getInstance().purchase(context, info.getVelvonexProductId(), info.getVelvonexOrderId(),
                        new BillingService.Listener<JSONObject>() {
                            @Override
                            public void onResult(int code, JSONObject receipt, String message) {
                                if (code != 0) {
                                    // A billing failure has no order JSON, so the PayResult
                                    // carries only the billing message.
                                    finish(context, callBack, 1, new PayResult(null, message));
                                    return;
                                }
                                // Saved before confirming, so the paid order survives for
                                // queryPreRecord if confirm fails.
                                payAction.saveOmitOrder(PLATFORM_CODE, new Gson().toJson(info));
                                confirm(context, info, callBack);
                            }
                        });
            }
        });
    }

    /** Has the server confirm a paid order; only then is the omitted order dropped. */
    private void confirm(final Context context, final PayInfo info, final ApiCallBack<PayResult> callBack) {
        final IPayAction payAction = PayAction.getInstance();
        payAction.confirmMidasOrderInfo(payAction.createOrderParams(info), new ApiCallBack<PayResult>() {
            @Override
            public void onFinished(int code, PayResult result) {
                if (code == 0) {
                    // Cleared only when the server confirms; any other code keeps the order
                    // stored.
                    payAction.clearOmitOrder(PLATFORM_CODE);
                    payAction.notifyObserverPaySuccess(info);
                }
                // Any non-zero server code becomes 1 for the game; for example, both 2 and -1
                // answer 1.
                finish(context, callBack, code == 0 ? 0 : 1, result);
            }
        });
    }

    /**
     * Resets the ispaying flag before answering, so the flag is already false when the callback
     * runs.
     */
    private void finish(Context context, ApiCallBack<PayResult> callBack, int code, PayResult result) {
        SPUtil.saveToSharedPreferences(context, "ispaying", false, "velvonex_file");
        callBack.onFinished(code, result);
    }

    /** Re-sends the stored omitted order, if any, to the server. */
    @Override
    public void queryPreRecord(Context context, ApiCallBack<PayResult> callBack) {
        String order = PayAction.getInstance().getOmitOrder(PLATFORM_CODE);
        // An empty string means that no omitted order is stored.
        if (order.isEmpty()) {
            callBack.onFinished(1, new PayResult(null, "no omitted order"));
            return;
        }
        // Gson turns the stored JSON back into a plain PayInfo, even if a MidasPayInfo was saved,
        // and confirm then runs as it does after a fresh purchase.
        confirm(context, new Gson().fromJson(order, PayInfo.class), callBack);
    }

    @Override
    public void getSkuDetails(Context context, List<String> skuIds, final ApiCallBack<Map<String, JSONObject>> callBack) {
        BillingService.getInstance().querySkuDetails(skuIds, new BillingService.Listener<Map<String, JSONObject>>() {
            @Override
            public void onResult(int code, Map<String, JSONObject> result, String message) {
                // The result map is passed on unchanged, and the billing message is dropped.
                callBack.onFinished(code, result);
            }
        });
    }

    @Override
    public void getMarketInfo(MidasInfo info, final ApiCallBack<String> callBack) {
        BillingService.getInstance().getMarket(new BillingService.Listener<String>() {
            @Override
            public void onResult(int code, String result, String message) {
                // The market string is passed on, and the billing message is dropped.
                callBack.onFinished(code, result);
            }
        });
    }

    /** The billing service answers directly: no Activity result to hear. */
    @Override
    public boolean isHandleActivityResult(int requestCode) {
        return false;
    }

    /**
     * Nothing to do, because isHandleActivityResult never claims a request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }
}
