/*
 * Runs the game's account flows in two ways: screens started from the game's Activity with request
 * code 1000, and direct server calls whose JSON answers loginAnswer turns into a LoginResult with
 * a numeric code. A login is complete once the account is saved and the user set in
 * AccountManager. loggedInAnswer completes third-party and guest logins as soon as the server
 * accepts them. Password logins and registration complete only when their screen returns status 0
 * through onActivityResult. Each accepted answer keeps its user in mLoginUser for that completion.
 */
package com.velvonex.sdk.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.internal.CallbackManagerImpl;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.bean.LoginFrom;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.IAccountAction;
import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.common.IAlertDialogInterface;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.logic.FacebookLogin;
import com.velvonex.sdk.ui.account.AccountAutoLoginActivity;
import com.velvonex.sdk.ui.account.AccountLoginAndRegistActivity;
import com.velvonex.sdk.ui.account.ProtocolActivity;
import com.velvonex.sdk.ui.account.SwitchAccountActivity;
import com.velvonex.sdk.utils.AlertDialogUtil;
import com.velvonex.sdk.utils.Log;

import java.util.Date;

import org.json.JSONObject;

/**
 * The account actions the game calls. The SDK's screens are opened from the game's Activity with
 * ACCOUNT_REQUEST_CODE; their result comes back through onActivityResult.
 */
public class AccountAction implements IAccountAction {

    /**
     * Every SDK screen here is started with this code; the SDK's onActivityResult routes results
     * carrying it to this class, so the game must forward them.
     */
    public static final int ACCOUNT_REQUEST_CODE = 1000;

    private static AccountAction instance;

    /**
     * Set by the SDK's init; screen results, onLoginRsp's event and the score dialog use it, so
     * init must come first.
     */
    private Context mGameContext;
    /**
     * Set by invokeLoginUI and invokeJapanLoginUI; each call replaces the last, and only the
     * newest hears screen results.
     */
    private ApiCallBack<LoginResult> gameLoginCallback;
    /** The running third-party login, which must hear the Activity result. */
    private ILogin mLogin;
    /** The user of the last login the server accepted, handed to onLoginRsp once it completes. */
    private User mLoginUser;

    public static IAccountAction getInstance() {
        if (instance == null) {
            instance = new AccountAction();
        }
        return instance;
    }

    @Override
    public void setGameContext(Context context) {
        mGameContext = context;
    }

    @Override
    public Context getGameContext() {
        return mGameContext;
    }

    @Override
    public int getActionRequestCode() {
        return ACCOUNT_REQUEST_CODE;
    }

    @Override
    public boolean isHandleActivityResult(int requestCode) {
        // Facebook's login request code is claimed only after a Facebook login has started;
        // nothing in this class clears mLogin, so the claim then stays.
        return requestCode == ACCOUNT_REQUEST_CODE
                || (mLogin != null && requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results under any other code were accepted only for the third-party login and go to it
        // alone.
        if (requestCode != ACCOUNT_REQUEST_CODE) {
            if (mLogin != null) {
                mLogin.onActivityResult(requestCode, resultCode, data);
            }
            return;
        }
        // A cancelled auto login falls back to the full login screen, marked as coming from auto
        // login.
        if (resultCode == AccountAutoLoginActivity.AUTO_LOGIN_CANCELED) {
            openLoginScreen(mGameContext, new LoginFrom(2));
            return;
        }
        // A result without an Intent is ignored, and the game's callback is not called.
        if (data == null) {
            return;
        }
        // A missing status_code reads as 1, which reopens the login screen. Status 0 without
        // user_info, or any status other than 0 and 1, does nothing.
        int status = data.getIntExtra("status_code", 1);
        LoginResult result = (LoginResult) data.getSerializableExtra("user_info");
        if (status == 0 && result != null) {
            // loginAnswer sets the temp token to the access token, so an equal session means
            // loggedInAnswer already completed this login and it is not saved twice. After a
            // registration or password login the two differ, so the login completes here.
            User user = AccountManager.newInstance().getUser();
            // a third-party login completes in otherPlatformLogin, before its screen hands it back
            if (user == null || !user.getSessionId().equals(result.getAccount().getTempToken())) {
                completeLogin(mGameContext, result);
            }
            // The game hears 0 whichever path completed the login; with no callback registered,
            // the login is only stored.
            if (gameLoginCallback != null) {
                gameLoginCallback.onFinished(0, result);
            }
        } else if (status == 1) {
            openLoginScreen(mGameContext, new LoginFrom(2));
        }
    }

    @Override
    public void invokeLoginUI(Context context, ApiCallBack<LoginResult> callBack) {
        gameLoginCallback = callBack;
        // Both branches start a screen for result, so the context must be an Activity whose
        // onActivityResult reaches the SDK.
        if (AccountManager.newInstance().judgeAccountAvailable(context)) {
            ((Activity) context).startActivityForResult(new Intent(context, AccountAutoLoginActivity.class), ACCOUNT_REQUEST_CODE);
        } else {
            openLoginScreen(context, new LoginFrom(1));
        }
    }

    @Override
    public void invokeJapanLoginUI(final Context context, final ApiCallBack<LoginResult> callBack) {
        // With an available account this behaves like invokeLoginUI; otherwise no screen opens and
        // the guest login reports straight to callBack.
        if (AccountManager.newInstance().judgeAccountAvailable(context)) {
            invokeLoginUI(context, callBack);
            return;
        }
        gameLoginCallback = callBack;
        Model model = new Model(context);
        VelvonexHttpHelper.japanGuestLogin(context, model, loggedInAnswer(context, model, callBack));
    }

    private void openLoginScreen(Context context, LoginFrom loginFrom) {
        // The LoginFrom travels inside a Bundle under action_params, not as a direct extra.
        Bundle bundle = new Bundle();
        bundle.putSerializable("login_from", loginFrom);
        Intent intent = new Intent(context, AccountLoginAndRegistActivity.class);
        intent.putExtra("action_params", bundle);
        ((Activity) context).startActivityForResult(intent, ACCOUNT_REQUEST_CODE);
    }

    /**
     * Keeps the logged-in account and user: saved as the newest stored account, then onLoginRsp.
     */
    private void completeLogin(Context context, LoginResult result) {
        // mLoginUser comes from the latest answer loginAnswer accepted, not from result, so an
        // accepted bind answer arriving after the login would replace it.
        keepAccount(context, result.getAccount());
        onLoginRsp(mLoginUser);
    }

    /** Saves the account as the newest stored one and makes it the current one. */
    private void keepAccount(Context context, Account account) {
        account.setCreateTime(new Date());
        AccountManager.newInstance().saveAccount(account, context);
    }

    @Override
    public ILogin login(final Context context, final Model model, int userType, final ApiCallBack<LoginResult> callback) {
        // Any type but 2 is a plain server login: success reaches callback as 0, nothing is saved
        // yet, and null is returned because no third-party flow needs results.
        if (userType != 2) {
            VelvonexHttpHelper.login(context, model, loginAnswer(model, 0, callback));
            return null;
        }
        // Replaces any earlier third-party login, so only the newest one receives Facebook results
        // and signOut.
        mLogin = new FacebookLogin();
        mLogin.login(context, model, new ApiCallBack<LoginResult>() {
            @Override
            public void onFinished(int code, LoginResult result) {
                // Any code but 16 from the Facebook step is reported as 1 with its result, and no
                // server call is made.
                if (code != 16) {
                    callback.onFinished(1, result);
                    return;
                }
                // Copies the Facebook account onto the model, so the server login names the player
                // as type 2 from facebook, with the account's temp token as the Facebook access
                // token.
                Account facebook = result.getAccount();
                model.getUser().setUser_type(2);
                model.getUser().setUser_from("facebook");
                model.getUser().setOpenid(facebook.getOpenId());
                model.getUser().setUser_name(facebook.getUserName());
                model.getUser().setNick_name(facebook.getNickName());
                model.getFacebook().setAccess_token(facebook.getTempToken());
                otherPlatformLogin(context, model, callback);
            }
        });
        return mLogin;
    }

    @Override
    public void otherPlatformLogin(Context context, Model model, ApiCallBack<LoginResult> callBack) {
        VelvonexHttpHelper.login(context, model, loggedInAnswer(context, model, callBack));
    }

    @Override
    public void guestLogin(Context context, Model model, ApiCallBack<LoginResult> callBack) {
        VelvonexHttpHelper.guestLogin(context, model, loggedInAnswer(context, model, callBack));
    }

    /** An account the server accepted (a new tourist, a third-party one) is logged in at once. */
    private ApiCallBack<JSONObject> loggedInAnswer(final Context context, Model model, final ApiCallBack<LoginResult> callBack) {
        // completeLogin runs before callBack. When a screen later returns this login,
        // onActivityResult finds the session equal to the temp token and skips a second save.
        // Failures pass through with their code and no account.
        return loginAnswer(model, 0, new ApiCallBack<LoginResult>() {
            @Override
            public void onFinished(int code, LoginResult result) {
                if (code == 0) {
                    completeLogin(context, result);
                }
                callBack.onFinished(code, result);
            }
        });
    }

    /**
     * Turns the server's answer into a LoginResult: successCode with the account it names (the
     * password as sent, else the server's), or 1 with its message.
     */
    private ApiCallBack<JSONObject> loginAnswer(final Model model, final int successCode, final ApiCallBack<LoginResult> callBack) {
        return new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int code, JSONObject answer) {
                String message = answer.optString("msg");
                JSONObject data = answer.optJSONObject("data");
                // Any server failure becomes 1, whatever its code. Code 0 without data still
                // reports successCode, with a null account; registration, for example, then gets 3
                // and no account.
                if (code != 0 || data == null) {
                    callBack.onFinished(code == 0 ? successCode : 1, new LoginResult(null, message));
                    return;
                }
                User user = new User();
                user.setUid(data.optString("user_id"));
                user.setSessionId(data.optString("access_token"));
                // Every accepted answer replaces mLoginUser, registrations and binds included;
                // completeLogin uses whichever came last.
                mLoginUser = user;
                Account account = new Account();
                // Missing fields fall back: user type to the one the model sent, openid to null,
                // the other strings to empty.
                account.setUserType(data.optInt("user_type", model.getUser().getUser_type()));
                account.setUserName(data.optString("user_name"));
                account.setNickName(data.optString("nick_name"));
                account.setEmail(data.optString("email"));
                account.setTel(data.optString("tel"));
                // Tel code and password prefer what the model sent and use the server's value only
                // when the model's is empty.
                account.setTelCode(TextUtils.isEmpty(model.getUser().getTel_code()) ? data.optString("tel_code") : model.getUser().getTel_code());
                account.setOpenId(data.optString("openid", null));
                // The temp token equals the session id; onActivityResult compares the two to spot
                // a login that is already complete.
                account.setTempToken(user.getSessionId());
                account.setPassword(TextUtils.isEmpty(model.getUser().getPassword()) ? data.optString("password") : model.getUser().getPassword());
                callBack.onFinished(successCode, new LoginResult(account, message));
            }
        };
    }

    @Override
    public void register(Context context, Model model, ApiCallBack<LoginResult> callBack) {
        // 3 marks a successful registration; nothing is saved until the screen returns status 0
        // and onActivityResult completes the login.
        VelvonexHttpHelper.register(context, model, loginAnswer(model, 3, callBack));
    }

    @Override
    public void requestVerificationCode(Context context, Model model, ApiCallBack<LoginResult> callBack) {
        VelvonexHttpHelper.requestVerificationCode(context, model, codeAnswer(callBack));
    }

    @Override
    public void requestSmsCode(Context context, Model model, ApiCallBack<LoginResult> callBack) {
        VelvonexHttpHelper.requestSmsCode(context, model, codeAnswer(callBack));
    }

    /** 6 when the code was sent, else 7; both with the server's message. */
    private ApiCallBack<JSONObject> codeAnswer(final ApiCallBack<LoginResult> callBack) {
        return new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int code, JSONObject answer) {
                callBack.onFinished(code == 0 ? 6 : 7, new LoginResult(null, answer.optString("msg")));
            }
        };
    }

    @Override
    public void bindAccount(final Context context, Model model, final ApiCallBack<LoginResult> callBack) {
        // Saves the answered account but does not set the user, though loginAnswer still replaces
        // mLoginUser.
        VelvonexHttpHelper.bindAccount(context, model, loginAnswer(model, 0, new ApiCallBack<LoginResult>() {
            @Override
            public void onFinished(int code, LoginResult result) {
                if (code == 0) {
                    // the bound account the server answers becomes the stored and current one
                    keepAccount(context, result.getAccount());
                }
                callBack.onFinished(code, result);
            }
        }));
    }

    @Override
    public void bindEmail(Context context, Model model, ApiCallBack<LoginResult> callBack) {
        VelvonexHttpHelper.bindEmail(context, model, loginAnswer(model, 0, bound(context, model, callBack)));
    }

    @Override
    public void bindPhone(Context context, Model model, ApiCallBack<LoginResult> callBack) {
        VelvonexHttpHelper.bindPhone(context, model, loginAnswer(model, 0, bound(context, model, callBack)));
    }

    /** A bind the server accepted gives the current account its new phone or e-mail, stored. */
    private ApiCallBack<LoginResult> bound(final Context context, final Model model, final ApiCallBack<LoginResult> callBack) {
        return new ApiCallBack<LoginResult>() {
            @Override
            public void onFinished(int code, LoginResult result) {
                Account account = AccountManager.newInstance().getAccount();
                // Without a current account nothing is stored, but the caller still hears the
                // code.
                if (code == 0 && account != null) {
                    // A non-empty phone in the model means a phone bind; otherwise the model's
                    // e-mail is stored, even when it is empty.
                    if (!TextUtils.isEmpty(model.getUser().getTel())) {
                        account.setTel(model.getUser().getTel());
                        account.setTelCode(model.getUser().getTel_code());
                    } else {
                        account.setEmail(model.getUser().getEmail());
                    }
                    AccountManager.newInstance().saveAccount(account, context);
                }
                callBack.onFinished(code, result);
            }
        };
    }

    @Override
    public void changePassword(final Context context, final Model model, final ApiCallBack<LoginResult> callBack) {
        VelvonexHttpHelper.changePassword(context, model, new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int code, JSONObject answer) {
                // The stored account changes only on success; the server's code reaches the caller
                // unchanged, not mapped to 1 as in loginAnswer.
                if (code == 0) {
                    AccountManager.newInstance().handleChangePassword2(model, context);
                }
                callBack.onFinished(code, new LoginResult(null, answer.optString("msg")));
            }
        });
    }

    @Override
    public void forgetPassword(final Context context, final Model model, final ApiCallBack<LoginResult> callBack) {
        VelvonexHttpHelper.forgetPassword(context, model, new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int code, JSONObject answer) {
                if (code == 0) {
                    AccountManager.newInstance().handleChangePassword(model, context);
                }
                callBack.onFinished(code, new LoginResult(null, answer.optString("msg")));
            }
        });
    }

    @Override
    public void onLoginRsp(User user) {
        // The user is set before event 5 goes out with the game context.
        AccountManager.newInstance().setUser(user);
        EventObservable.getInstance().sendEventMessage(5, mGameContext);
    }

    @Override
    public void logout(Context context, ApiCallBack<LoginResult> callBack) {
        // Signs out of the third-party login only if one was ever started, then clears the user
        // data and reports 0. Unlike signOut, it does not call the game's logout callback.
        if (mLogin != null) {
            mLogin.signOut(context);
        }
        AccountManager.newInstance().clearAllUserInfo();
        callBack.onFinished(0, new LoginResult(null, ""));
    }

    @Override
    public void signOut(Context context, int code) {
        Log.d("AccountAction signOut code = " + code);
        AccountManager.newInstance().clearAllUserInfo();
        // Needs init to have run first, since the game's callback comes from it.
        VelvonexSDK.newInstance().getIAccountActionCallback().onAccountLogout();
    }

    /**
     * The switch screen reports back through onActivityResult under code 1000, like the login
     * screens.
     */
    @Override
    public void switchAccount(Context context) {
        ((Activity) context).startActivityForResult(new Intent(context, SwitchAccountActivity.class), ACCOUNT_REQUEST_CODE);
    }

    @Override
    public void setRoleInfo(RoleInfo info) {
        AccountManager.newInstance().setRoleInfo(info);
    }

    @Override
    public void useProtocol(Context context) {
        // Opens the protocol screen only while the player has not confirmed it; otherwise nothing
        // happens.
        if (!AccountManager.newInstance().isUserConfirmProtocol(context)) {
            context.startActivity(new Intent(context, ProtocolActivity.class).putExtra("use_protocol", true));
        }
    }

    @Override
    public int getUserType(Context context) {
        // The context is unused; the type comes from AccountManager.
        return AccountManager.newInstance().getUserType();
    }

    @Override
    public void showUserScoreDialog(String reasons) {
        // The dialog being shown is tracked first; a click on index 0 is tracked as praise and any
        // other index as criticism.
        VelvonexSDK.newInstance().trackEvent("active_comment");
        AlertDialogUtil.showConfirmDialog((Activity) mGameContext, new IAlertDialogInterface() {
                    @Override
                    public void onButtonClick(int clickIndex) {
                        VelvonexSDK.newInstance().trackEvent(clickIndex == 0 ? "comment_praise" : "comment_criticism");
                    }
                }, mGameContext.getString(R.string.velvonex_score_title), reasons,
                mGameContext.getString(R.string.velvonex_score_praise),
                mGameContext.getString(R.string.velvonex_score_criticism),
                mGameContext.getResources().getDrawable(R.drawable.velvonex_button_orange),
                mGameContext.getResources().getDrawable(R.drawable.velvonex_button_white));
    }
}
