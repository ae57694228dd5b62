/*
 * Logs the stored account back in without user input and hands the outcome to the calling
 * activity. onCreate loads the account in initVariable. initVariable finishes with
 * AUTO_LOGIN_CANCELED when the account is missing, unusable or has no nickname. Otherwise
 * continueGame shows a progress dialog and sends one login request chosen by the account's user
 * type. The shared mApiCallBack hides the dialog; for statuses 0 and 1 it passes the LoginResult
 * to handlerResult, which sets RESULT_OK with extras and finishes, and status 1 also clears the
 * stored account.
 */
package com.velvonex.sdk.ui.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.AccessToken;
import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.bean.LoginFrom;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ToastUtil;

public class AccountAutoLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result code set instead of RESULT_OK when no login answer is returned: either initVariable
     * rejected the account or continueGame threw while building or sending the request.
     */
    public static final int AUTO_LOGIN_CANCELED = 2000;
    private ProgressDialog mDialog;
    private Account mAccount;
    private Context mContext;

    /**
     * Receives the answer for whichever request continueGame sent. Status 0 returns the result.
     * Status 1 shows the message, clears the stored account and still returns the result. Status 2
     * shows the message and keeps the activity open with the dialog hidden. Any other status
     * changes nothing, so the dialog stays up.
     */
    private ApiCallBack<LoginResult> mApiCallBack = new ApiCallBack<LoginResult>() {
        @Override
        public void onFinished(int statusCode, final LoginResult loginResult) {
            Log.d("AccountAutoLoginActivity mApiCallBack" +
                    ", statusCode = " + statusCode +
                    ", loginResult = " + loginResult);
            switch (statusCode) {
                case 1:
                    hideMyDialog();
                    // The toast uses the application context, so it outlives this activity, which
                    // handlerResult finishes right after for status 1.
                    ToastUtil.showShortToast(mContext.getApplicationContext(),
                            loginResult.getMessage());
                    AccountManager.newInstance().setAccount(null);
                    handlerResult(statusCode, loginResult);
                    break;
                case 0:
                    hideMyDialog();
                    handlerResult(statusCode, loginResult);
                    break;
                case 2:
                    hideMyDialog();
                    ToastUtil.showShortToast(mContext.getApplicationContext(),
                            loginResult.getMessage());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
        initView();
        initListener();
        // initVariable finishes the screen when auto login is cancelled; then no request is sent.
        if (!isFinishing()) {
            continueGame();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initVariable() {
        mContext = this;
        mAccount = AccountManager.newInstance().getAccount();
        // The account is rejected when it is null, when judgeAccountAvailable returns false or
        // when its nickname is empty; the stored account is then cleared as well.
        if (mAccount == null || !AccountManager.newInstance().judgeAccountAvailable(this)
                || TextUtils.isEmpty(mAccount.getNickName())) {
            Log.d("Account is null, auto login cancel");
            setResult(AUTO_LOGIN_CANCELED, new Intent());
            AccountManager.newInstance().setAccount(null);
            finish();
        }
        // Runs even when the activity is already finishing; showMyDialog also rebuilds the dialog
        // if it is null.
        initDialog();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public <T> void handlerResult(int statusCode, T result) {
        LoginResult loginResult = (LoginResult) result;
        Intent intent = new Intent();
        intent.putExtra("user_info", loginResult);
        intent.putExtra("status_code", statusCode);
        // show_auto_login_dialog is true only for status 0, so a status 1 result carries false;
        // login_from is always a LoginFrom built from 2.
        intent.putExtra("show_auto_login_dialog", statusCode == 0);
        intent.putExtra("login_from", new LoginFrom(2));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showMyDialog(int resId) {
        // Skipped while finishing. Repeated calls reuse the one dialog and only replace its
        // message, so the second call in continueGame's third-party branch does not open another
        // dialog.
        if (!isFinishing()) {
            if (mDialog == null) {
                initDialog();
            }
            mDialog.setMessage(getString(resId));
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    @Override
    public void hideMyDialog() {
        try {
            // Dismiss is tried only while the activity is neither finishing nor destroyed; an
            // exception from it is caught and goes no further.
            if (!this.isFinishing() && !isDestroyed() && mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void initDialog() {
        mDialog = new ProgressDialog(this);
        mDialog.setIndeterminate(true);
        // Indeterminate and not cancelable, so the user cannot close it while a request is
        // pending; only hideMyDialog removes it.
        mDialog.setCancelable(false);
    }

    /**
     * Sends the stored email as both user_name and email, with the stored nickname, user type and
     * password, through AccountAction.login.
     */
    private void emailLogin() {
        Model model = new Model(this);
        model.getUser().setUser_from("email");
        model.getUser().setNick_name(mAccount.getNickName());
        model.getUser().setUser_name(mAccount.getEmail());
        model.getUser().setEmail(mAccount.getEmail());
        //0 email   8 phone
        model.getUser().setUser_type(mAccount.getUserType());
        model.getUser().setPassword(mAccount.getPassword());
        AccountAction.getInstance().login(this, model, 1, mApiCallBack);
    }

    /**
     * Sends tel and tel_code plus the stored user name, nickname, user type and password.
     */
    private void phoneLogin() {
        Model model = new Model(this);
        model.getUser().setUser_from("tel");
        model.getUser().setTel(mAccount.getTel());
        model.getUser().setTel_code(mAccount.getTelCode());
        model.getUser().setUser_name(mAccount.getUserName());
        model.getUser().setNick_name(mAccount.getNickName());
        model.getUser().setUser_type(mAccount.getUserType());
        model.getUser().setPassword(mAccount.getPassword());
        AccountAction.getInstance().login(this, model, 1, mApiCallBack);
    }

    /**
     * Chooses the request by stored user type: 0 email, 8 phone, 1 tourist through login, and
     * every other value through otherPlatformLogin with nickname, user name and open id. Types 2
     * to 7 also set their own user_type and user_from; other values send neither. Any exception
     * ends the activity with AUTO_LOGIN_CANCELED.
     */
    private void continueGame() {
        try {
            showMyDialog(R.string.velvonex_login_process);
            int user_type = mAccount.getUserType();
            if (user_type == 0) {
                emailLogin();
            } else if (user_type == 8) {
                phoneLogin();
            } else if (user_type == 1) {
                Model model = new Model(AccountAutoLoginActivity.this);
                model.getUser().setUser_from("tourist");
                model.getUser().setUser_type(user_type);
                model.getUser().setNick_name(mAccount.getNickName());
                model.getUser().setUser_name(mAccount.getUserName());
                model.getUser().setPassword(mAccount.getPassword());
                AccountAction.getInstance().login(mContext, model, 1, mApiCallBack);
            } else {
                Model model = new Model(AccountAutoLoginActivity.this);
                if (user_type == 2) {
                    Log.d("facebook login request");
                    // The access token is added only when one is currently held; otherwise the
                    // request carries just the open id and names.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        model.getFacebook().setAccess_token(AccessToken.getCurrentAccessToken().getToken());
                    }
                    model.getUser().setUser_type(2);
                    model.getUser().setUser_from("facebook");
                } else if (user_type == 3) {
                    Log.d("google login request");
                    model.getUser().setUser_type(3);
                    model.getUser().setUser_from("google");
                } else if (user_type == 4) {
                    Log.d("naver login request");
                    model.getUser().setUser_type(4);
                    model.getUser().setUser_from("naver");
                } else if (user_type == 5) {
                    Log.d("twitter login request");
                    model.getUser().setUser_type(5);
                    model.getUser().setUser_from("twitter");
                } else if (user_type == 6) {
                    Log.d("huawei login request");
                    model.getUser().setUser_type(6);
                    model.getUser().setUser_from("huawei");
                } else if (user_type == 7) {
                    Log.d("kakao login request");
                    model.getUser().setUser_type(7);
                    model.getUser().setUser_from("kakao");
                }
                model.getUser().setNick_name(mAccount.getNickName());
                model.getUser().setUser_name(mAccount.getUserName());
                model.getUser().setOpenid(mAccount.getOpenId());
                showMyDialog(R.string.velvonex_login_process);
                AccountAction.getInstance().otherPlatformLogin(mContext, model, mApiCallBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setResult(AUTO_LOGIN_CANCELED, new Intent());
            finish();
        }
    }
}
