/*
 * Deletes the activity's downloaded file, if one was set, and then kills the app's own process
 * from a dialog button click.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;
import android.os.Process;

final class ClearFileAndExitListener implements DialogInterface.OnClickListener {

	final NotificationsActivity notificationsActivity;

	ClearFileAndExitListener(NotificationsActivity activity) {
		this.notificationsActivity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		if (this.notificationsActivity.downloadFile != null) {
			this.notificationsActivity.downloadFile.delete();
		}
		// Killing the process skips normal activity teardown, so the file must be deleted before
		// this call.
		Process.killProcess(Process.myPid());
	}

}
