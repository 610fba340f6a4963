/*
 * Deletes the downloaded APK file, taking its path from the app's apkName if it is not yet set.
 * When updateCode is 1 it also sets result 20 and finishes through clearAndFinish.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

import com.welsatro.pocketschool.patriarch.util.FileUtils;

final class AboutDeleteFileListener implements DialogInterface.OnClickListener {

	final AboutActivity activity;

	AboutDeleteFileListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (activity.app != null && activity.apkFile == null) {
			activity.apkFile = FileUtils.getSdFile(activity.app.apkName);
		}
		if (activity.apkFile != null) {
			activity.apkFile.delete();
		}
		if (activity.app.updateInfo.updateCode == 1) {
			activity.setResult(20);
			activity.clearAndFinish();
		}
	}
}
