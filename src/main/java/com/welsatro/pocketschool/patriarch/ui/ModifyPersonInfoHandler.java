/*
 * Handles the personal info update reply, message 50008, after closing the progress dialog. Code
 * -1 closes with result 30, a missing actionResult shows a failure toast, and other codes show the
 * server message.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.os.Handler;
import android.os.Message;

final class ModifyPersonInfoHandler extends Handler {
    final ModifyPersonInfoActivity activity;

    ModifyPersonInfoHandler(ModifyPersonInfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 50008:
                this.activity.dismissProgressDialog();
                if (this.activity.app.actionResult != null) {
                    if (this.activity.app.actionResult.code == 0) {
                        // Code 0 shows dialog 3000 and then still reaches the toast below, so the
                        // message appears alongside the dialog.
                        this.activity.showDialog(3000);
                    } else if (this.activity.app.actionResult.code == -1) {
                        this.activity.setResult(30);
                        this.activity.close();
                        return;
                    }
                    this.activity.showToast(this.activity.app.actionResult.errorMsg);
                    return;
                } else {
                    this.activity.showToast("请求失败");
                }
            default:
                break;
        }
    }
}
