/*
 * Closes dialog 7000 and starts the download. Calling removeDialog after dismissDialog makes the
 * activity build that dialog anew on its next showDialog.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

final class AboutDismissDialogListener implements DialogInterface.OnClickListener {

	final AboutActivity activity;

	AboutDismissDialogListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog(7000);
		activity.removeDialog(7000);
		activity.startDownload();
	}
}
