/*
 * Turns the messages posted by NotificationsDownloadThread into UI changes. It moves the progress
 * dialog's bar, or it closes the dialog and then either opens the finished file in a viewer app or
 * shows the download-failed dialog.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

/**
 * Handles messages from NotificationsDownloadThread: 10000 means done, 10001 is progress, 10002 is failure.
 */
final class DownloadResultHandler extends Handler {

	final NotificationsActivity notificationsActivity;

	DownloadResultHandler(NotificationsActivity activity) {
		this.notificationsActivity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {

		case 10000:
			this.notificationsActivity.progressDialog.dismiss();
			// The path is rebuilt from the external storage root plus fileName, so it must match
			// where the download wrote the file.
			File file = new File(Environment
					.getExternalStorageDirectory()
					+ "/"
					+ this.notificationsActivity.fileName);
			Intent intent = new Intent();
			// NEW_TASK with ACTION_VIEW and the file's MIME type lets the system choose an app
			// that can open the file.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String mimeType = NotificationsActivity.getMimeType(this.notificationsActivity,
					file);
			intent.setDataAndType(Uri.fromFile(file), mimeType);
			try {
				this.notificationsActivity.startActivity(intent);
				return;
			} catch (Exception e) {
				Toast.makeText(this.notificationsActivity,
						"检测到系统尚未安装office的第三方应用", 0).show();
			}
			return;
		case 10002:
			this.notificationsActivity.progressDialog.dismiss();
			this.notificationsActivity.showDialog(this.notificationsActivity.downloadFailedDialogId);
			return;
		case 10001:
			// arg1 carries the progress value shown on the dialog's bar.
			this.notificationsActivity.progressDialog.setProgress(msg.arg1);
			return;
		}

	}
}
