/*
 * Password-reset screen: the e-mail field starts from the cached email value, and send checks it
 * with Validator and submits it through forgetPassword behind a progress dialog. The answer's
 * message is shown as a toast. Back writes the field to the cache and reopens the
 * login-and-register screen with the same action_params, which forwards the game's pending result.
 */
package com.velvonex.sdk.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.CacheUtil;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.utils.Validator;

/**
 * Forgot password: sends the typed e-mail to forgetPassword. Back returns to the login screen
 * with the typed e-mail kept.
 */
public class PasswordTipActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_password_tip);
        initVariable();
        initView();
        initListener();
    }

    @Override
    public void initVariable() {
        mEmail = findViewById(R.id.edit_email);
    }

    @Override
    public void initView() {
        mEmail.setText(CacheUtil.getInstance().getValue("email"));
    }

    @Override
    public void initListener() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only back and send have listeners, so any other id means send.
        if (view.getId() == R.id.back) {
            onBackPressed();
            return;
        }
        String email = mEmail.getText().toString().trim();
        // An invalid address stops here with a toast, and nothing is sent.
        if (!Validator.validateEmail(email)) {
            ToastUtil.showLongToast(this, R.string.velvonex_email_illegal_limit);
            return;
        }
        Model model = new Model(this);
        model.getUser().setEmail(email);
        // The e-mail also serves as the user name in the request.
        model.getUser().setUser_name(email);
        showMyDialog(R.string.velvonex_request_verification_code_process);
        AccountAction.getInstance().forgetPassword(this, model, new ApiCallBack<LoginResult>() {
            @Override
            public void onFinished(int code, LoginResult result) {
                // The dialog is hidden and the message shown whatever the code, success or
                // failure.
                hideMyDialog();
                ToastUtil.showShortToast(PasswordTipActivity.this, result.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Cached under email, which initView reads, so the typed address is kept when this screen
        // opens again.
        CacheUtil.getInstance().setValue("email", mEmail.getText().toString().trim());
        startActivityForResult(AccountLoginAndRegistActivity.class, getIntent().getBundleExtra("action_params"));
    }
}
