/*
 * Coordinates in-app payment for a game. A lazily created singleton holds the game's context, the
 * game's pay callback and one IPay implementation from PayFactory, and forwards pay, query, SKU
 * and activity-result calls to that IPay. invokePayUI is the main entry: after a 5-second click
 * lock, a currency check and a login check, it asks the server for the default pay type, then
 * either opens PayActivity with a web pay URL or pays through the IPay. Other methods convert
 * between PayInfo and the Model request object, wrap VelvonexHttpHelper order calls, keep omitted
 * orders through PayManager, and post EventMessage notifications to ObserverManager.
 */
package com.velvonex.sdk.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.velvonex.sdk.bean.MidasInfo;
import com.velvonex.sdk.bean.MidasPayInfo;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.configuration.PayConfiguration;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.pay.IPay;
import com.velvonex.sdk.iapi.pay.IPayAction;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.logic.PayFactory;
import com.velvonex.sdk.logic.PayManager;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.ui.pay.PayActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.sdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayAction implements IPayAction {

    /**
     * Request code for starting PayActivity. isHandleActivityResult also answers with it when no
     * IPay exists, and getActionRequestCode returns it.
     */
    public static final int PAY_REQUEST_CODE = 1001;

    /**
     * Created on the first getInstance call and shared from then on.
     */
    private static PayAction instance;

    /**
     * Replaced by every invokePayUI call that gets past its checks, and exposed through
     * getGamePayCallback.
     */
    private ApiCallBack<PayResult> gamePayCallback;

    /**
     * Time in milliseconds of the last invokePayUI call that passed its checks. It starts at 0, so
     * the first call is never blocked.
     */
    private long clickLockTime = 0;
    /**
     * Click lock for invokeQueryPreRecord, stamped just before a query starts.
     */
    private long queryPayTime = 0;

    private Context mGameContext;

    public static IPayAction getInstance() {

        if (null == instance) {

            instance = new PayAction();

        }

        return instance;

    }

    /**
     * The single payment implementation. It stays null until initPay, initIPay, getSkuDetails or
     * getMarketInfo creates it; startPay and queryPreRecord assume it is already set.
     */
    private IPay iPay;

    @Override
    public void setGameContext(Context context) {
        // Only the first non-null context is kept, so PayConfiguration is initialised once, with
        // that context, and later calls are ignored.
        if (null == mGameContext) {
            mGameContext = context;
            //初始化Pay所需参数
            PayConfiguration.getInstance().init(context);
        }
    }

    @Override
    public Context getGameContext() {
        return mGameContext;
    }

    @Override
    public ApiCallBack<PayResult> getGamePayCallback() {
        return gamePayCallback;
    }

    @Override
    public void initPay(Activity activity, MidasInfo midasInfo, ApiCallBack<String> callBack) {
        // Always replaces any existing IPay with a fresh factory instance, unlike initIPay, which
        // reuses one.
        iPay = PayFactory.getIpayInstance(-999);
        iPay.init(activity, midasInfo, callBack);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the IPay only when it claims the request code; all others are dropped
        // here.
        if (iPay != null && iPay.isHandleActivityResult(requestCode)) {
            iPay.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isHandleActivityResult(int requestCode) {
        if (iPay != null) {
            return iPay.isHandleActivityResult(requestCode);
        }
        // With no IPay yet, only PAY_REQUEST_CODE counts as handled.
        return requestCode == PAY_REQUEST_CODE;
    }

    @Override
    public void invokePayUI(final PayInfo payInfo, final ApiCallBack<PayResult> payCallBack) {

        try {
            Log.d("clickLockTime = " + clickLockTime);
            Log.d("PayAction invokePayUI " + (System.currentTimeMillis() - clickLockTime));
            long payLock = 5000;

            // Example: a call at t followed by one at t+3000 gives 3000 < 5000, so the second call
            // returns silently and its callback is never invoked.
            if ((System.currentTimeMillis() - clickLockTime) < payLock) {
                Log.d("twice click last than 5 second");
                return;
            }
            // The check runs only when the package has a configured currency code, and the order's
            // code must then match it exactly. A mismatch shows a toast and returns without
            // calling payCallBack; a null order currency throws and ends in the catch below.
            if (!TextUtils.isEmpty(CoreConfig.getInstance(mGameContext).getPackageCurrencyCode()) && !payInfo.getCurrencyCode().equals(CoreConfig.getInstance(mGameContext).getPackageCurrencyCode())) {
                ToastUtil.showShortToast(mGameContext, "货币不对");
                return;
            }
            // Paying needs a logged-in user; without one the game is answered at once, before
            // the loading dialog and the click lock.
            if (AccountManager.newInstance().getUser() == null) {
                payCallBack.onFinished(1, new PayResult(null, "no user logged in"));
                return;
            }
            // The lock time is stamped only after the checks pass, so only calls that actually
            // start a request hold the lock.
            clickLockTime = System.currentTimeMillis();

            gamePayCallback = payCallBack;

            // The dialog cannot be cancelled by the user and is dismissed only in the server
            // response callback.
            final ProgressDialog dialog = new ProgressDialog(mGameContext);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setMessage("loading...");
            dialog.show();

            // The default-pay-type request identifies the player by uid, with the session id sent
            // as the access token.
            Model param = new Model(mGameContext);
            param.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
            param.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());
            VelvonexHttpHelper.getDefaultPayType(mGameContext, param, new ApiCallBack<PayResult>() {
                @Override
                public void onFinished(int what, PayResult result) {

                    if (null == mGameContext) {

                        return;

                    }

                    if (dialog.isShowing()) {

                        dialog.dismiss();

                    }

                    // 211 selects web payment: PayActivity gets the PayInfo and the server's
                    // web_pay_url and is started for result with PAY_REQUEST_CODE, so mGameContext
                    // must be an Activity here.
                    if (what == 211) {
                        Intent intent = new Intent();
                        intent.setClass(mGameContext, PayActivity.class);
                        intent.putExtra("action_params", payInfo);
                        intent.putExtra("web_pay_url", result.getPayInfo().optString("web_pay_url"));
                        ((Activity) mGameContext).startActivityForResult(intent, PAY_REQUEST_CODE);
                        ((Activity) mGameContext).overridePendingTransition(R.anim.velvonex_bottom_in, R.anim.velvonex_bottom_silent);
                    } else if (what == 210) {

                        // 210 selects native payment: the IPay's platform code is written into
                        // payInfo before startPay, and createOrderParams later sends that code as
                        // the channel id.
                        int code = initIPay(-999, null);
                        payInfo.setPlatform(code);
                        startPay(mGameContext, payInfo, payCallBack);

                    } else {
                        // Any other code shows the server message, and the game callback is not
                        // invoked.
                        ToastUtil.showShortToast(mGameContext, result.getMessage());
                    }

                }
            });


        } catch (Exception e) {
            // Exceptions are only logged; payCallBack is not called, and the click lock may
            // already have been stamped.
            Log.e("invokePayUI error " + e);
            e.printStackTrace();
        }

    }

    @Override
    public void invokeQueryPreRecord(ApiCallBack<PayResult> callBack) {

        try {
            long payLock = 5000;
            // Same 5-second lock pattern as invokePayUI, tracked separately through queryPayTime.
            if (System.currentTimeMillis() - queryPayTime < payLock) {
                Log.d("twice click last than 5 second");
                return;
            }
            // The query is also skipped while the "ispaying" flag in the "velvonex_file"
            // preferences is true, logging the same message as the lock.
            if (SPUtil.getBooleanFromSharedPreferences(mGameContext, "ispaying",
                    "velvonex_file")) {
                Log.d("twice click last than 5 second");
                return;
            }
            Log.d("invokeQueryPreRecord  start");
            queryPayTime = System.currentTimeMillis();
            // Makes sure an IPay exists before queryPreRecord uses it.
            initIPay(-999, null);
            queryPreRecord(mGameContext, callBack);

        } catch (Exception e) {
            Log.e("invokeQueryPreRecord error " + e);
            e.printStackTrace();

        }

    }

    @Override
    public void getOrderInfo(Model model, final ApiCallBack<PayResult> callback) {

        VelvonexHttpHelper.getOrderInfo(mGameContext, model, callback);

    }

    @Override
    public int initIPay(int id, Handler uiHandler) {
        // An existing IPay is kept and id is used only when none exists yet. The handler, possibly
        // null, is passed on every call.
        if (iPay == null) iPay = PayFactory.getIpayInstance(id);
        iPay.setUIHandler(uiHandler);

        return iPay.getPlatformCode();
    }

    @Override
    public void startPay(Context context, PayInfo info, ApiCallBack<PayResult> callBack) {
        // Requires iPay to be set; invokePayUI calls initIPay first.
        iPay.pay(context, info, callBack);
    }

    @Override
    public void queryPreRecord(Context context, ApiCallBack<PayResult> callBack) {
        iPay.queryPreRecord(context, callBack);
    }

    @Override
    public void getSkuDetails(Context context, List<String> productIdList, ApiCallBack<Map<String, JSONObject>> callBack) {
        if (iPay == null) iPay = PayFactory.getIpayInstance(-999);
        iPay.getSkuDetails(context, productIdList, callBack);
    }

    @Override
    public void getMarketInfo(MidasInfo midasInfo, ApiCallBack<String> callBack) {
        // Like initPay, this replaces the current IPay with a new factory instance.
        iPay = PayFactory.getIpayInstance(-999);
        iPay.getMarketInfo(midasInfo, callBack);
    }

    @Override
    public void onDestroy() {
        if (iPay != null) iPay.onDestroy();
    }

    @Override
    public boolean hasOmitOrder(int id) {

        String dataStr = PayManager.newInstance().getStoredOmitOrder(id, mGameContext);
        // An empty stored string means no omitted order for this id.
        boolean has = !("".equals(dataStr));
        Log.d("PayAction hasOmitOrder = " + has);
        return has;
    }

    @Override
    public String getOmitOrder(int id) {

        return PayManager.newInstance().getStoredOmitOrder(id, mGameContext);
    }

    @Override
    public void clearOmitOrder(int id) {

        PayManager.newInstance().clearStoredOmitOrder(id, mGameContext);
    }

    @Override
    public void saveOmitOrder(int id, String orderJson) {

        PayManager.newInstance().saveOmitOrder(id, orderJson, mGameContext);
    }

    @Override
    public void confirmOrderInfo(Model model, final ApiCallBack<PayResult> callback) {

        VelvonexHttpHelper.confirmOrderInfo(mGameContext, model, callback);

    }


    @Override
    public void confirmMidasOrderInfo(Model model, final ApiCallBack<PayResult> callback) {


        VelvonexHttpHelper.confirmMidasOrderInfo(mGameContext, model, callback);


    }

    @Override
    public Model createOrderParams(PayInfo payInfo) {

        // The user, channel, product, order and role fields are filled only when a user is logged
        // in; getRoleInfo must then be non-null.
        Model model = new Model(mGameContext);
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            model.getUser().setUser_id(user.getUid());
            model.getUser().setAccess_token(user.getSessionId());
            // The int platform becomes a string here, and createPayInfo parses it back with
            // Integer.parseInt.
            model.getPayments_channel().setPayments_channel_id(payInfo.getPlatform() + "");
            model.getGame_product().setOut_trade_no(payInfo.getOrderId());
            model.getGame_product().setCurrency_amount(payInfo.getAmount());
            model.getGame_product().setCurrency_code(payInfo.getCurrencyCode());
            model.getGame_product().setProduct_id(payInfo.getVelvonexProductId());
            model.getGame_product().setProduct_name(payInfo.getProductName());
            model.getGame_product().setProduct_count(payInfo.getCount());
            model.getGame_product().setCash_back(payInfo.getCashBack());
            model.getGame_product().setRequest_url(payInfo.getNotifyUrl());
            model.getOrder().setOrder_sn(payInfo.getVelvonexOrderId());
            model.getRole().setRole_name(payInfo.getRoleInfo().getRoleName());
            model.getRole().setRole_level(payInfo.getRoleInfo().getRoleLevel());
            model.getRole().setRole_server_id(payInfo.getRoleInfo().getServerId());
            model.getRole().setRole_id(payInfo.getRoleInfo().getRoleId());
        }
        // The real currency code travels in Extend only when non-empty; createMidasOrderParams
        // replaces this Extend.
        if (!TextUtils.isEmpty(payInfo.getRealCurrencyCode())) {
            Model.Extend extend = new Model.Extend();
            extend.setReal_currency_code(payInfo.getRealCurrencyCode());
            model.setExtend(extend);
        }

        return model;
    }

    @Override
    public PayInfo createPayInfo(Model model) {
        // Mirrors createOrderParams. An exception, such as a non-numeric channel id, stops copying
        // at that field, and the partly filled info is still returned.
        PayInfo info = new PayInfo();
        try {
            info.setPlatform(Integer.parseInt(model.getPayments_channel().getPayments_channel_id()));
            info.setOrderId(model.getGame_product().getOut_trade_no());
            info.setAmount(model.getGame_product().getCurrency_amount());
            info.setCurrencyCode(model.getGame_product().getCurrency_code());
            info.setVelvonexProductId(model.getGame_product().getProduct_id());
            info.setProductName(model.getGame_product().getProduct_name());
            info.setCount(model.getGame_product().getProduct_count());
            info.setCashBack(model.getGame_product().getCash_back());
            info.setNotifyUrl(model.getGame_product().getRequest_url());
            info.setVelvonexOrderId(model.getOrder().getOrder_sn());
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setRoleName(model.getRole().getRole_name());
            roleInfo.setRoleLevel(model.getRole().getRole_level());
            roleInfo.setServerId(model.getRole().getRole_server_id());
            roleInfo.setRoleId(model.getRole().getRole_id());
            info.setRoleInfo(roleInfo);
            if (null != model.getExtend()) {
                info.setRealCurrencyCode(model.getExtend().getReal_currency_code());
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return info;

    }


    @Override
    public Model createMidasOrderParams(PayInfo payInfo) {
        Model param = createOrderParams(payInfo);
        // payInfo must be a MidasPayInfo or the cast throws. Pay type 1 maps to "midas_coin" and
        // every other type to "midas_goods"; the new Extend drops any real currency code set by
        // createOrderParams.
        MidasPayInfo midasPayInfo = (MidasPayInfo) payInfo;
        Model.Extend extend = new Model.Extend();
        if (midasPayInfo.getMidasInfo().getMidasPayType() == 1) {
            extend.setMidas("midas_coin");
        } else {
            extend.setMidas("midas_goods");
        }

        param.setExtend(extend);

        return param;

    }

    @Override
    public void getPayChannelProductId(Context context, Model model, ApiCallBack<PayResult> apiCallBack) {
        VelvonexHttpHelper.getPayChannelProductId(context, model, apiCallBack);
    }

    @Override
    public void notifyObserverPaySuccess(PayInfo info) {
        // Event 4 carries the context and purchase figures to the observers.
        HashMap<String, Object> map = new HashMap<>();
        map.put("context", mGameContext);
        map.put("amount", info.getAmount());
        map.put("product_name", info.getProductName());
        map.put("product_id", info.getVelvonexProductId());
        map.put("cash_back", info.getCashBack());
        map.put("currency_code", info.getCurrencyCode());
        map.put("exchange_rate", info.getRate());

        EventMessage message = new EventMessage();
        message.what = 4;
        message.obj = map;

        ObserverManager.getInstance().notifyObservers(message);
    }

    @Override
    public void getRepairOrderInfo(final String orderId, final ApiCallBack<PayInfo> apiCallBack) {
        VelvonexHttpHelper.getRepairOrderInfo(mGameContext, orderId, new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int what, JSONObject data) {
                if (what == 0) {
                    try {
                        PayInfo info = new PayInfo();
                        info.setVelvonexOrderId(orderId);
                        try {
                            // Money is parsed as a float and multiplied by 100, so "12.5" becomes
                            // 1250.0 and is stored as "1250.0". If either parse fails, the raw
                            // money string and the IPay platform code are used instead, even when
                            // only pay_type failed.
                            info.setAmount("" + Float.parseFloat(data.optString("money")) * 100);
                            info.setPlatform(Integer.parseInt(data.optString("pay_type")));
                        } catch (Exception e) {
                            e.printStackTrace();
                            info.setAmount(data.optString("money"));
                            int code = initIPay(-999, null);
                            info.setPlatform(code);
                        }
                        info.setVelvonexProductId(data.optString("goods_id"));
                        info.setProductName(data.optString("goods_name"));
                        info.setOrderId(data.optString("cp_trade_sn"));
                        info.setNotifyUrl(data.optString("game_url"));
                        info.setCurrencyCode(data.optString("money_type"));
                        RoleInfo roleInfo = new RoleInfo();
                        roleInfo.setRoleId(data.optString("game_role_id"));
                        roleInfo.setRoleName(data.optString("game_role_name"));
                        // role_server_id wins when present; otherwise the "server" field is used.
                        if (data.has("role_server_id")) {
                            roleInfo.setServerId(data.optString("role_server_id"));
                        } else {
                            roleInfo.setServerId(data.optString("server"));
                        }

                        info.setRoleInfo(roleInfo);

                        apiCallBack.onFinished(0, info);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure in building the info reports 1 with a null PayInfo, the same
                        // as a non-zero server result.
                        apiCallBack.onFinished(1, null);
                    }
                } else {
                    apiCallBack.onFinished(1, null);
                }
            }
        });
    }

    @Override
    public void saveReplenishment(Model params) {
        // The server's answer is ignored.
        VelvonexHttpHelper.saveReplenishment(mGameContext, params, new ApiCallBack<String>() {
            @Override
            public void onFinished(int what, String data) {

            }
        });
    }

    @Override
    public void sendInAppPurchaseData(String inAppPurchaseData) {
        // Event 13 passes the raw purchase data string to the observers.
        EventMessage message = new EventMessage();
        message.what = 13;
        message.obj = inAppPurchaseData;
        ObserverManager.getInstance().notifyObservers(message);
    }

    @Override
    public void sendStartPay(String payInfo) {
        // Event 14 announces a payment start with the given pay info string.
        EventMessage message = new EventMessage();
        message.what = 14;
        message.obj = payInfo;
        ObserverManager.getInstance().notifyObservers(message);
    }


    @Override
    public int getActionRequestCode() {
        return PAY_REQUEST_CODE;
    }

}
