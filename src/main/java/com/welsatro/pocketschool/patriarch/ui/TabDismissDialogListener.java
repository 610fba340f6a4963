/*
 * Closes dialog 3000 on MainTabActivity and removes it, so the next showDialog(3000) builds a new
 * dialog rather than reusing the cached one.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

final class TabDismissDialogListener implements DialogInterface.OnClickListener {
    final MainTabActivity activity;

    TabDismissDialogListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.dismissDialog(3000);
        this.activity.removeDialog(3000);
    }
}
