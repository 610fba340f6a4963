/*
 * Declining the update dialog cancels it, sends request 40002 through the activity, then releases
 * and finishes LoginActivity.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

final class UpdateCancelListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    UpdateCancelListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.sendRequest(40002);
        activity.releaseAndFinish();
    }
}
