/*
 * Feeds a list of saved accounts into a list view, one row per Account showing its account text
 * and a delete button. getView binds each row, tags the name and delete views with the row
 * position, and attaches a name listener and a delete listener. Each listener writes that position
 * to the login activity and posts a message to its handler. setAccounts supplies the list, and
 * release drops the adapter's references once the screen is finished with it.
 */
package com.welsatro.pocketschool.patriarch.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welsatro.pocketschool.patriarch.model.Account;
import com.welsatro.pocketschool.patriarch.ui.LoginActivity;
import com.welsatro.pocketschool.patriarch.ui.R;

import java.util.LinkedList;

public final class AccountAdapter extends BaseAdapter {

    /**
     * Raw list whose elements are cast to Account in getView, so an element of any other type
     * fails when its row is bound.
     */
    LinkedList accounts;
    LoginActivity activity;
    /**
     * Holds the last Account bound by getView and is overwritten on every row.
     */
    Account account;
    private LayoutInflater inflater;

    public AccountAdapter(LoginActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
    }

    public final void release() {
        accounts = null;
        notifyDataSetChanged();
        inflater = null;
        activity = null;
        account = null;
    }

    /**
     * Stores the reference only and does not call notifyDataSetChanged, so the view picks up the
     * new list on its next refresh.
     */
    public final void setAccounts(LinkedList accounts) {
        this.accounts = accounts;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so a list view asks for no rows before setAccounts or after
        // release.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public final Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final AccountViewHolder holder;
        // Inflation and widget lookup happen only for a fresh row; a recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.account_item_layout, null);
            holder = new AccountViewHolder(this);
            holder.nameView = (TextView) convertView.findViewById(R.id.account_item_name_tv);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.account_item_del_ib);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }

        account = (Account) accounts.get(position);
        if (account != null) {
            holder.nameView.setText(account.account);
            // The tag carries the row index to the click listeners; tapping the third row's name
            // hands them 2.
            holder.nameView.setTag(Integer.valueOf(position));
            holder.nameView.setOnClickListener(new AccountNameClickListener(this));
            holder.deleteButton.setTag(Integer.valueOf(position));
            holder.deleteButton.setOnClickListener(new AccountDeleteClickListener(this));
        }

        return convertView;
    }
}
