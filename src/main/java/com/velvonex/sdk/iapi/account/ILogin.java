/*
 * Contract for a login provider: login answers through the callback with a LoginResult,
 * onActivityResult takes forwarded Activity results, and signOut logs out.
 */
package com.velvonex.sdk.iapi.account;

import android.content.Context;
import android.content.Intent;

import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;

/**
 * A third party login provider.
 */
public interface ILogin {

    void login(Context context, Model model, ApiCallBack<LoginResult> apiCallBack);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void signOut(Context context);
}
