/*
 * Dialog button that sets result 20 and closes the personal info screen; unlike the password
 * version, it does not dismiss or remove a dialog first.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

final class ModifyPersonInfoDialogListener implements DialogInterface.OnClickListener {
    final ModifyPersonInfoActivity activity;

    ModifyPersonInfoDialogListener(ModifyPersonInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.setResult(20);
        this.activity.close();
    }
}
