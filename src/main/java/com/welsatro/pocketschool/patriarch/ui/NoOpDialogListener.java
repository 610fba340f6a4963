/*
 * Button handler with an empty body, so clicking it does nothing beyond the dialog's own handling
 * of the button.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    NoOpDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
