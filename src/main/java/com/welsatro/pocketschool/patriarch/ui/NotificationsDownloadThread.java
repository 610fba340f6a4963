/*
 * Creates the target file when none is set and calls the activity's download method. It posts
 * 10000 only when some bytes were written and downloading is still set, and any exception posts
 * 10002.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.os.Message;

import com.welsatro.pocketschool.patriarch.util.FileUtils;

/**
 * Downloads downloadUrl into downloadFile on a worker thread and reports through the activity
 * downloadHandler.
 */
final class NotificationsDownloadThread extends Thread {

	final NotificationsActivity notificationsActivity;
	Message message;

	NotificationsDownloadThread(NotificationsActivity activity) {
		
		this.notificationsActivity = activity;
		this.message = activity.downloadHandler.obtainMessage();
	}

	@Override
	public final void run() {
		super.run();
		try {
			if (this.notificationsActivity.downloadFile == null) {
				this.notificationsActivity.downloadFile = FileUtils.getSdFile(this.notificationsActivity.fileName);
				this.notificationsActivity.downloadFile.createNewFile();
			}
			// A count of zero or less, or a cancel that cleared downloading, ends the thread
			// without posting a message.
			if ((this.notificationsActivity.download(this.notificationsActivity.downloadUrl, this.notificationsActivity.downloadFile) > 0L)
					&& (this.notificationsActivity.downloading == true)) {
				this.notificationsActivity.downloadHandler.sendEmptyMessage(10000);
			}
		} catch (Exception e) {
			 e.printStackTrace();
			 // Failure covers creating the file as well as the download itself.
			 this.notificationsActivity.downloadHandler.sendEmptyMessage(10002);
		}

	}
}
