/*
 * Applies download messages on the UI thread. 10001 sets the dialog's progress from arg1. 10000,
 * sent by AboutDownloadThread on success, dismisses the dialog, opens the APK with the
 * package-archive MIME type, sets result 40 and finishes. 10002 dismisses the dialog and shows
 * dialog 7001.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.welsatro.pocketschool.patriarch.util.FileUtils;

final class AboutUpdateHandler extends Handler {

	final AboutActivity activity;

	AboutUpdateHandler(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 10001:
			activity.downloadDialog.setProgress(msg.arg1);
			break;
		case 10000:
			activity.downloadDialog.dismiss();
			if (activity.app != null && activity.apkFile == null) {
				activity.apkFile = FileUtils.getSdFile(activity.app.apkName);
			}
			Uri uri = Uri.fromFile(activity.apkFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			activity.startActivity(intent);
			activity.setResult(40);
			activity.clearAndFinish();
			break;
		case 10002:
			activity.downloadDialog.dismiss();
			activity.showDialog(7001);
			break;
		default:
			break;
		}
	}
}
