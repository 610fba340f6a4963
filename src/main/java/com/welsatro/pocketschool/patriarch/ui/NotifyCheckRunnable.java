/*
 * Syncs every section in turn by calling syncSection with types 1 through 7 through the click
 * listener's activity, on whatever thread runs it.
 */
package com.welsatro.pocketschool.patriarch.ui;

final class NotifyCheckRunnable implements Runnable {
    final MainTabClickListener clickListener;

    NotifyCheckRunnable(MainTabClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void run() {
        int type = 1;
        for (; type < 8; type++) {
            this.clickListener.activity.syncSection(type);
        }
    }
}
