package com.velvonex.sdk.iapi;

import android.content.Context;

import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.account.ICommonAccountAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;

/**
 * Account operations beyond the common set: switching, password change and recovery, registration
 * and code requests. Apart from switchAccount, each takes a Context tagged GAME, a Model tagged
 * ISDK and an ApiCallBack that receives a LoginResult. switchAccount takes no callback, so it
 * reports no result.
 */
public interface IAccountAction extends ICommonAccountAction {

    /**
     * 切换账号
     */
    void switchAccount(@IAction.ActionRule(IAction.GAME) Context mContext);

    /**
     * 修改密码
     *
     * @param mContext
     * @param model
     * @param callBack
     */
    void changePassword(@IAction.ActionRule(value = IAction.GAME) Context mContext, @IAction.ActionRule(value = IAction.ISDK) Model model, ApiCallBack<LoginResult> callBack);

    /**
     * 忘记密码
     *
     * @param mContext
     * @param model
     * @param callBack
     */
    void forgetPassword(@IAction.ActionRule(value = IAction.GAME) Context mContext, @IAction.ActionRule(value = IAction.ISDK) Model model, ApiCallBack<LoginResult> callBack);

    /**
     * 注册
     *
     * @param mContext
     * @param model
     * @param callBack
     */
    void register(@IAction.ActionRule(value = IAction.GAME) Context mContext, @IAction.ActionRule(value = IAction.ISDK) Model model, ApiCallBack<LoginResult> callBack);

    /**
     * 请求短信验证码
     *
     * @param mContext
     * @param model
     * @param callBack
     */
    void requestSmsCode(@IAction.ActionRule(value = IAction.GAME) Context mContext, @IAction.ActionRule(value = IAction.ISDK) Model model, ApiCallBack<LoginResult> callBack);


    /**
     * 请求验证码
     *
     * @param mContext
     * @param model
     * @param callBack
     */
    void requestVerificationCode(@IAction.ActionRule(value = IAction.GAME) Context mContext, @IAction.ActionRule(value = IAction.ISDK) Model model, ApiCallBack<LoginResult> callBack);

}
