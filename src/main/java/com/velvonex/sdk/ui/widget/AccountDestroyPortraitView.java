package com.velvonex.sdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.database.api.CustomizeConsumer;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.account.UserCenterPortraitActivity;

/**
 * User-center page that cancels the account: it leaves the device's store, the session ends and
 * the game is told.
 */
public class AccountDestroyPortraitView extends LinearLayout implements View.OnClickListener {

    public AccountDestroyPortraitView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.velvonex_account_port_destroy, this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            back();
            return;
        }
        // no server call cancels an account: it leaves this device's store, so it is not logged in again
        AccountManager.newInstance().deleteAccountInDb(AccountManager.newInstance().getAccount(), new CustomizeConsumer<Boolean>() {
            @Override
            public void accept(Boolean deleted) {
            }
        }, getContext());
        // Ends the session and tells the game, then the user center closes.
        AccountAction.getInstance().signOut(getContext(), 1);
        ((Activity) getContext()).finish();
    }

    public void back() {
        ((UserCenterPortraitActivity) getContext()).getPersonalCenterManager().returnMainView(this);
    }
}
