/*
 * Runs the APK download off the UI thread and reports to progressHandler. It sends 10000 when
 * downloadFile returns a positive value and downloading is still set, and 10002 on failure or on
 * any exception.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.os.Message;

import com.welsatro.pocketschool.patriarch.util.FileUtils;

final class AboutDownloadThread extends Thread {

	final AboutActivity activity;
	Message message;

	AboutDownloadThread(AboutActivity activity) {
		this.activity = activity;
		message = activity.progressHandler.obtainMessage();
	}

	@Override
	public final void run() {
		super.run();
		try {
			if (activity.app != null && activity.apkFile == null) {
				activity.apkFile = FileUtils.getSdFile(activity.app.apkName);
			}
			// If downloading is false and no exception occurs, no message is sent at all.
			if (activity.downloadFile(activity.downloadUrl, activity.apkFile) > 0
					&& activity.downloading) {
				activity.progressHandler.sendEmptyMessage(10000);
			} else if (activity.downloading) {
				activity.progressHandler.sendEmptyMessage(10002);
			}
		} catch (Exception e) {
			e.printStackTrace();
			activity.progressHandler.sendEmptyMessage(10002);
		}
	}
}
