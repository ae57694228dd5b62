/*
 * Lists stored accounts by user name in a RecyclerView. The adapter keeps its own copy of the
 * accounts, which updateData replaces wholesale before redrawing. Each bound row gives the name
 * and the delete mark one shared click listener, which passes the clicked view and that row's
 * Account. The receiver tells the two apart by the view it gets. A click with no listener set does
 * nothing.
 */
package com.velvonex.sdk.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.iapi.RecyclerViewItemUIClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored accounts under the login field: a click on the name or on the delete mark hands the
 * item's Account to the listener.
 */
public class OldAccountAdapter extends RecyclerView.Adapter<OldAccountAdapter.Holder> {

    /**
     * A copy, so later changes to the caller's list are not seen until updateData.
     */
    private final List<Account> accounts = new ArrayList<>();
    private RecyclerViewItemUIClickListener listener;

    public OldAccountAdapter(List<Account> accounts) {
        this.accounts.addAll(accounts);
    }

    public void setOnItemUIClickListener(RecyclerViewItemUIClickListener listener) {
        this.listener = listener;
    }

    public void updateData(List<Account> data) {
        accounts.clear();
        accounts.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.velvonex_item_old_account, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // Captured per bind, so a recycled row reports the account it currently shows.
        final Account account = accounts.get(position);
        holder.name.setText(account.getUserName());
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The listener is read at click time, so one set after binding still applies.
                    listener.recyclerViewUIOnClick(view, account);
                }
            }
        };
        holder.name.setOnClickListener(click);
        holder.delete.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final View delete;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.account_text);
            delete = itemView.findViewById(R.id.delete_img);
        }
    }
}
