/*
 * Declares the backend endpoints as a Retrofit interface. Every method is a POST that returns an
 * unparsed Call<ResponseBody>, so callers must execute or enqueue the Call themselves and read the
 * raw body. Most endpoints take a RequestBody the caller has already built. The Facebook activity
 * calls and TOKEN are form-url-encoded instead. Paths without a leading slash are resolved under
 * the base URL's path. Paths beginning with "/" are resolved from the host root, so they drop any
 * path segment the base URL has.
 */
package com.velvonex.sdk.http;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 请求api
 */
public interface RequestApi {

    /**
     * 登录等授权接口
     * 目前支持游客登录，聚合sdk登录
     *
     * @param body
     * @return
     */
    @POST("authorize/")
    Call<ResponseBody> login(@Body RequestBody body);


    /**
     * 登录等授权接口
     * 目前支持24的聚合登录
     *
     * @param body
     * @return
     */
    @POST("android/getTokenByAndroid")
    Call<ResponseBody> getTokenByAndroid(@Body RequestBody body);

    /**
     * 用户选择已有账号绑定接口
     * 对于原google账号在另外一个12账号登录后，提示用户选择已有账号，之后调用此绑定接口
     *
     * @param body
     * @return
     */
    @POST("android/setTokenByAndroid")
    Call<ResponseBody> setTokenByAndroid(@Body RequestBody body);


    /**
     * 确认订单接口
     *
     * @param body
     * @return
     */
    @POST("order/sdkNotify/")
    Call<ResponseBody> confirmOrderInfo(@Body RequestBody body);

    /**
     * 12SDK 确认订单接口
     *
     * @param body
     * @return
     */
    @POST("midas/saveOrderStatus")
    Call<ResponseBody> confirmMidasOrderInfo(@Body RequestBody body);


    /**
     * 充值补单接口
     *
     * @param body
     * @return
     */
    @POST("midas/additionalOrder")
    Call<ResponseBody> saveReplenishment(@Body RequestBody body);

    /*
     *游客转正
     */
    @POST("user/setPassword")
    Call<ResponseBody> setPassword(@Body RequestBody body);

    /**
     * 绑定账号
     *
     * @param body
     * @return
     */
    @POST("bindAccount")
    Call<ResponseBody> bindAccount(@Body RequestBody body);


    /*
     *忘记密码、找回密码
     */
    @POST("forgetPassword")
    Call<ResponseBody> forgetPassword(@Body RequestBody body);

    /*
     *修改密码、重设密码
     */
    @POST("changePassword")
    Call<ResponseBody> changePassword(@Body RequestBody body);

    /*
     *修改密码、重设密码
     */
    @POST("changePasswordV2")
    Call<ResponseBody> changePasswordV2(@Body RequestBody body);

    /*
     *绑定手机号
     */
    @POST("tel/update")
    Call<ResponseBody> bindPhone(@Body RequestBody body);

    /*
     *绑定邮箱
     */
    @POST("emailOperate")
    Call<ResponseBody> bindEmail(@Body RequestBody body);

    /*
     *注册
     */
    @POST("register")
    Call<ResponseBody> regist(@Body RequestBody body);

    /**
     * 游客登陆
     *
     * @param body
     * @return
     */
    @POST("randomUser")
    Call<ResponseBody> guestLogin(@Body RequestBody body);

    /*
     *请求验证码
     */
    @POST("verify")
    Call<ResponseBody> requestVerificationCode(@Body RequestBody body);


    /*
     *请求短信验证码
     */
    @POST("tel/verify/code")
    Call<ResponseBody> requestSmsCode(@Body RequestBody body);

    /*
     *创建订单
     */
    @POST("order/create/")
    Call<ResponseBody> getOrderInfo(@Body RequestBody body);

    /*
     *法务接口
     */
    @POST("share/getShareContent")
    Call<ResponseBody> getShareContent(@Body RequestBody body);

    /*
     *用户反馈接口
     */
    @POST("sendGameFeedback")
    Call<ResponseBody> getFeedback(@Body RequestBody body);


    /*
     *获取默认支付方式
     */
    @POST("order/fetchAllPayments/")
    Call<ResponseBody> getDefaultPayType(@Body RequestBody body);

    /*
     *获取productId
     */
    @POST("order/productIdMapping/")
    Call<ResponseBody> getPayChannelProductId(@Body RequestBody body);

    /*
     *firebase log
     */
    @POST("firebase_log")
    Call<ResponseBody> getFirebase(@Body RequestBody body);

    /*
     *修复中的订单进行二次处理的的接口
     */
    @POST("order/getRepairOrderInfo")
    Call<ResponseBody> getRepairOrderInfo(@Body RequestBody body);

    /*
     *渠道给玩家进行商品退款时的风控接口
     */
    @POST("user/isMaliciousRefunds/")
    Call<ResponseBody> isMaliciousRefunds(@Body RequestBody body);

    /*
     *客服子渠道邮箱地址
     */
    @POST("suspendTab/getServiceEmail")
    Call<ResponseBody> getServiceEmail(@Body RequestBody body);


    /*
     * 接收服务器上每个Tab按钮的激活状态(0关闭，1开启)的接口
     */
    @POST("suspendTab/obtain/")
    Call<ResponseBody> getUserCenterItem(@Body RequestBody body);


    /*
     * 子渠道用户中心二级页面和FAQ获取数据接口
     */
    @POST("suspendTab/obtainIDetails/")
    Call<ResponseBody> getUserCenterDetails(@Body RequestBody body);

    /*
     * 子渠道用户中心FAQ获取数据接口
     */
    @POST("suspendTab/faq")
    Call<ResponseBody> getFaqDataItem(@Body RequestBody body);

    /**
     * 取回本设备上传过的账号列表（Base64 的 JSON）
     */
    @POST("account/getAccount")
    Call<ResponseBody> getAccount(@Body RequestBody body);

    /**
     * 上传本地的游客、官方、电话账号列表
     */
    @POST("account/saveAccount")
    Call<ResponseBody> sendAccount(@Body RequestBody body);

    /**
     * 留存推送提交接口
     */
    @POST("log")
    Call<ResponseBody> sendStatistics(@Body RequestBody body);

    /**
     * 获取礼品码接口
     */
    @POST("gift/getGiftInfo/")
    Call<ResponseBody> giftInfo(@Body RequestBody body);

    /**
     * 日本自动化短信接口；
     */
    @POST("oauth/japan/randomUser")
    Call<ResponseBody> randomUser(@Body RequestBody body);


    /**
     * 获取 message 状态
     */
    @POST("ticket/message/stats")
    Call<ResponseBody> getMessageStatus(@Body RequestBody body);

    /**
     * 状态重置
     */
    @POST("ticket/message/stats/reset")
    Call<ResponseBody> resetMsgStatus(@Body RequestBody body);


    /**
     * 创建问题
     */
    @POST("ticket/message/create")
    Call<ResponseBody> messageCreate(@Body RequestBody body);

    /**
     * 获取客服消息列表
     */
    @POST("ticket/message/list")
    Call<ResponseBody> getCustomerMsg(@Body RequestBody body);

    /**
     * 获取 OSS 文件上传需要的签名
     */
    @POST("ticket/message/attachment/signatures")
    Call<ResponseBody> getFileSignatures(@Body RequestBody body);

    /*
     *获取Facebook页活动列表数据
     * */
    @FormUrlEncoded
    @POST("/user/getFBActivityInfoList")
    Call<ResponseBody> getFacebookActivitiesData(@FieldMap Map<String, String> params);

    /*
     *向业务服推送Facebook页面活动通知内容
     * */
    @FormUrlEncoded
    @POST("/user/notifyFBActivity")
    Call<ResponseBody> notifyFacebookActivity(@FieldMap Map<String, String> params);

    /*
     *向业务服发送facebooks页分享信息
     * */
    @FormUrlEncoded
    @POST("/user/inviteApi")
    Call<ResponseBody> sendFacebookInviteInfo(@FieldMap Map<String, String> params);

    /*
     *向业务服推送Facebook页面上报数据
     * */
    @POST("/api/FBActivityReport")
    Call<ResponseBody> notifyFacebookActivityReport(@Body RequestBody body);

    @FormUrlEncoded
    @POST("token")
    Call<ResponseBody> TOKEN(@Field("authorize_code") String code, @Field("jh_app_id") String jhAppId, @Field("time") String time, @Field("sign") String sign);
}
