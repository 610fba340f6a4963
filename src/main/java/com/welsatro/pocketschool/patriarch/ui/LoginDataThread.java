/*
 * Background worker that downloads from updateUrl into cacheFile. It reports to the login screen's
 * downloadHandler as what 10000 on success or 10002 on failure, including when an exception
 * escapes.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.os.Message;

import com.welsatro.pocketschool.patriarch.util.FileUtils;

final class LoginDataThread extends Thread {

    final LoginActivity loginActivity;
    Message message;

    LoginDataThread(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
        // The Message is obtained when the thread is built; run() posts empty messages by what
        // value instead of using it.
        message = loginActivity.downloadHandler.obtainMessage();
    }

    @Override
    final public void run() {
        super.run();
        try {
            if (loginActivity.app != null) {
                if(loginActivity.cacheFile == null){
                	loginActivity.cacheFile = FileUtils.getSdFile(loginActivity.app.apkName);
                }
            }
            // A positive return from downloadFile counts as success. Both branches also need
            // downloading to still be true, so a download cleared in the meantime posts nothing
            // unless an exception is thrown.
            if (loginActivity.downloadFile(loginActivity.updateUrl, loginActivity.cacheFile) > 0 && loginActivity.downloading) {
                loginActivity.downloadHandler.sendEmptyMessage(10000);
            } else if (loginActivity.downloading) {
                // 下载出错(downloadFile 已捕获异常)
                loginActivity.downloadHandler.sendEmptyMessage(10002);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loginActivity.downloadHandler.sendEmptyMessage(10002);
        }
    }
}
