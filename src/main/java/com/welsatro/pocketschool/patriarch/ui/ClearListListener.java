/*
 * Clears the notifications list on the current tab from a dialog button: it empties the adapter,
 * turns off scroll paging, deletes the stored rows for this user and tab, and resets the paging
 * ids.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

final class ClearListListener implements DialogInterface.OnClickListener {

	final NotificationsActivity notificationsActivity;

	ClearListListener(NotificationsActivity activity) {
		this.notificationsActivity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		// Does nothing when there is no adapter or the list is already empty, so stored rows stay
		// and needReload keeps its value.
		if ((this.notificationsActivity.adapter != null) && (this.notificationsActivity.adapter.getCount() > 0)) {
			this.notificationsActivity.adapter.setNotifications(null);
			this.notificationsActivity.adapter.notifyDataSetChanged();

			// Without its scroll listener, LoadMoreScrollListener cannot query the store again for
			// rows that are about to be deleted.
			this.notificationsActivity.listView.setOnScrollListener(null);
			if (this.notificationsActivity.footerView != null) {
				this.notificationsActivity.listView.removeFooterView(this.notificationsActivity.footerView);
			}

			this.notificationsActivity.dataSource.deleteNotifications(
					this.notificationsActivity.app.userId,
					this.notificationsActivity.tabType);

			// Resetting the ids to -1; needReload is returned to the home screen as isClearData.
			this.notificationsActivity.firstId = -1;
			this.notificationsActivity.lastId = -1;
			this.notificationsActivity.needReload = true;
		}
	}

}
