/*
 * Cancels the running download from a dialog button. It stops the download thread, drops the
 * activity's reference to it, and deletes the partial file.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

import com.welsatro.pocketschool.patriarch.util.FileUtils;

final class NotificationsCancelDownloadListener implements DialogInterface.OnClickListener {
	final NotificationsActivity notificationsActivity;

	NotificationsCancelDownloadListener(NotificationsActivity activity) {
		this.notificationsActivity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (this.notificationsActivity.downloadThread != null) {
			// Clearing downloading before the interrupt stops NotificationsDownloadThread from posting a
			// success message.
			this.notificationsActivity.downloading = false;
			this.notificationsActivity.downloadThread.interrupt();
			this.notificationsActivity.downloadThread = null;
			if (this.notificationsActivity.downloadFile == null) {
				// The thread may not yet have set downloadFile, so the file is looked up by
				// fileName to make sure the partial file is removed.
				this.notificationsActivity.downloadFile = FileUtils.getSdFile(this.notificationsActivity.fileName);
			}
			this.notificationsActivity.downloadFile.delete();
		}
		// downloading is cleared even when no thread existed, so a thread started later must set
		// it again.
		this.notificationsActivity.downloading = false;
		if ((this.notificationsActivity.downloadThread != null) && (this.notificationsActivity.downloadThread.isAlive())) {
			this.notificationsActivity.downloadThread.interrupt();
		}
	}

}
