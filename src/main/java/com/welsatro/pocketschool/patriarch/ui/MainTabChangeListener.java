package com.welsatro.pocketschool.patriarch.ui;

import android.widget.TabHost;

/**
 * When the user switches to the tab tagged "关注", it requests that tab's data.
 */
final class MainTabChangeListener implements TabHost.OnTabChangeListener {
    final MainTabActivity activity;

    MainTabChangeListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabChanged(String tag) {
        // Matches the literal tab tag, so renaming the tab stops the request.
        if (tag.equals("关注")) {
            this.activity.service.setDoingNowRequest(this.activity.app.account, 1, 2, this.activity.app.sessionToken);
            // The request is stored on the service before the broadcast that triggers it.
            this.activity.sendActionBroadcast("com.welsatro.pocketschool.patriarch.service",
                    "com.welsatro.pocketschool.patriarch.guanzhu");
        }
    }
}
