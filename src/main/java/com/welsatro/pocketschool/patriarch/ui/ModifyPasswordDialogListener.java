/*
 * Dialog button that dismisses and then removes the prompt with id dialogPromptId, and leaves the
 * screen with result 20, the same result ModifyPasswordHandler uses on success.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

final class ModifyPasswordDialogListener implements DialogInterface.OnClickListener {
    final ModifyPasswordActivity activity;

    ModifyPasswordDialogListener(ModifyPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.dismissDialog(this.activity.dialogPromptId);
        this.activity.removeDialog(this.activity.dialogPromptId);
        this.activity.setResult(20);
        this.activity.close();
    }
}
