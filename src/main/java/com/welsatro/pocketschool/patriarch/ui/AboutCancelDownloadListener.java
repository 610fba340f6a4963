/*
 * Handles the cancel button of the APK download dialog. It calls stopDownloading, interrupts and
 * drops any download thread, deletes the APK file that thread was writing, and then cancels the
 * dialog.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

import com.welsatro.pocketschool.patriarch.util.FileUtils;

final class AboutCancelDownloadListener implements DialogInterface.OnClickListener {

	final AboutActivity activity;

	AboutCancelDownloadListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (activity.downloadTask != null) {
			AboutActivity.stopDownloading(activity);
			activity.downloadTask.interrupt();
			activity.downloadTask = null;
			// The file path comes from the app's apkName, the same path AboutDownloadThread writes
			// to.
			if (activity.app != null && activity.apkFile == null) {
				activity.apkFile = FileUtils.getSdFile(activity.app.apkName);
			}
			activity.apkFile.delete();
		}
		AboutActivity.stopDownloading(activity);
		dialog.cancel();
	}
}
