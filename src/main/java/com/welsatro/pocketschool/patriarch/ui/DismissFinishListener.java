/*
 * Closes and discards dialog 3000 on MainTabActivity, then opens the download dialog, so this
 * button moves the user from the prompt into downloading.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

final class DismissFinishListener implements DialogInterface.OnClickListener {
    final MainTabActivity activity;

    DismissFinishListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.dismissDialog(3000);
        this.activity.removeDialog(3000);
        this.activity.showDownloadDialog();
    }
}
