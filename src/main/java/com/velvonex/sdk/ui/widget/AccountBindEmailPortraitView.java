/*
 * Binds an e-mail address to the logged-in account. One click handler serves three buttons: back
 * returns to the main page, and "get code" and "confirm" both validate the e-mail first. Both then
 * build a Model with the e-mail, the current user's id and session token, and a verify block with
 * way "email" and action "bind". "Get code" sends it to requestVerificationCode; "confirm" adds
 * the typed code and sends it to bindEmail. Both requests share the answer callback, which hides
 * the progress dialog and, on code 0, sets bindSuccess and goes back.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.ui.account.UserCenterPortraitActivity;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.utils.Validator;

/**
 * User-center page that binds an e-mail to the account with a code sent to it.
 */
public class AccountBindEmailPortraitView extends LinearLayout implements View.OnClickListener {

    private final EditText mEmail;
    private final EditText mCode;
    /**
     * Set by a successful answer and consumed by back, so the personal page is notified once per
     * success.
     */
    private boolean bindSuccess;

    public AccountBindEmailPortraitView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.velvonex_account_port_bind_email, this);
        mEmail = findViewById(R.id.edit_email);
        mCode = findViewById(R.id.edit_code);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.get_verification_code).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            back();
            return;
        }
        // Checked for both get-code and confirm, so neither request is sent with an address that
        // fails validation.
        String email = mEmail.getText().toString().trim();
        if (!Validator.validateEmail(email)) {
            ToastUtil.showLongToast(getContext(), R.string.velvonex_email_illegal_limit);
            return;
        }
        Model model = new Model(getContext());
        model.getUser().setEmail(email);
        model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
        model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());
        model.getVerify().setWay("email");
        model.getVerify().setApi_action("bind");
        // The code request carries no code; only the confirm branch reads mCode.
        if (view.getId() == R.id.get_verification_code) {
            ((BaseActivity) getContext()).showMyDialog(R.string.velvonex_request_verification_code_process);
            AccountAction.getInstance().requestVerificationCode(getContext(), model, answer);
        } else if (Validator.validateVerificationCode(mCode.getText().toString().trim())) {
            model.getVerify().setCode(mCode.getText().toString().trim());
            ((BaseActivity) getContext()).showMyDialog(R.string.velvonex_bind_account_process);
            AccountAction.getInstance().bindEmail(getContext(), model, answer);
        } else {
            ToastUtil.showLongToast(getContext(), R.string.velvonex_verification_code_error);
        }
    }

    /**
     * Runs when either request finishes. The dialog shown before the request is hidden whatever
     * the code, and on failure the server's message from result is shown.
     */
    private final ApiCallBack<LoginResult> answer = new ApiCallBack<LoginResult>() {
        @Override
        public void onFinished(int code, LoginResult result) {
            ((BaseActivity) getContext()).hideMyDialog();
            if (code == 0) {
                bindSuccess = true;
                ToastUtil.showShortToast(getContext(), R.string.velvonex_bind_success);
                back();
            } else {
                ToastUtil.showShortToast(getContext(), result.getMessage());
            }
        }
    };

    /**
     * Hands this page back to the main view, then notifies the personal center manager of a bind
     * only if a request succeeded. The flag is cleared first, so a later back does not notify
     * again.
     */
    public void back() {
        UserCenterPortraitActivity activity = (UserCenterPortraitActivity) getContext();
        activity.getPersonalCenterManager().returnMainView(this);
        if (bindSuccess) {
            bindSuccess = false;
            activity.getPersonalCenterManager().notifyPersonBindEmail();
        }
    }
}
