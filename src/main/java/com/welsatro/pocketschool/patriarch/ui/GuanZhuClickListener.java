/*
 * Click listener that closes the GuanZhuActivity it was built with by calling its close method,
 * whatever view was clicked.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.view.View;

final class GuanZhuClickListener implements View.OnClickListener {
    final GuanZhuActivity activity;

    GuanZhuClickListener(GuanZhuActivity guanzhuActivity) {
        this.activity = guanzhuActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.close();
    }
}
