/*
 * Long-press on a contact row: it remembers the row and asks whether to delete the contact whose
 * name is in the row's tag.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.view.View;

import com.welsatro.pocketschool.patriarch.model.Contact;

final class ContactLongClickListener implements View.OnLongClickListener {
    final MainActivity activity;

    ContactLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        String title;
        this.activity.currentItemView = view;
        Contact currentContact = (Contact) view.getTag();
        title = "是否删除联系人：" + currentContact.name + "?";
        this.activity.dialogTitle = title;
        // Removing first makes showDialog build dialog 3001 anew, so the new title is used;
        // returning true consumes the long press.
        this.activity.removeDialog(3001);
        this.activity.showDialog(3001);
        return true;
    }
}
