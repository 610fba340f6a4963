/*
 * Handles session messages for MainTabActivity. Code 50020 stores a forced-logout prompt and shows
 * dialog 3002; 50021 calls logout. Code 40000 clears user info and settings, opens LoginActivity
 * without auto-login and exits. Code 50041 relays the code to the main screen and returns to the
 * first tab.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class LogoutHandler extends Handler {
    final MainTabActivity activity;

    LogoutHandler(MainTabActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 50020: //他端登录
                // The update broadcast goes out before the dialog is shown, so it does not wait
                // for the user's answer.
                this.activity.sendUpdateBroadcast(40000);
                this.activity.promptMessage = "您的账号已在其他地方登入，被迫下线，请重新登入！";
                this.activity.showDialog(3002);
                break;
            case 50021:
                this.activity.logout();
                break;
            case 40000:
                this.activity.updateUserInfo();
                this.activity.resetSettings();
                this.activity.sendUpdateBroadcast(40000);
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("isNeedAutoLogin", false);
                activity.startActivity(intent);
                activity.exitApp();
                break;
            case 50041:
                this.activity.sendMainBroadcast("com.welsatro.pocketschool.patriarch.main", 50041);
                this.activity.tabHost.setCurrentTab(0);
                break;
        }
    }
}
