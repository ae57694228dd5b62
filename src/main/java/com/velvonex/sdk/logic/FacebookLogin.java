/*
 * Runs a Facebook login that asks for the public_profile permission and reports the outcome
 * through the SDK's ApiCallBack. login lazily sets up a callback manager and the shared
 * LoginManager. It logs out any unexpired current token and starts the login flow from the given
 * Activity. It then registers a callback that turns the returned token into an Account. The host
 * activity has to forward its results to onActivityResult, because that is the only route by which
 * the registered callback receives them.
 */
package com.velvonex.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.utils.Log;

import java.util.Arrays;

public class FacebookLogin implements ILogin {

    /**
     * Created once by initFacebook and then reused, so login must have run at least once before
     * onActivityResult is called, or this is still null.
     */
    private CallbackManager mCallbackManager;
    private LoginManager mLoginManager;
    /**
     * Snapshot of the current token taken at the start of each login, used only to decide whether
     * to log out first.
     */
    private AccessToken mAccessToken;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void login(final Context context, Model model, final ApiCallBack<LoginResult> apiCallBack) {
        Log.d("facebook_login:5.0.1");
        initFacebook();
        // A session whose token has not expired is cleared before the new login flow starts.
        if (mAccessToken != null && !mAccessToken.isExpired()) {
            mLoginManager.logOut();
        }
        mLoginManager.setDefaultAudience(DefaultAudience.FRIENDS);
        mLoginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        // The context must be an Activity, or this cast throws ClassCastException.
        mLoginManager.logInWithReadPermissions((Activity) context, Arrays.asList("public_profile"));
        // The callback is attached after the flow starts and receives the result when
        // onActivityResult forwards it to mCallbackManager.
        mLoginManager.registerCallback(mCallbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                Log.d("facebook login success");
                Account account = new Account();
                String userName = null;
                // Without a cached profile, the Facebook user id serves as both nick name and user
                // name.
                if (Profile.getCurrentProfile() == null) {
                    userName = loginResult.getAccessToken().getUserId();
                } else {
                    userName = Profile.getCurrentProfile().getName();
                }
                account.setNickName(userName);
                account.setUserName(userName);
                account.setOpenId(loginResult.getAccessToken().getUserId());
                account.setTempToken(loginResult.getAccessToken().getToken());
                // Code 16 reports success with an empty message. Cancel and error both report 17
                // with an empty Account and a reason string.
                apiCallBack.onFinished(16, new LoginResult(account, ""));
            }

            @Override
            public void onCancel() {
                Log.d("facebook login cancel");
                apiCallBack.onFinished(17, new LoginResult(new Account(), "facebook login cancel"));
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("facebook login error, the reason is " + error.getMessage());
                apiCallBack.onFinished(17, new LoginResult(new Account(), error.getMessage()));
            }
        });
    }

    @Override
    public void signOut(Context context) {
        // Uses the shared LoginManager directly, so it does not depend on login having initialised
        // the fields.
        LoginManager.getInstance().logOut();
    }

    private void initFacebook() {
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
        if (mLoginManager == null) {
            mLoginManager = LoginManager.getInstance();
        }
        mAccessToken = AccessToken.getCurrentAccessToken();
    }
}
