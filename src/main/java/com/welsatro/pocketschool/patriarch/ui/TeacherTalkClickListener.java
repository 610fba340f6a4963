/*
 * Tap on a teacher conversation row. It records the row and puts its tagged contact in
 * app.talkData, then opens ClassTeacherTalkActivity with talkTypeIndex 2 for result 90002.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.Intent;
import android.view.View;

import com.welsatro.pocketschool.patriarch.model.Contact;

final class TeacherTalkClickListener implements View.OnClickListener {
    final MainActivity activity;

    TeacherTalkClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.currentItemView = view;
        // The row's tag must be a Contact; a tag of any other type fails this cast.
        this.activity.app.talkData = (Contact) view.getTag();
        Intent intent = new Intent(this.activity, ClassTeacherTalkActivity.class);
        intent.putExtra("talkTypeIndex", 2);
        this.activity.startActivityForResult(intent,
                90002);
    }
}
