/*
 * Dialog button that deletes the package file when one can be resolved, sends request 40002, and
 * then releases and finishes the login screen.
 */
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
        // Resolving the file here lets the delete work even when no download has run in this
        // screen yet; a null app leaves cacheFile null, and the check below skips the delete.
        if (loginActivity.app != null && loginActivity.cacheFile == null) {
            loginActivity.cacheFile = FileUtils.getSdFile(loginActivity.app.apkName);
        }
        // 删除下载失败的安装包(没有SD卡时无文件)
        if (loginActivity.cacheFile != null) {
            loginActivity.cacheFile.delete();
        }
        loginActivity.sendRequest(40002);
        loginActivity.releaseAndFinish();
    }
}
