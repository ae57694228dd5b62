/*
 * Turns SDK events into Model payloads and posts each one through
 * VelvonexHttpHelper.sendStatistics. Each handler builds a fresh Model from the event's Context.
 * setUser fills the user section from AccountManager, and setRole fills the role section from the
 * event's RoleInfo. Every payload is stamped with event name and date version "1.0". The only
 * state kept across calls is the first_open flag in shared preferences.
 */
package com.velvonex.sdk.observer;

import android.content.Context;

import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

import java.util.HashMap;

/**
 * Sends SDK events to the Velvonex statistics server: first open, login, role events (9 create, 8
 * enter, 11 update) and selected tracked events.
 */
public class VelvonexStatisticsObserver implements IObserver {
    @Override
    public void update(IObservable observable, EventMessage arg) {
        switch (arg.what) {
            case 1:
                onCreate(arg);
                break;
            case 5:
                onLoginSuccess(arg);
                break;
            case 9:
                Log.d(VelvonexStatisticsObserver.class.getSimpleName() + " create_role");
                sendStatistics(arg, "create_role");
                break;
            case 8:
                Log.d(VelvonexStatisticsObserver.class.getSimpleName() + " enter_game");
                sendStatistics(arg, "enter_game");
                break;
            case 11:
                Log.d(VelvonexStatisticsObserver.class.getSimpleName() + " role_update");
                sendStatistics(arg, "role_update");
                break;
            case 12:
                onTrackEvent(arg);
                break;
            default:
                break;
        }
    }

    /**
     * Only the four comment-related event names are sent, and all others are dropped. Any
     * exception, such as a null event name, is caught and printed, so a bad payload never escapes
     * update.
     */
    private void onTrackEvent(EventMessage arg) {
        try {
            HashMap<String, Object> map = (HashMap<String, Object>) arg.obj;
            Context context = (Context) map.get("context");
            String event = (String) map.get("event_name");
            if (event.equals("active_comment") || event.equals("comment_praise") || event.equals("comment_criticism") || event.equals("criticism_submit")){
                Model model = new Model(context);
                model = setUser(model);
                model.getAnalysis_data().setEvent(event);
                model.getAnalysis_data().setDate_ver("1.0");
                VelvonexHttpHelper.sendStatistics(context, model);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * With no user, the id is "" and the name "error". With both a user and an account, user types
     * 0 to 8 map to a login-source string, for example 1 to tourist and 0 to email, and any other
     * type leaves user_from unset. A user without an account leaves the user section untouched.
     */
    private Model setUser(Model model){
        try {
            Account account = AccountManager.newInstance().getAccount();
            User user = AccountManager.newInstance().getUser();
            if(user == null){
                model.getUser().setUser_id("");
                model.getUser().setUser_name("error");
            }else{
                if(account != null){
                    model.getUser().setUser_id(user.getUid());
                    model.getUser().setUser_name(account.getUserName());
                    if(account.getUserType() == 1){
                        model.getUser().setUser_from("tourist");
                    }else if(account.getUserType() == 0){
                        model.getUser().setUser_from("email");
                    }else if(account.getUserType() == 2){
                        model.getUser().setUser_from("facebook");
                    }else if(account.getUserType() == 4){
                        model.getUser().setUser_from("naver");
                    }else if(account.getUserType() == 5){
                        model.getUser().setUser_from("twitter");
                    }else if(account.getUserType() == 3){
                        model.getUser().setUser_from("google");
                    }else if(account.getUserType() == 6){
                        model.getUser().setUser_from("huawei");
                    }else if(account.getUserType() == 7){
                        model.getUser().setUser_from("kakao");
                    }else if(account.getUserType() == 8){
                        model.getUser().setUser_from("tel");
                    }

                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return model;
    }

    /**
     * roleInfo must be non-null, because none of its getters are guarded.
     */
    private Model setRole(RoleInfo roleInfo, Model model){
        model.getRole().setRole_level(roleInfo.getRoleLevel());
        model.getRole().setRole_name(roleInfo.getRoleName());
        model.getRole().setRole_server_id(roleInfo.getServerId());
        model.getRole().setRole_id(roleInfo.getRoleId());
        return model;
    }


    private void onCreate(EventMessage arg) {
        Context context = (Context) arg.obj;
        // The flag defaults to true, so the first onCreate on a fresh install sends the "active"
        // event.
        boolean firstOpen = SPUtil.getBooleanFromSharedPreferences(context, "first_open", "velvonex_file", true);
        if (firstOpen) {
            Log.d(VelvonexStatisticsObserver.class.getSimpleName() + " invoke onCreate");
            Model model = new Model(context);
            model.getAnalysis_data().setEvent("active");
            model.getAnalysis_data().setDate_ver("1.0");
            // Reads the AppsFlyer id from the same key and preferences file that AppsFlyerObserver
            // writes.
            String af_id = SPUtil.getStringFromSharedPreferences(context, "appsflyer_uid", "velvonex_file");
            model.getAnalysis_data().setAf_id(af_id);
            VelvonexHttpHelper.sendStatistics(context, model);
            // The flag is cleared right after the send is issued, so later onCreate calls send
            // nothing, even if this send did not reach the server.
            SPUtil.saveToSharedPreferences(context, "first_open", false, "velvonex_file");
        }
    }

    private void onLoginSuccess(EventMessage arg) {
        Log.d(VelvonexStatisticsObserver.class.getSimpleName() + " invoke onLoginSuccess");
        // Here the payload is a bare Context, unlike the role and track events, which take a map.
        Context context =  (Context) arg.obj;
        Model model = new Model(context);
        model = setUser(model);
        model.getAnalysis_data().setEvent("login");
        model.getAnalysis_data().setDate_ver("1.0");
        VelvonexHttpHelper.sendStatistics(context, model);
    }

    private void sendStatistics(EventMessage arg, String strStatisticsEvent){
        // Expects the keys "context" and "role_info". A missing role_info makes setRole throw,
        // because this path has no catch.
        HashMap<String, Object> map = (HashMap<String, Object>) arg.obj;
        Context context = (Context) map.get("context");
        RoleInfo roleInfo = (RoleInfo) map.get("role_info");
        Model model = new Model(context);
        model = setUser(model);
        model = setRole(roleInfo, model);
        model.getAnalysis_data().setEvent(strStatisticsEvent);
        model.getAnalysis_data().setDate_ver("1.0");
        VelvonexHttpHelper.sendStatistics(context, model);
    }
}
