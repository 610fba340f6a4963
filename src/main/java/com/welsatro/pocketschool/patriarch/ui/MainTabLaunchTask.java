/*
 * Runs on a worker thread started by LoginMessageHandler after a successful login, storing the
 * push time periods in app.pushPeriods and then opening MainTabActivity.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.Intent;

final class MainTabLaunchTask implements Runnable {
    final LoginMessageHandler loginHandler;

    MainTabLaunchTask(LoginMessageHandler plHandler) {
        this.loginHandler = plHandler;
    }

    @Override
    public final void run() {
        loginHandler.activity.app.pushPeriods= loginHandler.activity.webService.requestTimePush();
        // Any status other than 1 leaves the login screen open with no message.
        if (loginHandler.activity.app.pushPeriods.getStatus() == 1) {
            Intent homeTabIntent = new Intent(loginHandler.activity, MainTabActivity.class);
            loginHandler.activity.startActivity(homeTabIntent);

            loginHandler.activity.releaseAndFinish();
        }
    }
}
