/*
 * Closes and removes dialog 7000. When updateInfo has updateCode 1, it then sets result 20 and
 * finishes; a null app or updateInfo only closes the dialog.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

final class AboutResultDialogListener implements DialogInterface.OnClickListener {

	final AboutActivity activity;

	AboutResultDialogListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog(7000);
		activity.removeDialog(7000);
		if (activity.app != null && activity.app.updateInfo != null) {
			if (activity.app.updateInfo.updateCode == 1) {
				activity.setResult(20);
				activity.clearAndFinish();
			}
		}
	}
}
