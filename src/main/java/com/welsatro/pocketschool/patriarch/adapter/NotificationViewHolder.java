/*
 * Caches the widgets of one notification row: time, title, detail, the receipt area with its hint
 * and confirm button, and the attachment button. This lets NotificationsAdapter rebind a recycled
 * row without lookups.
 */
package com.welsatro.pocketschool.patriarch.adapter;

import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class NotificationViewHolder {

    Button attachmentButton;
    TextView detailView;
    Button receiptConfirmButton;
    RelativeLayout receiptLayout;
    TextView receiptHintView;
    TextView timeView;
    EditText titleEdit;

    NotificationViewHolder(NotificationsAdapter adapter) {
        this.adapter = adapter;
    }

    final NotificationsAdapter adapter;
}
