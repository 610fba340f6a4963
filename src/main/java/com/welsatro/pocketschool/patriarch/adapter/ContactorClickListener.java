/*
 * Opens the chat screen for a tapped contact. It puts the Contact tagged on the name view into the
 * app's talkData, then starts ClassTeacherTalkActivity for a result with request code 1000. The
 * activity's currentTab is passed as the talkTypeIndex extra.
 */
package com.welsatro.pocketschool.patriarch.adapter;

import android.content.Intent;
import android.view.View;

import com.welsatro.pocketschool.patriarch.model.Contact;
import com.welsatro.pocketschool.patriarch.ui.ClassTeacherTalkActivity;

final class ContactorClickListener implements View.OnClickListener {

    ContactorClickListener(ContactorsAdapter adapter) {
        this.adapter = adapter;
    }

    final ContactorsAdapter adapter;

    @Override
    public final void onClick(View view) {
        // When the activity has no app object the tap does nothing.
        if (this.adapter.activity.app != null) {
            this.adapter.activity.app.talkData = ((Contact) view.getTag());
            Intent intent = new Intent(this.adapter.activity, ClassTeacherTalkActivity.class);
            intent.putExtra("talkTypeIndex", this.adapter.activity.currentTab);
            this.adapter.activity.startActivityForResult(intent, 1000);
        }
    }
}
