/*
 * Holds the name view and delete button of one account row, so a recycled row skips the
 * findViewById lookups.
 */
package com.welsatro.pocketschool.patriarch.adapter;

import android.widget.ImageButton;
import android.widget.TextView;

final class AccountViewHolder {

    ImageButton deleteButton;
    TextView nameView;

    AccountViewHolder(AccountAdapter adapter) {
        this.adapter = adapter;
    }

    final AccountAdapter adapter;
}
