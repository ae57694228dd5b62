/*
 * Holds the game's Activity and logout callback from init, and fans work out to three action
 * singletons. init hands each action the Activity, and onActivityResult offers each result to
 * every action that claims its request code. init also initializes the Facebook SDK, registers two
 * observers, sends event 1 and loads the last login account. It must run before the other calls,
 * which read the stored Activity. The remaining calls either delegate to AccountAction or pack the
 * Activity and their data into a map that goes out as a numbered event through EventObservable.
 */
package com.velvonex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.action.PayAction;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.bean.UserCenterBean;
import com.velvonex.sdk.bean.UserCenterItem;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.facebooksocial.action.FacebookSocialAction;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.IAccountActionCallback;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.observer.AppsFlyerObserver;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.observer.VelvonexStatisticsObserver;
import com.velvonex.sdk.ui.account.UserCenterPortraitActivity;
import com.velvonex.sdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's start. The game calls init once from its Activity, then the actions' public calls,
 * and forwards its onActivityResult here.
 */
public class VelvonexSDK {

    /**
     * Created by the first newInstance call and reused after that, so init and all later calls
     * share one Activity and callback.
     */
    private static VelvonexSDK mInstance;

    /**
     * Bound to the main looper, so posted tasks run on the UI thread whichever thread posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IObserver appsFlyerObserver = new AppsFlyerObserver();
    private final IObserver statisticsObserver = new VelvonexStatisticsObserver();
    /**
     * Null until init; showUserCenter, logout and the event maps all use it.
     */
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
        // Each action keeps the Activity as its game context; AccountAction opens its screens from
        // it.
        for (IAction action : actions()) {
            action.setGameContext(activity);
        }
        ObserverManager.getInstance().addObserver(appsFlyerObserver);
        ObserverManager.getInstance().addObserver(statisticsObserver);
        // Event 1 carries the Activity itself, not a map like the role and tracking events.
        EventObservable.getInstance().sendEventMessage(1, activity);
        AccountManager.newInstance().initLastLoginAccount(activity);
    }

    /**
     * Builds a new array on each call, but always of the same singletons: account, Facebook
     * social, pay. That is the order in which onActivityResult offers results.
     */
    private IAction[] actions() {
        return new IAction[]{AccountAction.getInstance(), FacebookSocialAction.getInstance(), PayAction.getInstance()};
    }

    public IAccountActionCallback getIAccountActionCallback() {
        return mAccountActionCallback;
    }

    public void logout(ApiCallBack<LoginResult> callBack) {
        AccountAction.getInstance().logout(mGameActivity, callBack);
    }

    /**
     * Posts even when already on the main thread, so the runnable runs later, never inside this
     * call.
     */
    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Every action whose isHandleActivityResult accepts the code receives the result, so one
     * result can reach several actions, and a code none accepts is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IAction action : actions()) {
            if (action.isHandleActivityResult(requestCode)) {
                action.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Opens the user center on the tabs the server enables for this player.
     */
    public void showUserCenter() {
        // A player who is not logged in is still sent, with no user id or token set on the model.
        Model model = new Model(mGameActivity);
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            model.getUser().setUser_id(user.getUid());
            model.getUser().setAccess_token(user.getSessionId());
        }
        VelvonexHttpHelper.getUserCenterItem(mGameActivity, model, new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int code, JSONObject answer) {
                JSONObject data = answer.optJSONObject("data");
                // A failure code, or a reply without data, shows the server's msg as a toast and
                // opens nothing.
                if (code != 0 || data == null) {
                    ToastUtil.showShortToast(mGameActivity, answer.optString("msg"));
                    return;
                }
                JSONArray tabs = data.optJSONArray("tabs");
                List<UserCenterItem> items = new ArrayList<>();
                // A missing tabs array leaves the list empty, and the user center still opens.
                for (int i = 0; tabs != null && i < tabs.length(); i++) {
                    String identifier = tabs.optString(i);
                    boolean personal = "personal".equals(identifier);
                    UserCenterItem item = new UserCenterItem();
                    item.setItemIdentifier(identifier);
                    // Only faq and personal get translated labels; any other identifier is shown
                    // as it is. For tabs [personal, faq, vip] the labels are the personal string,
                    // the faq string and vip.
                    item.setItem("faq".equals(identifier) ? mGameActivity.getString(R.string.velvonex_tab_faq)
                            : personal ? mGameActivity.getString(R.string.velvonex_tab_personal) : identifier);
                    // Every tab but personal gets the faq icon pair, so vip above shows faq icons.
                    item.setIconResId(personal ? R.drawable.velvonex_tab_personal : R.drawable.velvonex_tab_faq);
                    item.setSelectIconResId(personal ? R.drawable.velvonex_tab_personal_select : R.drawable.velvonex_tab_faq_select);
                    items.add(item);
                }
                UserCenterBean bean = new UserCenterBean();
                // Position 0 opens on the first tab the server listed.
                bean.setPosition(0);
                bean.setItemList(items);
                mGameActivity.startActivity(new Intent(mGameActivity, UserCenterPortraitActivity.class).putExtra("action_params", bean));
            }
        });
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

    /**
     * All three role calls send the same map of game Activity and role, differing only in the
     * event number: 9 for create, 8 for enter, 11 for update.
     */
    private void sendRoleEvent(int what, RoleInfo roleInfo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("context", mGameActivity);
        map.put("role_info", roleInfo);
        EventObservable.getInstance().sendEventMessage(what, map);
    }

    /**
     * Sends event 12 with the Activity and the name; showUserScoreDialog uses it for its comment
     * events.
     */
    public void trackEvent(String eventName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("context", mGameActivity);
        map.put("event_name", eventName);
        EventObservable.getInstance().sendEventMessage(12, map);
    }
}
