/*
 * Exit button of dialog 7001. It dismisses the dialog and removes it so onCreateDialog builds it
 * again next time, sends request 40002, and releases and finishes the login screen.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

final class LoginExitListener implements DialogInterface.OnClickListener {
    final LoginActivity loginActivity;

    LoginExitListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    final public void onClick(DialogInterface dialog, int which) {

        loginActivity.dismissDialog(7001);
        loginActivity.removeDialog(7001);
        loginActivity.sendRequest(40002);
        loginActivity.releaseAndFinish();
    }
}
