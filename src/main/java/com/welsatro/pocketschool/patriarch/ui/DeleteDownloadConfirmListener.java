/*
 * Confirm button that discards the downloaded package and quits. It resolves cacheFile from
 * apkName if unset, deletes the file when present, sends 40002 to the service and 40000 as an
 * update broadcast, then exits the app.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

import com.welsatro.pocketschool.patriarch.util.FileUtils;

final class DeleteDownloadConfirmListener implements DialogInterface.OnClickListener {
    final MainTabActivity activity;

    DeleteDownloadConfirmListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.activity.app != null
                && this.activity.cacheFile == null) {
            this.activity.cacheFile = FileUtils
                    .getSdFile(this.activity.app.apkName);
        }
        // When app was null and cacheFile unset, nothing is deleted.
        if (this.activity.cacheFile != null) {
            this.activity.cacheFile.delete();
        }
        this.activity.sendServiceBroadcast(40002);
        this.activity.sendUpdateBroadcast(40000);
        this.activity.exitApp();
    }
}
