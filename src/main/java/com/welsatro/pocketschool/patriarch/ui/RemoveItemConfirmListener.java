/*
 * Confirm button that deletes a contact row from the main screen. It reads the account key from
 * the tag of the row's head image, drops that key from notificationViews and lastMessageIds, drops
 * the first matching contact from settingsData.items, then removes the row view.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;
import android.widget.ImageView;

import com.welsatro.pocketschool.patriarch.R;
import com.welsatro.pocketschool.patriarch.model.Contact;

import java.util.Iterator;

final class RemoveItemConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    RemoveItemConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String key = (String) ((ImageView) this.activity.currentItemView
                .findViewById(R.id.notification_item_headimage_iv)).getTag();
        // With a null tag, only the view removal below happens.
        if (key != null) {
            this.activity.notificationViews.remove(key);
            this.activity.lastMessageIds.remove(key);
            if (this.activity.app != null
                    && this.activity.app.settingsData != null
                    && this.activity.app.settingsData.items != null) {
                Iterator iterator = this.activity.app.settingsData.items.iterator();
                while (iterator.hasNext()) {
                    Contact contact = (Contact) iterator.next();
                    if (key.equals(contact.account)) {
                        // Removing through the list while iterating works only because the loop
                        // breaks at once; another next() would throw
                        // ConcurrentModificationException.
                        this.activity.app.settingsData.items.remove(contact);
                        break;
                    }
                }
            }
        }
        if (this.activity.scrollContainer != null) {
            this.activity.scrollContainer
                    .removeView(this.activity.currentItemView);
        }
        // Cleared after use; the next long press on a row sets it again.
        this.activity.currentItemView = null;
    }
}
