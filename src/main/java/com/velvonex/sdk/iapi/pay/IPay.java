/*
 * Contract for one payment channel, which identifies itself through getPlatformCode. init sets the
 * channel up, pay runs a purchase, queryPreRecord re-sends an order left unconfirmed, and
 * getSkuDetails and getMarketInfo fetch store data, each answering through an ApiCallBack. The
 * host can ask isHandleActivityResult before forwarding an Activity result to onActivityResult,
 * and calls onDestroy to release the channel.
 */
package com.velvonex.sdk.iapi.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.velvonex.sdk.bean.MidasInfo;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One payment channel.
 */
public interface IPay {

    void init(Activity activity, MidasInfo info, ApiCallBack<String> callBack);

    void setUIHandler(Handler handler);

    int getPlatformCode();

    void pay(Context context, PayInfo info, ApiCallBack<PayResult> callBack);

    void queryPreRecord(Context context, ApiCallBack<PayResult> callBack);

    void getSkuDetails(Context context, List<String> skuIds, ApiCallBack<Map<String, JSONObject>> callBack);

    void getMarketInfo(MidasInfo info, ApiCallBack<String> callBack);

    boolean isHandleActivityResult(int requestCode);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
