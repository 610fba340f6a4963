/*
 * Closes dialog 3000 on MainActivity and removes it, so a later showDialog(3000) builds it again
 * instead of reusing the cached one.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DismissDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.dismissDialog(3000);
        this.activity.removeDialog(3000);
    }
}
