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
                if (activity.state != null && activity.downloadedFile == null) {
                    activity.downloadedFile = FileUtils.getSdFile(activity.state.updateFileName);
                }
                Uri uri = Uri.fromFile(activity.downloadedFile);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                activity.startActivity(intent);

                LoginActivity.access$100(activity, 40002);

                activity.finishLogin();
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
