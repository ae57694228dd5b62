/*
 * Declares the payment contract: setup, starting a payment, building and confirming orders, and
 * product lookups. It also covers recovering unfinished orders, both from the server and from a
 * store of pending order JSON kept per channel type. Outcomes come back through ApiCallBack, typed
 * as PayResult, PayInfo, String or a map of JSONObject. The only values returned directly are the
 * int from initIPay, the built PayInfo and Model objects, the Context, the game callback and the
 * stored-order reads.
 */
package com.velvonex.sdk.iapi.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.velvonex.sdk.bean.MidasInfo;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends IAction and redeclares getGameContext and setGameContext from it.
 */
public interface IPayAction extends IAction {

    /**
     * 游戏Handler回调
     */
    int initIPay(@IAction.ActionRule(ISDK) int id, Handler handler);

    /**
     * 主动触发补单
     */
    void invokeQueryPreRecord(ApiCallBack<PayResult> callBack);

    /**
     * 查询本地订单号记录并触发补单 库吧sdk
     */
    void queryPreRecord(@IAction.ActionRule(GAME) Context mContext, ApiCallBack<PayResult> callBack);

    /**
     * 支付入口
     */
    void startPay(@IAction.ActionRule(GAME) Context mContext, PayInfo info, ApiCallBack<PayResult> callBack);

    /**
     * 通过PayInfo继续给下游sdk开口调用支付
     */
    void invokePayUI(PayInfo info, ApiCallBack<PayResult> callBack);

    /**
     * 解析PayInfo
     */
    PayInfo createPayInfo(@IAction.ActionRule(ISDK) Model model);

    /**
     * 创建下单参数
     */
    Model createOrderParams(@IAction.ActionRule(ISDK) PayInfo info);

    /**
     * 全球 创建下单参数
     */
    Model createMidasOrderParams(@IAction.ActionRule(ISDK) PayInfo info);

    /**
     * 创建订单
     */
    void getOrderInfo(@IAction.ActionRule(value = ISDK) Model model, ApiCallBack<PayResult> callBack);

    /**
     * 确认订单信息
     */
    void confirmOrderInfo(@IAction.ActionRule(ISDK) Model model, ApiCallBack<PayResult> callBack);

    /**
     * 确认订单信息
     */
    void confirmMidasOrderInfo(@IAction.ActionRule(ISDK) Model model, ApiCallBack<PayResult> callBack);

    /**
     * 获取游戏 sdk上下文
     */
    @Override
    Context getGameContext();

    /**
     * 设置游戏 sdk上下文
     */
    @Override
    void setGameContext(Context mContext);

    /**
     * 获取游戏支付回调
     */
    ApiCallBack<PayResult> getGamePayCallback();

    /**
     * 根据 payType 分发下单策略
     */
    void getPayChannelProductId(@IAction.ActionRule(GAME) Context mContext, Model model, ApiCallBack<PayResult> callBack);

    /**
     * 通知增加流水
     */
    void notifyObserverPaySuccess(@IAction.ActionRule(ISDK) PayInfo info);

    /**
     * Lifecycle hook with no arguments and no callback.
     */
    void onDestroy();

    /*
     *存储支付丢单数据
     * */
    void saveOmitOrder(@IAction.ActionRule(value = GAME) int channelType,
                       @IAction.ActionRule(value = ISDK) String orderJson);

    /**
     * Reads the pending order JSON stored for one channel type. saveOmitOrder, hasOmitOrder and
     * clearOmitOrder work on the same per-channel entry.
     */
    String getOmitOrder(@IAction.ActionRule(value = GAME) int channelType);

    /*
     * 判断丢单记录中是否存在数据
     * */
    boolean hasOmitOrder(@IAction.ActionRule(value = GAME) int channelType);

    /*
     * 删除丢单数据
     * */
    void clearOmitOrder(@IAction.ActionRule(value = GAME) int channelType);

    /**
     * Needs an Activity rather than a plain Context, and reports its outcome as a String through
     * the callback.
     */
    void initPay(Activity activity, MidasInfo info,
                 ApiCallBack<String> callBack);

    /**
     * Looks an order up by the cpOrderId string and returns the rebuilt PayInfo through the
     * callback.
     */
    void getRepairOrderInfo(@IAction.ActionRule(value = GAME) String cpOrderId, ApiCallBack<PayInfo> callBack);

    /**
     * Takes only an order id and has no callback, so the caller gets no result.
     */
    void sendInAppPurchaseData(String orderId);

    /**
     * Fire-and-forget call keyed by a category string.
     */
    void sendStartPay(String category);

    /**
     * Takes a MidasInfo and reports a String result through the callback.
     */
    void getMarketInfo(MidasInfo info, ApiCallBack<String> callBack);

    /**
     * Takes an already built Model and returns nothing.
     */
    void saveReplenishment(@IAction.ActionRule(ISDK) Model model);

    /**
     * Looks up a list of sku ids and delivers a map of String to JSONObject through the callback.
     */
    void getSkuDetails(@IAction.ActionRule(GAME) Context mContext, List<String> skuIds, ApiCallBack<Map<String, JSONObject>> callBack);
}
