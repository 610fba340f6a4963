package com.welsatro.pocketschool.patriarch.adapter;

import android.view.View;

/**
 * Delegates opening to the activity, which uses the attachment URL stored during binding.
 */
final class AttachmentClickListener implements View.OnClickListener {

    AttachmentClickListener(NotificationsAdapter adapter) {
        this.adapter = adapter;
    }

    final NotificationsAdapter adapter;

    @Override
    public final void onClick(View view) {
        this.adapter.activity.openAttachment();
    }
}
