/*
 * Confirm button for hiding one of the main screen's fixed sections. It hides the view stored in
 * currentItemView and sets the matching hidden flag on classInfo: ids 9000 to 9006 map to hidden1
 * to hidden7.
 */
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
        // The view is hidden whatever its id; an id outside 9000–9006 sets no flag.
        this.activity.currentItemView.setVisibility(View.GONE);
        switch (this.activity.currentItemView.getId()) {
            case 9000:
                this.activity.app.classInfo.hidden1 = true;
                break;
            case 9001:
                this.activity.app.classInfo.hidden2 = true;
                break;
            case 9002:
                this.activity.app.classInfo.hidden3 = true;
                break;
            case 9003:
                this.activity.app.classInfo.hidden4 = true;
                break;
            case 9004:
                this.activity.app.classInfo.hidden5 = true;
                break;
            case 9005:
                this.activity.app.classInfo.hidden6 = true;
                break;
            case 9006:
                this.activity.app.classInfo.hidden7 = true;
                break;
        }
        // Dialog 3000 is dismissed and then removed, so the next long press, which sets a new
        // title, gets a freshly built dialog.
        this.activity.dismissDialog(3000);
        this.activity.removeDialog(3000);
    }
}
