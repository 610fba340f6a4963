/*
 * Click handler for MainActivity's section rows and buttons. Ids 9000–9005 pick notice types 1–6
 * and, when the network is up, open NotificationsActivity for result 90001. Id 9006 opens
 * GuanZhuActivity with type 1, the refresh button syncs sections on a new thread, and the
 * check-network button probes the connection again.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.Intent;
import android.view.View;

import com.welsatro.pocketschool.patriarch.R;
import com.welsatro.pocketschool.patriarch.util.NetworkUtils;

final class MainTabClickListener implements View.OnClickListener {
    final MainActivity activity;
    /**
     * One Intent and one notifyType serve every click, so extras and the type carry over from
     * earlier clicks.
     */
    Intent intent;
    int notifyType;

    MainTabClickListener(MainActivity activity) {
        this.activity = activity;
        this.intent = new Intent();
        // A value of -1 means no type has been chosen; only positive values open the notice list.
        this.notifyType = -1;
    }

    @Override
    public final void onClick(View view) {
        // 9000~9005：各通知栏目；9006：今日课程
        switch (view.getId()) {
            case 9000:
                this.notifyType = 1;
                break;
            case 9001:
                this.notifyType = 2;
                break;
            case 9002:
                this.notifyType = 3;
                break;
            case 9003:
                this.notifyType = 4;
                break;
            case 9004:
                this.notifyType = 5;
                break;
            case 9005:
                this.notifyType = 6;
                break;
            case 9006:
                this.intent.setClass(this.activity, GuanZhuActivity.class);
                this.intent.putExtra("type", 1);
                this.activity.startActivity(this.intent);
                return;
            case R.id.refresh_btn:
                // Runs off the UI thread because NotifyCheckRunnable calls syncSection seven
                // times.
                new Thread(new NotifyCheckRunnable(this)).start();
                return;
            case R.id.main_checknet_btn:
                activity.networkAvailable = NetworkUtils
                        .isNetworkAvailable(activity);
                if (activity.networkAvailable) {
                    activity.netWarningLayout.setVisibility(View.GONE);
                } else {
                    // When the network is down only the toast appears here; the warning layout is
                    // left to toggleNetWarning.
                    activity.showToast("网络不可用！");
                }
                activity.toggleNetWarning();
                return;
        }

        // Reached only by the cases that break. For example, id 9003 sets type 4, and with the
        // network up NotificationsActivity receives notifyTypeIndex 4.
        if (this.notifyType > 0) {
            this.activity.networkAvailable = NetworkUtils
                    .isNetworkAvailable(this.activity);
            if (this.activity.networkAvailable) {
                this.intent.setClass(this.activity,
                        NotificationsActivity.class);
                this.intent.putExtra("notifyTypeIndex",
                        this.notifyType);
                this.activity.startActivityForResult(this.intent,
                        90001);
            } else {
                this.activity.showToast("检查网络！");
            }
            this.activity.toggleNetWarning();
        }
    }
}
