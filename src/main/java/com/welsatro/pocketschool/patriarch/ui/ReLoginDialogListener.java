/*
 * Button of dialog 3002 on MainTabActivity. It discards the dialog, sends the 40000 update
 * broadcast, opens LoginActivity with isNeedAutoLogin false and exits the app. These are the same
 * steps LogoutHandler runs for 40000, except that it does not clear user info and settings.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;
import android.content.Intent;

final class ReLoginDialogListener implements DialogInterface.OnClickListener {
    final MainTabActivity activity;

    ReLoginDialogListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.dismissDialog(3002);
        this.activity.removeDialog(3002);
        this.activity.sendUpdateBroadcast(40000);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("isNeedAutoLogin", false);
        activity.startActivity(intent);
        this.activity.exitApp();
    }
}
