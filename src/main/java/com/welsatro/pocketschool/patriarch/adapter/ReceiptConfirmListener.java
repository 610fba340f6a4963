/*
 * Handles a tap on a notification's receipt confirm button. It takes the NotificationItem tagged
 * on the button and stores it as the activity's selectedItem, then sends message 6000 to the
 * activity's handler, so the item is in place before the handler processes the message.
 */
package com.welsatro.pocketschool.patriarch.adapter;

import android.view.View;

import com.welsatro.pocketschool.patriarch.model.NotificationItem;

final class ReceiptConfirmListener implements View.OnClickListener {

    ReceiptConfirmListener(NotificationsAdapter adapter) {
        this.adapter = adapter;
    }

    final NotificationsAdapter adapter;

    @Override
    public final void onClick(View view) {
        this.adapter.activity.selectedItem = ((NotificationItem) view.getTag());
        this.adapter.activity.handler.sendEmptyMessage(6000);
    }
}
