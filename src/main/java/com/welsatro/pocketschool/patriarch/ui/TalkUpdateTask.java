/*
 * Timer task that polls the server for new chat rows while running and networkAvailable are both
 * set. It stores the reply in pendingTalk and posts 3000, so TalkMessageHandler merges it on the
 * UI thread.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.util.Log;

import com.welsatro.pocketschool.patriarch.service.WebServiceApi;
import com.welsatro.pocketschool.patriarch.util.NetworkUtils;
import com.welsatro.pocketschool.patriarch.util.SettingsPrefs;

import java.util.TimerTask;

final class TalkUpdateTask extends TimerTask {

	final ClassTeacherTalkActivity activity;

	TalkUpdateTask(ClassTeacherTalkActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
        if (activity.running && activity.networkAvailable) {
            if (MyApplication.isRunning) {
                Log.e("updateTask", " ************更新聊天**********");
            }
            if (activity.talkData != null && activity.app != null && activity.app.talkData
                    != null) {
                // Locks talkData, the monitor TalkScrollListener also holds while paging, so a
                // poll and a page do not interleave.
                synchronized (activity.talkData) {
                    // The client is built lazily with the saved server URL. Because it is set to
                    // null at the end of every run, each run builds a fresh one.
                    if (activity.requestService == null) {
                        activity.requestService = new WebServiceApi();
                        SettingsPrefs utils = new SettingsPrefs();
                        activity.requestService.setServerUrl(utils.getUrl(activity));
                    }
                    activity.requestService.setChatRequest(activity.app.schoolCode,
                            activity.app.talkData.account, activity.latestId, activity.app.sessionToken);
                    activity.pendingTalk = activity.requestService.requestChatContent();
                    // running is checked again after the blocking request, so a reply that arrives
                    // after polling was paused is dropped.
                    if (activity.handler != null && activity.running) {
                        activity.handler.sendEmptyMessage(3000);
                    }
                }
            }
            // re-check the network every 20 runs
            activity.retryCount++;
            // Every 20th run rechecks connectivity, and the counter resets at exactly 20. An
            // offline result posts 3001, and later runs skip polling while networkAvailable stays
            // false.
            if (activity.retryCount % 20 == 0) {
                if (20 == activity.retryCount) {
                    activity.retryCount = 0;
                }
                activity.networkAvailable = NetworkUtils.isNetworkAvailable(activity);
                if (!activity.networkAvailable) {
                    activity.handler.sendEmptyMessage(3001);
                }
            }
        }
		activity.requestService = null;
	}
}
