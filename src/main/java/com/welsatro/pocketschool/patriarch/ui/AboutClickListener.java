/*
 * Handles taps on the About screen. The back button leaves with result 0. The update button, when
 * the SD card is mounted and app data exists, stores a version request on the activity's service
 * object, broadcasts to the service and shows a progress dialog.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.view.View;

import com.welsatro.pocketschool.patriarch.R;
import com.welsatro.pocketschool.patriarch.util.FileUtils;

final class AboutClickListener implements View.OnClickListener {
    final AboutActivity activity;

    AboutClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back_btn: //返回键
                this.activity.setResult(0);
                this.activity.clearAndFinish();
                break;
            case R.id.about_update_btn: //更新
                // Without a mounted SD card only a toast appears; if app is null the tap does
                // nothing at all.
                if (FileUtils.isSdcardMounted()) {
                    if (this.activity.app != null) {
                        this.activity.appService.setVersionRequest(this.activity.app.appVersion, this.activity
                                .app.sessionToken);
                        AboutActivity.sendServiceBroadcast(this.activity);
                        AboutActivity.showProgressDialog(this.activity, "请求数据中！");
                    }
                } else
                    this.activity.showToast("更新需要SD卡！");
                break;
        }
    }
}
