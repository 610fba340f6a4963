/*
 * Click listener that finishes the HomeWordPageActivity passed in at construction, whichever view
 * was clicked, ending that screen.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.view.View;

final class HomeWordPageClickListener implements View.OnClickListener {
    final HomeWordPageActivity activity;

    HomeWordPageClickListener(HomeWordPageActivity hwpActivity) {
        this.activity = hwpActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
