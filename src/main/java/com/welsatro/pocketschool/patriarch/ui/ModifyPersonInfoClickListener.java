/*
 * Handles only the back button, which sets result 0 and closes the personal info screen; every
 * other id falls to default and is ignored.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.view.View;

import com.welsatro.pocketschool.patriarch.R;

final class ModifyPersonInfoClickListener implements View.OnClickListener {
    final ModifyPersonInfoActivity activity;

    ModifyPersonInfoClickListener(ModifyPersonInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back_btn:
                this.activity.setResult(0);
                this.activity.close();
                break;
            default:
                break;
        }
    }
}
