package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;
import android.view.View;

final class DeleteNoticeConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DeleteNoticeConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.currentItemView.setVisibility(View.GONE);
        switch (this.activity.currentItemView.getId()) {
            case 9000:
                this.activity.app.noticeState.systemNotifyDeleted = true;
                break;
            case 9001:
                this.activity.app.noticeState.schoolNotifyDeleted = true;
                break;
            case 9002:
                this.activity.app.noticeState.teachNewsDeleted = true;
                break;
            case 9003:
                this.activity.app.noticeState.classNotifyDeleted = true;
                break;
            case 9004:
                this.activity.app.noticeState.teachInfoDeleted = true;
                break;
            case 9005:
                this.activity.app.noticeState.socialInfoDeleted = true;
                break;
            case 9006:
                this.activity.app.noticeState.curriculumDeleted = true;
                break;
        }
        this.activity.dismissDialog(3000);
        this.activity.removeDialog(3000);
    }
}
