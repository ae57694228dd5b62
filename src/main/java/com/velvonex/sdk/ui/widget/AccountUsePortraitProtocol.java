/*
 * Shows the user agreement as a user-center page; its only button, back, hands this view to the
 * personal center manager's returnMainView.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.ui.account.UserCenterPortraitActivity;

/**
 * User-center page showing the user agreement.
 */
public class AccountUsePortraitProtocol extends LinearLayout implements View.OnClickListener {

    public AccountUsePortraitProtocol(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.velvonex_account_port_protocol, this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Back is the only listener set, so any click returns to the main page.
        back();
    }

    public void back() {
        ((UserCenterPortraitActivity) getContext()).getPersonalCenterManager().returnMainView(this);
    }
}
