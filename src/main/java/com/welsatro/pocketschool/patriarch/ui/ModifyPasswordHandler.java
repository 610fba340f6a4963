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
                    if (this.activity.app.actionResult.priority == 0) {
                        this.activity.showToast(this.activity.app.actionResult.label);
                        this.activity.setResult(20);
                        this.activity.close();
                        return;
                    }
                    if (this.activity.app.actionResult.priority == -1) {
                        this.activity.setResult(30);
                        this.activity.close();
                        return;
                    }
                    this.activity.showToast(this.activity.app.actionResult.label);
                    return;
                } else {
                    this.activity.showToast("请求失败");
                }
            default:
                break;
        }
    }
}
