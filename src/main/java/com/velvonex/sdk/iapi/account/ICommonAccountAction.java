/*
 * Declares the shared account operations: logins, account, email and phone binding, logout, login
 * screens, role and protocol state, user type and forced sign-out. Every Context, Model, User,
 * RoleInfo and reasons parameter carries an IAction.ActionRule tag of either GAME or ISDK. Results
 * that need the network arrive later through ApiCallBack<LoginResult> rather than as return
 * values. login and getUserType are the only methods that also return a value.
 */
package com.velvonex.sdk.iapi.account;

import android.content.Context;

import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;

/**
 * Extends IAction, so every implementation must also meet the IAction contract on top of these
 * methods.
 */
public interface ICommonAccountAction extends IAction {

    /**
     * The only operation that returns an object (ILogin) and also takes a callback. Unlike the
     * other methods here, its Model is tagged GAME rather than ISDK, and it takes a separate int
     * userType tagged ISDK.
     */
    ILogin login(@IAction.ActionRule(IAction.GAME) Context mContext, @IAction.ActionRule(value = IAction.GAME) Model model, @IAction.ActionRule(IAction.ISDK) int userType, ApiCallBack<LoginResult> callback);

    /**
     * 游客登陆
     *
     * @param mContext
     * @param model
     * @param callBack
     */
    void guestLogin(@IAction.ActionRule(value = IAction.GAME) Context mContext, @IAction.ActionRule(value = IAction.ISDK) Model model, ApiCallBack<LoginResult> callBack);


    /**
     * 第三方账号登录
     *
     * @param mContext
     * @param model
     * @param callBack
     */
    void otherPlatformLogin(@IAction.ActionRule(IAction.GAME) Context mContext, @IAction.ActionRule(value = IAction.ISDK) Model model, ApiCallBack<LoginResult> callBack);

    /**
     * 绑定账号
     *
     * @param mContext
     * @param model
     * @param callBack
     */
    void bindAccount(@IAction.ActionRule(IAction.GAME) Context mContext, @IAction.ActionRule(value = IAction.ISDK) Model model, ApiCallBack<LoginResult> callBack);

    /**
     * 绑定邮箱
     *
     * @param mContext
     * @param model
     * @param callBack
     */
    void bindEmail(@IAction.ActionRule(IAction.GAME) Context mContext, @IAction.ActionRule(value = IAction.ISDK) Model model, ApiCallBack<LoginResult> callBack);

    /**
     * 绑定手机号
     *
     * @param mContext
     * @param model
     * @param callBack
     */
    void bindPhone(@IAction.ActionRule(IAction.GAME) Context mContext, @IAction.ActionRule(value = IAction.ISDK) Model model, ApiCallBack<LoginResult> callBack);

    /**
     * 记录登录与退出流程
     */
    void onLoginRsp(@IAction.ActionRule(IAction.ISDK) User user);

    /**
     * 登出
     */
    void logout(@IAction.ActionRule(IAction.GAME) Context mContext, ApiCallBack<LoginResult> callBack);

    /**
     * 显示登录页面
     */
    void invokeLoginUI(@IAction.ActionRule(IAction.GAME) Context mContext, ApiCallBack<LoginResult> callBack);

    /**
     * 显示登录页面 日本版本
     */
    void invokeJapanLoginUI(@IAction.ActionRule(IAction.GAME) Context mContext, ApiCallBack<LoginResult> callBack);

    /**
     * 记录玩家当前选定区服角色信息
     */
    void setRoleInfo(@IAction.ActionRule(IAction.GAME) RoleInfo info);

    /**
     * 解析用户协议是否同意
     */
    void useProtocol(@IAction.ActionRule(IAction.GAME) Context mContext);

    /**
     * 获取用户类型
     */
    int getUserType(@IAction.ActionRule(IAction.GAME) Context mContext);

    /**
     * 检测到禁用设备时的回调处理
     */
    void signOut(@IAction.ActionRule(IAction.GAME) Context mContext, int code);

    /**
     * 非国内版用户屏蔽  显示玩家分值弹窗
     */
    void showUserScoreDialog(@IAction.ActionRule(IAction.GAME) String reasons);
}
