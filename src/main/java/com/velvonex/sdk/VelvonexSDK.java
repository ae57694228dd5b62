package com.velvonex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.facebooksocial.action.FacebookSocialAction;
import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.IAccountActionCallback;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.observer.AppsFlyerObserver;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.observer.VelvonexStatisticsObserver;

import java.util.HashMap;

/**
 * The SDK's start. The game calls init once from its Activity, then the actions' public calls,
 * and forwards its onActivityResult here.
 */
public class VelvonexSDK {

    private static VelvonexSDK mInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IObserver appsFlyerObserver = new AppsFlyerObserver();
    private final IObserver statisticsObserver = new VelvonexStatisticsObserver();
    private Activity mGameActivity;
    private IAccountActionCallback mAccountActionCallback;

    public static VelvonexSDK newInstance() {
        if (mInstance == null) {
            mInstance = new VelvonexSDK();
        }
        return mInstance;
    }

    public void init(Activity activity, IAccountActionCallback accountActionCallback) {
        mGameActivity = activity;
        mAccountActionCallback = accountActionCallback;
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        for (IAction action : actions()) {
            action.setGameContext(activity);
        }
        ObserverManager.getInstance().addObserver(appsFlyerObserver);
        ObserverManager.getInstance().addObserver(statisticsObserver);
        EventObservable.getInstance().sendEventMessage(1, activity);
        AccountManager.newInstance().initLastLoginAccount(activity);
    }

    private IAction[] actions() {
        return new IAction[]{AccountAction.getInstance(), FacebookSocialAction.getInstance()};
    }

    public IAccountActionCallback getIAccountActionCallback() {
        return mAccountActionCallback;
    }

    public void logout(ApiCallBack<LoginResult> callBack) {
        AccountAction.getInstance().logout(mGameActivity, callBack);
    }

    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IAction action : actions()) {
            if (action.isHandleActivityResult(requestCode)) {
                action.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void createRole(RoleInfo roleInfo) {
        sendRoleEvent(9, roleInfo);
    }

    public void enterGame(RoleInfo roleInfo) {
        sendRoleEvent(8, roleInfo);
    }

    public void updateRole(RoleInfo roleInfo) {
        sendRoleEvent(11, roleInfo);
    }

    private void sendRoleEvent(int what, RoleInfo roleInfo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("context", mGameActivity);
        map.put("role_info", roleInfo);
        EventObservable.getInstance().sendEventMessage(what, map);
    }

    public void trackEvent(String eventName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("context", mGameActivity);
        map.put("event_name", eventName);
        EventObservable.getInstance().sendEventMessage(12, map);
    }
}
