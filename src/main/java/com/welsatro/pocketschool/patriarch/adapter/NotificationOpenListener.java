/*
 * Opens a notification's web page. It builds an intent for HomeWordPageActivity whose url extra is
 * a fixed page address ending in webId= followed by the notice id, then starts it from the
 * adapter's activity. NotificationsAdapter attaches this listener to whole rows of category 6.
 */
package com.welsatro.pocketschool.patriarch.adapter;

import android.content.Intent;
import android.view.View;

import com.welsatro.pocketschool.patriarch.model.NotificationItem;
import com.welsatro.pocketschool.patriarch.ui.HomeWordPageActivity;

final class NotificationOpenListener implements View.OnClickListener {

    NotificationOpenListener(NotificationsAdapter adapter, NotificationItem notice) {
        this.adapter = adapter;
        this.notice = notice;
    }

    private final NotificationItem notice;
    final NotificationsAdapter adapter;

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.adapter.activity, HomeWordPageActivity.class);
        intent.putExtra("url", "http://www.campus-portal.example/jsp/main/sendinfo_loadWebPhonehtm.do?webId=" + this.notice.id);
        this.adapter.activity.startActivity(intent);
    }
}
