/*
 * Lists the accounts kept in the local store and lets the user pick one or go to the login page.
 * initView asks AccountManager for accounts of user types "0" to "8". Its callback fills the
 * accounts field and a list of labels in the same order, so a list position indexes straight into
 * accounts. A row click makes that Account current and opens AccountAutoLoginActivity. The
 * other-account button opens AccountLoginAndRegistActivity with this class name and a
 * LoginFrom(1). initVariable must run before initView and initListener, since both use mList.
 */
package com.velvonex.sdk.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velvonex.sdk.bean.LoginFrom;
import com.velvonex.sdk.database.api.CustomizeConsumer;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored accounts: picking one logs it in automatically; "other account" opens the login
 * screen, whose back returns here.
 */
public class SwitchAccountActivity extends BaseActivity implements View.OnClickListener {

    private ListView mList;
    /**
     * Filled only by the store callback and kept parallel to the adapter's labels, so onItemClick
     * can use the position directly.
     */
    private final List<Account> accounts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_switch_account);
        // mList is looked up here first, because initView and initListener both dereference it.
        initVariable();
        initView();
        initListener();
    }

    @Override
    public void initVariable() {
        mList = findViewById(R.id.account_list);
    }

    @Override
    public void initView() {
        AccountManager.newInstance().getAccountsInDbByUserType(new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8"},
                new CustomizeConsumer<List<Account>>() {
                    @Override
                    public void accept(List<Account> stored) {
                        // Cleared before refilling, so a second callback cannot leave stale
                        // entries that shift positions.
                        accounts.clear();
                        accounts.addAll(stored);
                        List<String> names = new ArrayList<>();
                        for (Account account : stored) {
                            // A type 8 account is labelled "+" and its tel, so tel "123" shows
                            // "+123"; every other type shows its nick name.
                            names.add(account.getUserType() == 8 ? "+" + account.getTel() : account.getNickName());
                        }
                        mList.setAdapter(new ArrayAdapter<>(SwitchAccountActivity.this, android.R.layout.simple_list_item_1, names));
                    }
                }, this);
    }

    @Override
    public void initListener() {
        findViewById(R.id.other_account).setOnClickListener(this);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The current account is set before the auto-login page is started.
                AccountManager.newInstance().setAccount(accounts.get(position));
                startActivityForResult(AccountAutoLoginActivity.class, new Bundle());
            }
        });
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        // Tells the login page which activity opened it.
        bundle.putString("src_activity", SwitchAccountActivity.class.getName());
        bundle.putSerializable("login_from", new LoginFrom(1));
        startActivityForResult(AccountLoginAndRegistActivity.class, bundle);
    }
}
