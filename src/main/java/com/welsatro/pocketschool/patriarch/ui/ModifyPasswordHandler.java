/*
 * Handles the password change reply, message 50009, after closing the progress dialog. Code 0
 * shows the server message and closes with result 20; -1 closes with result 30 and no message. Any
 * other code shows the message and keeps the screen open, and a missing actionResult shows a
 * failure toast.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.os.Handler;
import android.os.Message;

final class ModifyPasswordHandler extends Handler {
    final ModifyPasswordActivity activity;

    ModifyPasswordHandler(ModifyPasswordActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 50009:
                this.activity.dismissProgressDialog();
                if (this.activity.app.actionResult != null) {
                    if (this.activity.app.actionResult.code == 0) {
                        this.activity.showToast(this.activity.app.actionResult.errorMsg);
                        this.activity.setResult(20);
                        this.activity.close();
                        return;
                    }
                    if (this.activity.app.actionResult.code == -1) {
                        this.activity.setResult(30);
                        this.activity.close();
                        return;
                    }
                    this.activity.showToast(this.activity.app.actionResult.errorMsg);
                    return;
                } else {
                    // The else branch falls into default, which does nothing more.
                    this.activity.showToast("请求失败");
                }
            default:
                break;
        }
    }
}
