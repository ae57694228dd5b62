/*
 * Agreement screen with back and agree buttons; agree records consent through
 * AccountManager.confirmProtocol and then leaves the same way as back. Leaving without
 * use_protocol sets the cache flag FROM_PROTOCOL_ACTIVITY and has the game's Activity reopen the
 * login-and-register screen under ACCOUNT_REQUEST_CODE. The screen then finishes in either case.
 */
package com.velvonex.sdk.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.CacheUtil;

/**
 * The user agreement. Opened from the register page, agreeing (or going back) reopens that page
 * first from the game's Activity, so the login result still reaches the game. Opened by
 * useProtocol ("use_protocol"), it just closes.
 */
public class ProtocolActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_protocol);
        initVariable();
        initView();
        initListener();
    }

    @Override
    public void initVariable() {
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.agree).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.agree) {
            AccountManager.newInstance().confirmProtocol(this);
        }
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // use_protocol defaults to false, so an intent without this extra takes the reopen path.
        if (!getIntent().getBooleanExtra("use_protocol", false)) {
            CacheUtil.getInstance().setValue("FROM_PROTOCOL_ACTIVITY", "1");
            // The cast needs the context AccountAction holds to be an Activity; any other context
            // throws ClassCastException here.
            Activity game = (Activity) AccountAction.getInstance().getGameContext();
            Intent intent = new Intent(game, AccountLoginAndRegistActivity.class);
            // An empty action_params bundle, so no values from this screen's intent are handed on.
            intent.putExtra("action_params", new Bundle());
            game.startActivityForResult(intent, AccountAction.ACCOUNT_REQUEST_CODE);
        }
        finish();
    }
}
