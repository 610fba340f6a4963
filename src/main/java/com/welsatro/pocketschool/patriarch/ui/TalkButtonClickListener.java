/*
 * Handles the chat screen's buttons. Back finishes with result false, and the phone button shows
 * call dialog 4000 only when a peer number is known. The top right button clears the conversation,
 * and send posts the typed text.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.view.View;

import com.welsatro.pocketschool.patriarch.util.NetworkUtils;

final class TalkButtonClickListener implements View.OnClickListener {

	final ClassTeacherTalkActivity activity;

	TalkButtonClickListener(ClassTeacherTalkActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			activity.finishWithResult(false);
			break;
		case R.id.down_phone_ib:
			if (activity.app.talkData == null
					|| activity.app.talkData.phone == null) {
				activity.showToast("未获取到对方号码！");
			} else {
				activity.showDialog(4000);
			}
			break;
		case R.id.top_right_btn:
			// Clearing first removes the load-more header and the scroll listener, so no stored
			// rows are paged back in. It then empties storage and the in-memory lists for this
			// peer at latestId, sets selectedIndex to latestId as the paging start, and flags
			// resultChanged.
			if (activity.adapter != null && activity.adapter.getCount() > 0) {
				activity.listView.setOnScrollListener(null);
				activity.listView.removeHeaderView(activity.loadMoreView);
				// 删除数据库中的数据
				activity.storage.deleteSessions(activity.app.schoolCode, activity.app.talkData.account,
						activity.latestId);
				activity.storage.clearContent(activity.app.schoolCode, activity.app.talkData.account,
						activity.latestId);
				activity.selectedIndex = activity.latestId;
				activity.adapter.clearTalks();
				if (activity.talkData != null && activity.talkData.group != null &&
						activity.talkData.group.items != null) {
					activity.talkData.group.items.clear();
				}
				if (!activity.resultChanged) {
					activity.resultChanged = true;
				}
			}
			break;
		case R.id.down_sendmessage_btn:
			if (NetworkUtils.isNetworkAvailable(activity)) {
				String content = activity.sendContent.getText().toString()
						.trim();
				if (content != null && content.length() > 0) {
					// actionResult is cleared first so the 50043 handler reads the reply to this
					// send. Text that is empty after trim is rejected with a toast.
					activity.app.actionResult = null;
					activity.service.setMessageRequest(activity.app.schoolCode,
							activity.app.talkData.account, content, activity.app.sessionToken);
					activity.displayProgress();
					activity.showToast("发送中...");
				} else {
					activity.showToast("输入内容为空！");
				}
			} else {
				activity.showToast("检查网络！");
			}
			break;
		default:
			break;
		}
	}
}
