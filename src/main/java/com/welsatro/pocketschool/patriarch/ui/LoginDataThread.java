package com.welsatro.pocketschool.patriarch.ui;

import android.os.Message;

import com.welsatro.pocketschool.patriarch.util.FileUtils;

final class LoginDataThread extends Thread {

    final LoginActivity loginActivity;
    Message message;

    LoginDataThread(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
        message = loginActivity.handler.obtainMessage();
    }

    @Override
    final public void run() {
        super.run();
        try {
            if (loginActivity.versionInfo != null) {
                if(loginActivity.downloadFile == null){
                	loginActivity.downloadFile = FileUtils.getSdFile(loginActivity.versionInfo.fileName);
                }
            }
            if (loginActivity.download(loginActivity.downloadUrl, loginActivity.downloadFile) > 0 && loginActivity.downloadEnabled) {
                loginActivity.handler.sendEmptyMessage(10000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loginActivity.handler.sendEmptyMessage(10002);
        }
    }
}
