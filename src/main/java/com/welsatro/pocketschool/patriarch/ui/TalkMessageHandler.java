/*
 * Drives the chat screen from UI-thread messages. 50042 takes the first load, saves it, tops it up
 * from storage, binds the list and starts polling. 3000 appends rows that TalkUpdateTask put in
 * pendingTalk, 3001 shows dialog 4002, and 50043 handles a send reply. selectedIndex and latestId
 * hold the ids of the first and last loaded rows.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.os.Handler;
import android.util.Log;

import com.welsatro.pocketschool.patriarch.model.NotificationItem;

import java.util.LinkedList;

final class TalkMessageHandler extends Handler {

	final ClassTeacherTalkActivity activity;
	int lastWhat = 0;

	TalkMessageHandler(ClassTeacherTalkActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(android.os.Message msg) {
		int loadedCount = 0;
		lastWhat = msg.what;
		// Every message is dropped while app is null, though lastWhat is still recorded.
		if (activity.app == null) {
			return;
		}
		switch (lastWhat) {
		case 50042:
			ClassTeacherTalkActivity.dismissProgress(activity);
			activity.talkData = activity.app.chatContent;
			if (activity.talkData != null
					&& activity.talkData.code == 0
					&& activity.talkData.group != null) {
				// When rows are returned, their first and last ids become the paging and polling
				// anchors and the rows are saved to storage. With count 0, an empty list is
				// created so the top-up and adapter below have a list to fill.
				if (activity.talkData.group.count > 0) {
					if (activity.talkData.group.items != null
							&& activity.talkData.group.items.size() > 0) {
						activity.selectedIndex = activity.talkData.group.items
								.getFirst().id;
						activity.latestId = activity.talkData.group.items
								.getLast().id;
						loadedCount = activity.talkData.group.items
								.size();
						Log.e("保存数据库qian", "relative_last_id="
								+ activity.latestId);
						// 保存数据
						if (activity.storage != null) {
							activity.storage.insertSessions(activity.app.schoolCode, activity.app.talkData,
									activity.talkData.group.items);
						}
					}
					if (!activity.resultChanged) {
						activity.resultChanged = true;
					}
				} else {
					if (activity.talkData.group.items == null) {
						activity.talkData.group.items = new LinkedList<NotificationItem>();
					}
				}
				/*
				 * 从数据库读取数据提供记录行数，不能保证每次调用接口返回的数据大于10行，需要进行判断
				 */
				if (loadedCount < 10) {
					// Example: 4 rows from the server ask storage for 6 more before selectedIndex.
					// Each one is added at the front, so the list holds them in the reverse of the
					// query's order.
					LinkedList<NotificationItem> moreItems = activity.storage
							.querySessions(activity.app.schoolCode, activity.app.talkData,
									activity.selectedIndex,
									10 - loadedCount);
					if (moreItems != null && moreItems.size() > 0) {
						for (NotificationItem item : moreItems) {
							activity.talkData.group.items.addFirst(item);
						}

						moreItems.clear();
					}
				}
				int count = activity.talkData.group.items.size();
				if (count > 0) {
					activity.selectedIndex = activity.talkData.group.items
							.getFirst().id;
					activity.latestId = activity.talkData.group.items
							.getLast().id;
				}
				// Ten or more rows attach the load-more header and the paging scroll listener.
				if (count > 9) {
					activity.listView.addHeaderView(activity.loadMoreView);
					activity.listView.setOnScrollListener(activity.scrollListener);
				}
				activity.adapter.setTalks(activity.talkData.group.items);
				activity.adapter.notifyDataSetChanged();
				activity.listView.setAdapter(activity.adapter);
				activity.listView.setSelection(activity.listView.getBottom());
				// running must be set before scheduling, since TalkUpdateTask polls only while it
				// is true. The task fires after timeout and then every timeout.
				activity.running = true;
				activity.timer.schedule(activity.timerTask, activity.timeout, activity.timeout);
			} else if (activity.talkData != null
					&& activity.talkData.code == -1) {
				// Code -1 finishes with result true. A non-null errorMsg is toasted and any other
				// failure shows a generic toast; both finish with false.
				activity.finishWithResult(true);
			} else if (activity.talkData != null
					&& activity.talkData.errorMsg != null) {
				// 请求失败,显示error信息
				activity.showToast(activity.talkData.errorMsg);
				activity.finishWithResult(false);
			} else {
				activity.showToast("加载失败");
				activity.finishWithResult(false);
			}
			break;
		case 3000:
			// Polled rows are appended only when code is 0 and the group has rows. Code -1 clears
			// running, which pauses TalkUpdateTask.
			if (activity.pendingTalk != null
					&& activity.pendingTalk.code == 0) {
				if (activity.pendingTalk.group != null
						&& activity.pendingTalk.group.count > 0
						&& activity.pendingTalk.group.items != null
						&& activity.pendingTalk.group.items.size() > 0) {
					if (activity.talkData.group.items == null) {
						activity.talkData.group.items = new LinkedList<NotificationItem>();
					}
					if (activity.pendingTalk.group.items != null
							&& activity.pendingTalk.group.items.size() > 0) {
						// The ring plays once per batch, only if some row has status 0 and sound
						// is enabled.
						boolean needSound = false;
						for (NotificationItem item : activity.pendingTalk.group.items) {
							if (item.status == 0) {
								needSound = true;
								break;
							}
						}
						if (needSound) {
							if (activity.app.soundEnabled && activity.ringPlayer != null) {
								activity.ringPlayer.start();
							}
						}
						if (activity.storage != null) {
							activity.storage.insertSessions(activity.app.schoolCode,
									activity.app.talkData, activity.pendingTalk.group.items);
						}
						if (!activity.resultChanged) {
							activity.resultChanged = true;
						}
					}
					// latestId moves to the last appended row and is the value the next poll
					// passes to setChatRequest.
					activity.talkData.group.items.addAll(activity.pendingTalk.group.items);
					activity.latestId = activity.talkData.group.items
							.getLast().id;
					if (activity.adapter != null) {
						activity.adapter.notifyDataSetChanged();
					}
					activity.listView.setAdapter(activity.adapter);
					activity.listView.setSelection(activity.listView
							.getBottom());
				}
			} else if (activity.pendingTalk != null
					&& activity.pendingTalk.code == -1) {
				activity.running = false;
			}
			break;
		case 3001:
			activity.showDialog(4002);
			break;
		case 50043:
			ClassTeacherTalkActivity.dismissProgress(activity);
			// On code 0 the input is cleared. Code -1 finishes with true; otherwise errorMsg or a
			// generic toast is shown and the typed text is kept.
			if (activity.app.actionResult != null
					&& activity.app.actionResult.code == 0) {
				activity.sendContent.setText(null);
			} else if (activity.app.actionResult != null && activity.app.actionResult.code == -1) {
				activity.finishWithResult(true);
			} else {
				if (activity.app.actionResult != null) {
					activity.showToast(activity.app.actionResult.errorMsg);
				} else {
					activity.showToast("发送失败!");
				}
			}
			break;
		default:
			break;
		}
	}
}
