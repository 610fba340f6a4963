/*
 * Pages more notifications from the local store when the list is scrolled to its end. It fetches
 * up to 10 rows for the current user and tab using lastId, appends them to the group list the
 * adapter shows for that tab, and moves lastId to the last row. When nothing comes back it shows a
 * toast, removes the footer and detaches itself, so paging stops.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.widget.AbsListView;

import com.welsatro.pocketschool.patriarch.model.NotificationItem;

import java.util.LinkedList;

final class LoadMoreScrollListener implements AbsListView.OnScrollListener {

	final NotificationsActivity notificationsActivity;

	LoadMoreScrollListener(NotificationsActivity activity) {
		this.notificationsActivity = activity;
	}

	@Override
	public final void onScroll(AbsListView view,
			int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The sum reaches totalItemCount when the last row, footer included, is on screen; for
		// example, first 5 plus 6 visible gives 11 of 11.
		notificationsActivity.lastVisibleIndex = firstVisibleItem
				+ visibleItemCount;
		if (notificationsActivity.lastVisibleIndex == totalItemCount) {

			// skipLoadMore swallows one end-of-list event and then resets itself, so the next
			// event loads.
			if (this.notificationsActivity.skipLoadMore == true) {
				notificationsActivity.skipLoadMore = false;
				return;
			}
			if (this.notificationsActivity.dataSource != null) {
				LinkedList items = notificationsActivity.dataSource.queryNotifications(
						notificationsActivity.app.userId,
						notificationsActivity.tabType,
						this.notificationsActivity.lastId, 10);
				if (items != null && items.size() > 0) {
					// lastId moves to the last fetched row, so the next query starts from it.
					notificationsActivity.lastId = ((NotificationItem) items.getLast()).id;

					// The target must be the same list the adapter was given for this tab, so tabs
					// 1 and 6 share group1 and tabs 2 and 3 share group2.
					switch (this.notificationsActivity.tabType) {
					case 1:
					case 6:
						notificationsActivity.entity.group1.items
								.addAll(items);
						break;

					case 2:
					case 3:
						notificationsActivity.entity.group2.items
								.addAll(items);
						break;

					case 4:
						notificationsActivity.entity.group4.items
								.addAll(items);
						break;

					case 5:
						notificationsActivity.group.entries.addAll(items);
						break;

					}
					notificationsActivity.adapter.notifyDataSetChanged();

					// The rows are already appended to the group list, so clearing the returned
					// list leaves the display unchanged.
					items.clear();
				} else {
					// A null or empty result ends paging: the footer goes away and the listener
					// removes itself.
					notificationsActivity.showToast("已到最后！");
					this.notificationsActivity.listView
							.removeFooterView(notificationsActivity.footerView);
					this.notificationsActivity.listView
							.setOnScrollListener(null);
				}

			}
		}

	}

	@Override
	public final void onScrollStateChanged(AbsListView view,
			int scrollState) {
	}

}
