package com.welsatro.pocketschool.patriarch.adapter;

import android.view.View;

import com.welsatro.pocketschool.patriarch.model.NotificationItem;

/**
 * Stores the tapped row's attachment URL and file name on the activity and delegates opening to it.
 */
final class AttachmentClickListener implements View.OnClickListener {

    AttachmentClickListener(NotificationsAdapter adapter, NotificationItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    final NotificationsAdapter adapter;
    private final NotificationItem item;

    @Override
    public final void onClick(View view) {
        this.adapter.activity.downloadUrl = item.annex;
        // The file name is the text after the final slash, or the whole URL if there is
        // none.
        this.adapter.activity.fileName = item.annex.substring(item.annex.lastIndexOf("/") + 1);
        this.adapter.activity.openAttachment();
    }
}
