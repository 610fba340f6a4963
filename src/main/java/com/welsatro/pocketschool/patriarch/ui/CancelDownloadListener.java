/*
 * Cancel button of the download dialog: it stops a running DownloadThread, deletes the partly
 * written file and closes the dialog.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

import com.welsatro.pocketschool.patriarch.util.FileUtils;

final class CancelDownloadListener implements DialogInterface.OnClickListener {
    final MainTabActivity activity;

    CancelDownloadListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.activity.downloadThread != null) {
            // Clearing downloading before the interrupt means DownloadThread sends neither its
            // finished nor its error message once downloadFile returns.
            this.activity.downloading = false;
            this.activity.downloadThread.interrupt();
            this.activity.downloadThread = null;
            if (this.activity.app != null
                    && this.activity.cacheFile == null) {
                this.activity.cacheFile = FileUtils
                        .getSdFile(this.activity.app.apkName);
            }
            this.activity.cacheFile.delete();
        }
        // The flag is cleared even when no thread was running, and then the dialog is cancelled.
        this.activity.downloading = false;
        dialog.cancel();
    }
}
