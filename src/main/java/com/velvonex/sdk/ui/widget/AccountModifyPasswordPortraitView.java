/*
 * Changes the current account's password using an old-password field and a new-password field. On
 * confirm the checks run in order: both fields non-empty, StringUtil.checkInput on the new one,
 * then Validator.validatePassword; the first failure stops the request. The request Model carries
 * the user id and session token, the stored account's type, name and tel, and both passwords
 * passed through StringUtil.generatePassword. The callback always shows the server's message, and
 * on code 0 it clears both fields and returns to the user center's main page.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.ui.account.UserCenterPortraitActivity;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.utils.Validator;

/**
 * User-center page that changes the account's password.
 */
public class AccountModifyPasswordPortraitView extends LinearLayout implements View.OnClickListener {

    private final EditText mOldPassword;
    private final EditText mNewPassword;

    public AccountModifyPasswordPortraitView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.velvonex_account_port_modify_password, this);
        mOldPassword = findViewById(R.id.edit_password);
        mNewPassword = findViewById(R.id.edit_new_password);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            back();
            return;
        }
        String newPassword = mNewPassword.getText().toString().trim();
        // Either field empty stops here; the new password is tested after trimming.
        if (mOldPassword.getText().toString().isEmpty() || newPassword.isEmpty()) {
            ToastUtil.showLongToast(getContext(), R.string.velvonex_password_null_limit);
            return;
        }
        // No toast is shown here on failure; the return simply stops the request.
        if (!StringUtil.checkInput(getContext(), newPassword)) {
            return;
        }
        if (!Validator.validatePassword(newPassword)) {
            ToastUtil.showLongToast(getContext(), R.string.velvonex_password_length_limit);
            return;
        }
        // Type, name and tel come from the stored Account, while the id and token come from the
        // logged-in user.
        Account account = AccountManager.newInstance().getAccount();
        Model model = new Model(getContext());
        model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
        model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());
        model.getUser().setUser_type(account.getUserType());
        model.getUser().setUser_name(account.getUserName());
        model.getUser().setTel(account.getTel());
        // Neither password is sent as typed; both go through generatePassword.
        model.getUser().setPassword(StringUtil.generatePassword(mOldPassword.getText().toString().trim()));
        model.getUser().setNew_password(StringUtil.generatePassword(newPassword));
        ((BaseActivity) getContext()).showMyDialog(R.string.velvonex_bind_account_process);
        AccountAction.getInstance().changePassword(getContext(), model, new ApiCallBack<LoginResult>() {
            @Override
            public void onFinished(int code, LoginResult result) {
                ((BaseActivity) getContext()).hideMyDialog();
                // Shown for success and failure alike.
                ToastUtil.showShortToast(getContext(), result.getMessage());
                if (code == 0) {
                    // Cleared before going back, so no password stays in the fields after a
                    // successful change.
                    mOldPassword.setText("");
                    mNewPassword.setText("");
                    back();
                }
            }
        });
    }

    public void back() {
        ((UserCenterPortraitActivity) getContext()).getPersonalCenterManager().returnMainView(this);
    }
}
