/*
 * Handles app-update download messages for LoginActivity: 10001 moves the progress bar, and 10002
 * closes the dialog and shows error dialog 7002. 10000 launches the system installer on the
 * downloaded file, sends request 40002 and finishes the login screen.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import com.welsatro.pocketschool.patriarch.util.FileUtils;

final class UpdateMessageHandler extends Handler {
    final LoginActivity activity;

    UpdateMessageHandler(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 10000:
                // application download finished
                activity.downloadDialog.dismiss();
                // Falls back to the file named apkName on the SD card when the activity holds no
                // cached file yet.
                if (activity.app != null && activity.cacheFile == null) {
                    activity.cacheFile = FileUtils.getSdFile(activity.app.apkName);
                }
                Uri uri = Uri.fromFile(activity.cacheFile);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                // This MIME type makes the view intent open the package installer.
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                activity.startActivity(intent);

                activity.sendRequest(40002);

                activity.releaseAndFinish();
                break;
            case 10002:
                // application download error
                activity.downloadDialog.dismiss();
                activity.showDialog(7002);
                break;
            case 10001:
                // set downloaded percentage
                activity.downloadDialog.setProgress(msg.arg1);
                break;
        }
    }
}
