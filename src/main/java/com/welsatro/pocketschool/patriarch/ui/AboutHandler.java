/*
 * Handles the message whose what is 50015. It closes the About screen's progress dialog and picks
 * an outcome from the application's updateInfo: a toast for an error or when the app is already
 * current, result 30 and finish when updateCode is -1, or dialog 7000 for any other updateCode.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.os.Handler;
import android.os.Message;

final class AboutHandler extends Handler {

    final AboutActivity aboutActivity;

    AboutHandler(AboutActivity aboutActivity) {
        this.aboutActivity = aboutActivity;
    }

    @Override
    final public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Any other what value gets no handling beyond the base Handler call above.
        if (msg.what == 50015) {
            AboutActivity.dismissProgressDialog(aboutActivity);
            // A null app or a null updateInfo gives the generic request-failed toast.
            if (aboutActivity.app != null && aboutActivity.app.updateInfo != null) {
                if (aboutActivity.app.updateInfo.code == 0) {
                    if (aboutActivity.app.updateInfo.updateCode == 4) {
                        aboutActivity.showToast("您已经是最新版本了！");
                    }else if(aboutActivity.app.updateInfo.updateCode == -1){
                    	aboutActivity.setResult(30);
                    	aboutActivity.clearAndFinish();
                    } else {
                        aboutActivity.showDialog(7000);
                    }
                } else {
                    aboutActivity.showToast(aboutActivity.app.updateInfo.errorMsg);
                }
            } else {
                aboutActivity.showToast("请求数据失败");
            }
        }
    }
}
