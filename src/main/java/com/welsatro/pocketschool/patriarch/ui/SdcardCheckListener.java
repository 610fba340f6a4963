/*
 * Starts the download from a dialog button only when external storage is mounted; otherwise it
 * shows a short toast saying the sdcard is missing.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

final class SdcardCheckListener implements DialogInterface.OnClickListener {

	final NotificationsActivity notificationsActivity;

	SdcardCheckListener(NotificationsActivity activity) {
		this.notificationsActivity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// "mounted" is the value of Environment.MEDIA_MOUNTED, so any other storage state shows
		// the toast.
		if (Environment.getExternalStorageState().equals("mounted")) {
			notificationsActivity.startDownload();
			return;
		}
		Toast.makeText(this.notificationsActivity, "sdcard不存在", 0).show();
	}
}
