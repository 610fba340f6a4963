/*
 * Delivers DownloadThread's results to MainTabActivity on the thread that created the handler,
 * where the progress dialog can be touched. Code 10001 moves the bar to arg1. Code 10002 closes
 * the dialog and shows dialog 3001. Code 10000 closes the dialog and hands the downloaded file to
 * the package installer.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.welsatro.pocketschool.patriarch.util.FileUtils;

final class DownloadHandler extends Handler {
    final MainTabActivity activity;

    DownloadHandler(MainTabActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        Intent intent;
        super.handleMessage(message);
        switch (message.what) {
            case 10000: //下载完成
                this.activity.downloadDialog.dismiss();
                if (this.activity.app != null
                        && this.activity.cacheFile == null) {
                    this.activity.cacheFile = FileUtils
                            .getSdFile(this.activity.app.apkName);
                }
                // The file goes out as a file Uri with the Android package MIME type, so the VIEW
                // intent opens the installer.
                Uri uri = Uri.fromFile(this.activity.cacheFile);
                intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(uri,
                        "application/vnd.android.package-archive");
                this.activity.startActivity(intent);
                // After the installer is launched it sends 40002 to the service and exits the app.
                this.activity.sendServiceBroadcast(40002);
                this.activity.exitApp();
                break;
            case 10001: //更新下载进度
                this.activity.downloadDialog.setProgress(message.arg1);
                break;
            case 10002: //下载异常
                this.activity.downloadDialog.dismiss();
                this.activity.showDialog(3001);
                break;
        }
    }
}
