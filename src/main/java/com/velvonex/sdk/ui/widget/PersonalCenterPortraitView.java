/*
 * The user center's personal page. It shows the current account's name, whether an e-mail or phone
 * is bound, and five rows. ROWS and MARKS are parallel arrays, so a click on ROWS[i] reaches the
 * listener with index i and MARKS[i]. notifyChanged rereads the current account from
 * AccountManager and runs once at construction.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.logic.AccountManager;

/**
 * The personal page of the user center: the account shown, and a row for each of its sub-pages.
 */
public class PersonalCenterPortraitView extends LinearLayout implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, String mark);
    }

    /**
     * Same order as MARKS; adding a row needs an entry in both.
     */
    private static final int[] ROWS = {R.id.bind_tel_row, R.id.bind_email_row, R.id.edit_password_row,
            R.id.account_cancellation_row, R.id.use_protocol_row};
    private static final String[] MARKS = {"bindTelNumber", "bindEmail", "editPassword", "accountCancellation", "useProtocol"};

    private OnItemClickListener onItemClickListener;

    public PersonalCenterPortraitView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.velvonex_personal_center_port, this);
        for (int row : ROWS) {
            findViewById(row).setOnClickListener(this);
        }
        notifyChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Shows the current account again, with its bound e-mail and phone. */
    public void notifyChanged() {
        Account account = AccountManager.newInstance().getAccount();
        // With no current account the texts keep their layout values.
        if (account == null) {
            return;
        }
        ((TextView) findViewById(R.id.account_name)).setText(account.getNickName());
        ((TextView) findViewById(R.id.bind_email_row)).setText(TextUtils.isEmpty(account.getEmail())
                ? getContext().getString(R.string.velvonex_bind_email) : account.getEmail());
        ((TextView) findViewById(R.id.bind_tel_row)).setText(TextUtils.isEmpty(account.getTel())
                ? getContext().getString(R.string.velvonex_bind_phone) : getContext().getString(R.string.velvonex_modify_phone));
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < ROWS.length; i++) {
            // Clicks are ignored while no listener is set.
            if (view.getId() == ROWS[i] && onItemClickListener != null) {
                onItemClickListener.onItemClick(view, i, MARKS[i]);
            }
        }
    }
}
