package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

import com.welsatro.pocketschool.patriarch.util.FileUtils;

final class LoginClearCacheListener implements DialogInterface.OnClickListener {
    final LoginActivity loginActivity;

    LoginClearCacheListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    final public void onClick(DialogInterface dialog, int which) {
        if (loginActivity.versionInfo != null && loginActivity.downloadFile == null) {
            loginActivity.downloadFile = FileUtils.getSdFile(loginActivity.versionInfo.fileName);
            loginActivity.downloadFile.delete();
        }
        loginActivity.releaseAndFinish(40002);
        loginActivity.exitLogin();
    }
}
