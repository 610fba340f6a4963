/*
 * Handles the button of the login screen's dialog with id 7000: it closes that dialog and makes
 * the login form visible again so the user can carry on.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;
import android.view.View;

final class DialogListener implements DialogInterface.OnClickListener {
    final LoginActivity loginActivity;

    DialogListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    final public void onClick(DialogInterface dialog, int which) {
        loginActivity.dismissDialog(7000);
        // removeDialog after dismissDialog drops the cached instance, so the next showDialog(7000)
        // builds the dialog again through onCreateDialog.
        loginActivity.removeDialog(7000);
        // 显示登录界面,用户可继续操作
        loginActivity.loginLayout.setVisibility(View.VISIBLE);
    }
}
