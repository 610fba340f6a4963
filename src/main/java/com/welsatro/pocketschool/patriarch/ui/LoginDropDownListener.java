/*
 * Toggles the saved-accounts popup: when it exists and is hidden, it drops down under the account
 * field with zero offsets; otherwise any existing popup is dismissed.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.view.View;

final class LoginDropDownListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginDropDownListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.accountPopup != null && activity.accountEdit != null
            && !activity.accountPopup.isShowing()) {
            activity.accountPopup.showAsDropDown(activity.accountEdit, 0, 0);
        } else if (activity.accountPopup != null) {
            activity.accountPopup.dismiss();
        }
    }
}
