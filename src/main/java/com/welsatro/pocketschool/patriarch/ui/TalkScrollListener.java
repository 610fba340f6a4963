/*
 * Pages older chat rows in from storage when the list is scrolled to its top, and records the
 * visible range. running is cleared while paging so TalkUpdateTask skips its poll, then it is set
 * again.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.widget.AbsListView;

import com.welsatro.pocketschool.patriarch.model.NotificationItem;

import java.util.LinkedList;

final class TalkScrollListener implements AbsListView.OnScrollListener {

	final ClassTeacherTalkActivity activity;

	TalkScrollListener(ClassTeacherTalkActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							   int totalItemCount) {
		activity.firstVisibleIndex = firstVisibleItem;
		activity.lastVisibleIndex = firstVisibleItem + visibleItemCount;
		// Reaching the last row sets running again after any pause.
		if (activity.lastVisibleIndex == totalItemCount && !activity.running) {
			activity.running = true;
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// When set, ready swallows one scroll-state change without paging.
		if (activity.ready) {
			activity.ready = false;
		} else if (activity.talkData != null && activity.firstVisibleIndex == 0) {
			synchronized (activity.talkData) {
				if (activity.running) {
					activity.running = false;
				}
				int count = 0;
				// Up to 10 rows before selectedIndex go to the front. selectedIndex moves to the
				// new first row, and the selection goes to position 1, just below the header.
				LinkedList<NotificationItem> moreItems = activity.storage.querySessions(activity.app
								.schoolCode, activity.app.talkData, activity.selectedIndex,
						10);
				if (moreItems != null) {
					count = moreItems.size();
					if (count > 0) {
						for (NotificationItem item : moreItems) {
							// 取选中项前的记录
							activity.talkData.group.items.addFirst(item);
						}
						moreItems.clear();

						// 更新选中项的值
						activity.selectedIndex = activity.talkData.group.items.getFirst().id;

						activity.adapter.notifyDataSetChanged();
						activity.listView.setSelection(1);
					}
				} else {
					activity.showToast("已经到最后！");
				}
				// Fewer than 10 rows means storage has no more, so the header and this listener
				// are removed. For example, 7 rows load and paging then ends.
				if (count < 10) {
					activity.listView.removeHeaderView(activity.loadMoreView);
					activity.listView.setOnScrollListener(null);
				}
				if (!activity.running) {
					activity.running = true;
				}
			}
		}
	}
}
