package com.welsatro.pocketschool.patriarch.ui;

import android.view.View;

final class LoginDropDownListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginDropDownListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.dropDownWindow != null && activity.accountEdit != null
            && !activity.dropDownWindow.isShowing()) {
            activity.dropDownWindow.showAsDropDown(activity.accountEdit, 0, 0);
        } else {
            activity.dropDownWindow.dismiss();
        }
    }
}
