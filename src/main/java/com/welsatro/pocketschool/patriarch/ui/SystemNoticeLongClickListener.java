/*
 * Long-press on a fixed section of the main screen. Ids 9000–9006 choose a delete question and the
 * section view to act on, then dialog 3000 is shown. DeleteNoticeConfirmListener switches on the
 * same ids to set the matching hidden flag.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.view.View;

final class SystemNoticeLongClickListener implements View.OnLongClickListener {
    final MainActivity activity;

    SystemNoticeLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        // currentItemView becomes the stored section field, not the pressed view, so the confirm
        // step hides that field's view. An id outside the range keeps the previous title and view.
        switch (view.getId()) {
            case 9000:
                this.activity.dialogTitle = "是否删除系统通知？";
                this.activity.currentItemView = this.activity.systemNotifyView;
                break;
            case 9001:
                this.activity.dialogTitle = "是否删除学校通知？";
                this.activity.currentItemView = this.activity.schoolNotifyView;
                break;
            case 9002:
                this.activity.dialogTitle = "是否删除教学新闻？";
                this.activity.currentItemView = this.activity.teachNewsView;
                break;
            case 9003:
                this.activity.dialogTitle = "是否删除班级公告？";
                this.activity.currentItemView = this.activity.classNotifyView;
                break;
            case 9004:
                this.activity.dialogTitle = "是否删除教学信息？";
                this.activity.currentItemView = this.activity.teachInfoView;
                break;
            case 9005:
                this.activity.dialogTitle = "是否删除社会信息？";
                this.activity.currentItemView = this.activity.socialInfoView;
                break;
            case 9006:
                this.activity.dialogTitle = "是否删除今日课程？";
                this.activity.currentItemView = this.activity.curriculumView;
                break;
        }
        this.activity.showDialog(3000);
        // Returning true consumes the press, so no ordinary click follows.
        return true;
    }
}
