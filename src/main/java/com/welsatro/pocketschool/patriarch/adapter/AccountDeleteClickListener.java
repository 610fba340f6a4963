/*
 * Handles a tap on an account row's delete button: it reads the row index from the view tag,
 * stores it as the activity's selectedAccount, then sends message 20001 to the activity's login
 * handler.
 */
package com.welsatro.pocketschool.patriarch.adapter;

import android.view.View;

final class AccountDeleteClickListener implements View.OnClickListener {

    AccountDeleteClickListener(AccountAdapter adapter) {
        this.adapter = adapter;
    }

    final AccountAdapter adapter;

    @Override
    public final void onClick(View v) {
        this.adapter.activity.selectedAccount = ((Integer) v.getTag()).intValue();
        this.adapter.activity.loginHandler.sendEmptyMessage(20001);
    }
}
