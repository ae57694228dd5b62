/*
 * Plays the game's part for the SDK: onCreate initializes it with a callback that records a
 * logout, and login opens the SDK's login UI and stores the code and result it reports.
 * onActivityResult passes every result on to the SDK, so screens started with the account request
 * code get back to AccountAction. The public fields let a test read what the callbacks received.
 */
package com.velvonex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.IAccountActionCallback;
import com.velvonex.sdk.iapi.callback.LoginResult;

/**
 * A game's Activity as the SDK expects it: init once, open the login screen, forward the
 * Activity results, and hear the login result.
 */
public class GameActivity extends Activity {

    /**
     * Stays null until the account action reports a login result to the callback registered in
     * login.
     */
    public Integer loginCode;
    public LoginResult loginResult;
    public boolean loggedOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VelvonexSDK.newInstance().init(this, new IAccountActionCallback() {
            @Override
            public void onAccountLogout() {
                loggedOut = true;
                System.out.println("[game] the SDK logged the player out");
            }
        });
    }

    public void login() {
        // The callback reads getAccount() without a null check, so it relies on a result that
        // carries an account.
        AccountAction.getInstance().invokeLoginUI(this, new ApiCallBack<LoginResult>() {
            @Override
            public void onFinished(int code, LoginResult result) {
                loginCode = code;
                loginResult = result;
                System.out.println("[game] login result: code=" + code + ", user=" + result.getAccount().getUserName()
                        + ", type=" + result.getAccount().getUserType());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VelvonexSDK.newInstance().onActivityResult(requestCode, resultCode, data);
    }
}
