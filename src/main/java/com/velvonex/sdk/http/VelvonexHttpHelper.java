/*
 * Sends the SDK's server requests through one lazily built Retrofit service and reduces each
 * answer to a status code plus payload for an ApiCallBack. A request method serialises a Model, or
 * a fresh one filled only by its constructor, and hands the Call to post; many wrap the callback
 * to pass on only "data", "msg" or one field. post folds HTTP errors, unreadable bodies and
 * network failures into one code-1 shape, and postPay wraps either outcome in a PayResult. The
 * service, and so its base URL, is built from CoreConfig on the first request.
 */
package com.velvonex.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.utils.Log;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import org.json.JSONObject;

/**
 * Calls the SDK's server. Every request is a JSON body; every answer is
 * {"code":0,"msg":"...","data":{...}}, code 0 meaning done. Callbacks arrive on the main thread.
 */
public class VelvonexHttpHelper {

    /**
     * RequestBody.create uses this charset to encode the Gson string into bytes.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Built once by api and reused by every later request, so the base URL is fixed at that first
     * build.
     */
    private static RequestApi mRequestApi;

    /**
     * Synchronized so two threads cannot both build a service. base_url is read only here, so it
     * must already be in the settings asset before the first request.
     */
    private static synchronized RequestApi api(Context context) {
        if (mRequestApi == null) {
            // Retrofit hands every callback to the executor below, which posts it to this
            // main-looper Handler. As a result, onResponse and onFailure in post, and so every
            // ApiCallBack, run on the main thread.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            // No converter factory is added. Requests carry RequestBody and answers come back as
            // ResponseBody, which Retrofit handles without one, and JSON is built and parsed by
            // hand in body and post.
            mRequestApi = new Retrofit.Builder()
                    .baseUrl(CoreConfig.getInstance(context).getBaseUrl())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build()
                    .create(RequestApi.class);
        }
        return mRequestApi;
    }

    private static RequestBody body(Object model) {
        // Gson writes private fields by reflection and, by default, skips null ones, so any unset
        // field of the Model is absent from the JSON.
        return RequestBody.create(JSON, new Gson().toJson(model));
    }

    /**
     * Hands the whole answer on: 0 with the answer when its code is 0, else 1 with an answer whose
     * "msg" says why (the server's word, or the network error).
     */
    private static void post(Call<ResponseBody> call, final ApiCallBack<JSONObject> callBack) {
        // enqueue runs the request off the calling thread; onFinished is then called once, from
        // either onResponse or onFailure.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject result;
                try {
                    // Retrofit gives a null body for a non-2xx status. A 500, for example, becomes
                    // IllegalStateException("http 500") and reaches the caller as code 1 with msg
                    // "http 500".
                    if (response.body() == null) {
                        throw new IllegalStateException("http " + response.code());
                    }
                    // string() reads the whole body. Text that is not a JSON object throws
                    // JSONException and goes to onFailure, the same way a network error does.
                    result = new JSONObject(response.body().string());
                } catch (Exception e) {
                    // Reusing the failure path gives every error the same shape. The return stops
                    // onFinished from being called a second time.
                    onFailure(call, e);
                    return;
                }
                // A missing or non-numeric "code" reads as -1 and so counts as failure. For
                // example, {"code":3,"msg":"x"} gives 1 with that object, and {"code":0} gives 0.
                callBack.onFinished(result.optInt("code", -1) == 0 ? 0 : 1, result);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("request " + call.request().url() + " error " + t);
                JSONObject result = new JSONObject();
                try {
                    // A throwable with no message gives msg "null" through String.valueOf; code -1
                    // keeps the object consistent with what onResponse treats as failure.
                    result.put("code", -1).put("msg", String.valueOf(t.getMessage()));
                } catch (Exception ignored) {
                }
                callBack.onFinished(1, result);
            }
        });
    }

    /**
     * Answers with a PayResult holding the answer's data and message: 0 when done, else 1.
     */
    private static void postPay(Call<ResponseBody> call, final ApiCallBack<PayResult> callBack) {
        post(call, new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int code, JSONObject result) {
                // optJSONObject gives null when "data" is absent or is not an object. That is the
                // case for every result built in onFailure, so PayResult can carry null pay info
                // alongside code 1.
                callBack.onFinished(code, new PayResult(result.optJSONObject("data"), result.optString("msg")));
            }
        });
    }

    // Account requests: each answers 0 with the server's whole answer, or 1 with one whose "msg" says why.

    public static void login(Context context, Model model, ApiCallBack<JSONObject> callBack) {
        post(api(context).login(body(model)), callBack);
    }

    public static void register(Context context, Model model, ApiCallBack<JSONObject> callBack) {
        post(api(context).regist(body(model)), callBack);
    }

    public static void guestLogin(Context context, Model model, ApiCallBack<JSONObject> callBack) {
        post(api(context).guestLogin(body(model)), callBack);
    }

    public static void japanGuestLogin(Context context, Model model, ApiCallBack<JSONObject> callBack) {
        post(api(context).randomUser(body(model)), callBack);
    }

    public static void requestVerificationCode(Context context, Model model, ApiCallBack<JSONObject> callBack) {
        post(api(context).requestVerificationCode(body(model)), callBack);
    }

    public static void requestSmsCode(Context context, Model model, ApiCallBack<JSONObject> callBack) {
        post(api(context).requestSmsCode(body(model)), callBack);
    }

    public static void bindPhone(Context context, Model model, ApiCallBack<JSONObject> callBack) {
        post(api(context).bindPhone(body(model)), callBack);
    }

    public static void bindEmail(Context context, Model model, ApiCallBack<JSONObject> callBack) {
        post(api(context).bindEmail(body(model)), callBack);
    }

    public static void bindAccount(Context context, Model model, ApiCallBack<JSONObject> callBack) {
        post(api(context).bindAccount(body(model)), callBack);
    }

    public static void changePassword(Context context, Model model, ApiCallBack<JSONObject> callBack) {
        post(api(context).changePassword(body(model)), callBack);
    }

    public static void forgetPassword(Context context, Model model, ApiCallBack<JSONObject> callBack) {
        post(api(context).forgetPassword(body(model)), callBack);
    }

    public static void getServiceEmail(Context context, ApiCallBack<JSONObject> callBack) {
        // A fresh Model is sent, so the only filled values are the device block and defaults such
        // as user_type 0.
        post(api(context).getServiceEmail(body(new Model(context))), callBack);
    }

    /** The user-center tabs the server enables, in order, under data "tabs". */
    public static void getUserCenterItem(Context context, Model model, ApiCallBack<JSONObject> callBack) {
        post(api(context).getUserCenterItem(body(model)), callBack);
    }

    /** The FAQ, under data "list" as {question, answer} rows. */
    public static void getFaqDataItem(Context context, ApiCallBack<JSONObject> callBack) {
        post(api(context).getFaqDataItem(body(new Model(context))), callBack);
    }

    /**
     * The accounts this device uploaded, as the Base64 of their JSON list.
     */
    public static void getAccount(Context context, final ApiCallBack<String> callBack) {
        // On success the caller gets data.accounts, and on failure the "msg". A code-0 answer with
        // no data object still passes 0 to the caller, but with the message text.
        post(api(context).getAccount(body(new Model(context))), new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int code, JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                callBack.onFinished(code, code == 0 && data != null ? data.optString("accounts") : result.optString("msg"));
            }
        });
    }

    /**
     * Uploads the JSON list of the local accounts, Base64 encoded.
     */
    public static void sendAccount(Context context, String accountsJson, final ApiCallBack<String> callBack) {
        // "accounts" is not a field of Model, so the Model is turned into a Gson tree and the
        // extra property is added to it; body then serialises the tree.
        JsonObject params = new Gson().toJsonTree(new Model(context)).getAsJsonObject();
        // accountsJson must be non-null. NO_WRAP keeps the Base64 free of line breaks; for
        // example, the list "[]" is sent as "W10=".
        params.addProperty("accounts", Base64.encodeToString(accountsJson.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        post(api(context).sendAccount(body(params)), new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int code, JSONObject result) {
                // Only the message reaches the caller; the code alone tells whether the upload
                // succeeded.
                callBack.onFinished(code, result.optString("msg"));
            }
        });
    }

    public static void sendStatistics(Context context, Model model) {
        // The result is only logged, and nothing is reported back to the caller.
        post(api(context).sendStatistics(body(model)), new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int code, JSONObject result) {
                Log.d("sendStatistics " + code + " " + result.optString("msg"));
            }
        });
    }

    public static void getOrderInfo(Context context, Model model, ApiCallBack<PayResult> callBack) {
        postPay(api(context).getOrderInfo(body(model)), callBack);
    }

    public static void confirmOrderInfo(Context context, Model model, ApiCallBack<PayResult> callBack) {
        postPay(api(context).confirmOrderInfo(body(model)), callBack);
    }

    public static void confirmMidasOrderInfo(Context context, Model model, ApiCallBack<PayResult> callBack) {
        postPay(api(context).confirmMidasOrderInfo(body(model)), callBack);
    }

    public static void getPayChannelProductId(Context context, Model model, ApiCallBack<PayResult> callBack) {
        postPay(api(context).getPayChannelProductId(body(model)), callBack);
    }

    /**
     * Answers 210 (native pay), 211 (web pay, "web_pay_url" in the pay info) or, for anything
     * else, 1 with the message.
     */
    public static void getDefaultPayType(Context context, Model model, final ApiCallBack<PayResult> callBack) {
        postPay(api(context).getDefaultPayType(body(model)), new ApiCallBack<PayResult>() {
            @Override
            public void onFinished(int code, PayResult result) {
                // The pay type is read only on success with pay info present; a failure, missing
                // pay info or a missing key gives 0.
                int payType = code == 0 && result.getPayInfo() != null ? result.getPayInfo().optInt("pay_type") : 0;
                // Only 210 and 211 pass through as codes. A pay_type of 212, or any failure,
                // becomes 1, and the same PayResult still goes to the caller.
                callBack.onFinished(payType == 210 || payType == 211 ? payType : 1, result);
            }
        });
    }

    public static void getRepairOrderInfo(Context context, String orderId, final ApiCallBack<JSONObject> callBack) {
        Model model = new Model(context);
        // Only the order number is set; the rest of the body is device data and defaults.
        model.getOrder().setOrder_sn(orderId);
        post(api(context).getRepairOrderInfo(body(model)), new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int code, JSONObject result) {
                // The caller gets only "data". It is null for any failure routed through onFailure
                // and whenever the answer has no data object, so check code before using it.
                callBack.onFinished(code, result.optJSONObject("data"));
            }
        });
    }

    public static void saveReplenishment(Context context, Model model, final ApiCallBack<String> callBack) {
        post(api(context).saveReplenishment(body(model)), new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int code, JSONObject result) {
                // Only "msg" is passed on: the server's message on success, or the failure reason
                // from post.
                callBack.onFinished(code, result.optString("msg"));
            }
        });
    }
}
