/*
 * Downloads the update package in the background. It fills in cacheFile from apkName if unset,
 * calls downloadFile with updateUrl, and reports through downloadHandler.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.os.Message;

import com.welsatro.pocketschool.patriarch.util.FileUtils;

final class DownloadThread extends Thread {
    final MainTabActivity activity;
    Message message;

    DownloadThread(MainTabActivity activity) {
        super();
        this.activity = activity;
        this.message = this.activity.downloadHandler.obtainMessage();
    }

    @Override
    public final void run() {
        super.run();
        try {
            if (this.activity.app != null
                    && this.activity.cacheFile == null) {
                this.activity.cacheFile = FileUtils
                        .getSdFile(this.activity.app.apkName);
            }
            long downloadedBytes = this.activity.downloadFile(this.activity.updateUrl,
                    this.activity.cacheFile);
            // Both messages need downloading to still be true; when CancelDownloadListener has
            // cleared it, the thread ends silently. For example, 0 bytes with downloading true
            // sends 10002.
            if (downloadedBytes > 0L && this.activity.downloading) {
                this.activity.downloadHandler.sendEmptyMessage(10000);
            } else if (this.activity.downloading) {
                // 下载出错(downloadFile 已捕获异常)
                this.activity.downloadHandler.sendEmptyMessage(10002);
            }
        } catch (Exception e) {
            // An exception thrown outside downloadFile is reported as 10002 regardless of the
            // downloading flag.
            e.printStackTrace();
            this.activity.downloadHandler.sendEmptyMessage(10002);
        }
    }
}
