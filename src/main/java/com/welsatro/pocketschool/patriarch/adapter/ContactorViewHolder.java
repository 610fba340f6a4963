/*
 * Caches the head image, name view and checkbox of one contact row, so a recycled row skips the
 * findViewById lookups.
 */
package com.welsatro.pocketschool.patriarch.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ContactorViewHolder {

    CheckBox checkBox;
    ImageView headImage;
    TextView nameView;

    ContactorViewHolder(ContactorsAdapter adapter) {
        this.adapter = adapter;
    }

    final ContactorsAdapter adapter;
}
