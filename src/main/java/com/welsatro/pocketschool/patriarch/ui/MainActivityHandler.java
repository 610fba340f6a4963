/*
 * Runs MainActivity's reactions to numbered messages on the handler's thread. Code 8000 probes the
 * network, updates the warning bar, copies the result into app.syncing and requests an update;
 * 50019 goes the other way and takes app.syncing as the network state. Code 40000 releases views,
 * 50020 is relayed to the main-tab broadcast, and 50027 to 50041 each refresh one part of the
 * screen.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welsatro.pocketschool.patriarch.util.NetworkUtils;

final class MainActivityHandler extends Handler {
    final MainActivity activity;
    /**
     * Holds the code of the last handled message; it starts at 0.
     */
    int what;

    MainActivityHandler(MainActivity activity) {
        super();
        this.what = 0;
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        this.what = message.what;
        switch (this.what) {
            case 8000: //网络状态
                this.activity.networkAvailable = NetworkUtils
                        .isNetworkAvailable(this.activity);
                if (this.activity.networkAvailable) {
                    this.activity.netWarningLayout
                            .setVisibility(View.GONE);
                } else {
                    this.activity.netWarningLayout
                            .setVisibility(View.VISIBLE);
                }
                // Skipped when app is null, though the probe result and the warning bar are still
                // updated.
                if (this.activity.app != null) {
                    this.activity.app.syncing = this.activity.networkAvailable;
                }
                this.activity.requestUpdate();
                break;
            case 40000:
                this.activity.releaseViews();
                break;
            case 50019:
                // Unlike 8000 this does no probe and reads app directly, so app must be set before
                // 50019 arrives.
                this.activity.networkAvailable = this.activity.app.syncing;
                if (this.activity.networkAvailable)
                    this.activity.netWarningLayout
                            .setVisibility(View.GONE);
                else
                    this.activity.netWarningLayout
                            .setVisibility(View.VISIBLE);
                break;
            case 50020:
                this.activity
                        .sendMainBroadcast("com.welsatro.pocketschool.patriarch.maintab", 50020);
                break;
            case 50027:
                this.activity.refreshNotificationItems();
                break;
            case 50034:
                // Codes 50034 to 50039 each refresh one notice section: system, school, teaching
                // news, class, teaching info and social, in that order.
                this.activity.refreshSystemNotify();
                break;
            case 50035:
                this.activity.refreshSchoolNotify();
                break;
            case 50036:
                this.activity.refreshTeachNewsNotify();
                break;
            case 50037:
                this.activity.refreshClassNotify();
                break;
            case 50038:
                this.activity.refreshTeachInfoNotify();
                break;
            case 50039:
                this.activity.refreshSocialNotify();
                break;
            case 50040:
                this.activity.refreshTodayCurriculum(true);
                break;
            case 50041:
                this.activity.refreshTalkItem();
                break;
        }
    }
}
