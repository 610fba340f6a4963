/*
 * Handles a tap on an account row's name: it reads the row index from the view tag, stores it as
 * selectedAccount before sending message 20000, so the handler finds the index already set.
 */
package com.welsatro.pocketschool.patriarch.adapter;

import android.view.View;

final class AccountNameClickListener implements View.OnClickListener {

    AccountNameClickListener(AccountAdapter adapter) {
        this.adapter = adapter;
    }

    final AccountAdapter adapter;

    @Override
    public final void onClick(View v) {
        this.adapter.activity.selectedAccount = ((Integer) v.getTag()).intValue();
        this.adapter.activity.loginHandler.sendEmptyMessage(20000);
    }
}
