/*
 * Cancel button of the login screen's download dialog. When a download thread exists, it stops
 * that thread, drops the reference and deletes the package file. After that it calls onCancelLoad
 * and cancels the dialog in every case.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

import com.welsatro.pocketschool.patriarch.util.FileUtils;

final class LoginCancelListener implements DialogInterface.OnClickListener {
    final LoginActivity loginActivity;

    LoginCancelListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    final public void onClick(DialogInterface dialog, int which) {
        if (loginActivity.downloadThread != null) {
            loginActivity.onCancelLoad();
            loginActivity.downloadThread.interrupt();
            loginActivity.downloadThread = null;
            // cacheFile is resolved lazily from the application's apk name, the same way
            // LoginClearCacheListener and LoginDataThread resolve it.
            if (loginActivity.app != null && loginActivity.cacheFile == null) {
                loginActivity.cacheFile = FileUtils.getSdFile(loginActivity.app.apkName);
            }
            loginActivity.cacheFile.delete();
        }
        loginActivity.onCancelLoad();
        dialog.cancel();
    }
}
