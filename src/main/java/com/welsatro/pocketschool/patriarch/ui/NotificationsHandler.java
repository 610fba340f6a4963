/*
 * Dispatches service replies on the main thread for the notifications screen. Each load reply
 * reads one result from app, stores its items locally, tops the list up from the store to 10 rows,
 * sets lastId to the last row, binds the list to the adapter, and enables scroll paging once there
 * are 10 rows. Codes 50002 and 50013 use group1, 50003 and 50011 use group2, 50004 uses group4,
 * and 50016 uses app.homeworkDetail. Code 6000 opens the confirm dialog and 50022 applies a
 * receipt result. A result code of -1 in any reply sends the user to the main tab and closes the
 * screen.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.os.Handler;
import android.os.Message;

import com.welsatro.pocketschool.patriarch.model.Group;
import com.welsatro.pocketschool.patriarch.model.NotifGroup;
import com.welsatro.pocketschool.patriarch.model.NotificationItem;

import java.util.LinkedList;

final class NotificationsHandler extends Handler {

	final NotificationsActivity notificationsActivity;
	/**
	 * Holds the what of the message being handled; it is overwritten on every call.
	 */
	int messageWhat = 0;

	NotificationsHandler(NotificationsActivity activity) {
		this.notificationsActivity = activity;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public final void handleMessage(Message msg) {
		this.messageWhat = msg.what;
		switch (this.messageWhat) {
		// Both codes fill the list from group1.
		case 50002:
		case 50013:
			// Progress is dismissed before the entity check, so it also closes when a repeat reply
			// is ignored.
			NotificationsActivity.dismissProgress(this.notificationsActivity);
			// Taking app.notifyList only while entity is null makes this case run once per load.
			if ((this.notificationsActivity.app != null)
					&& (this.notificationsActivity.entity == null)) {
				// A code of 0 means success, -1 sends the user to the main tab, and anything
				// else shows the errorMsg or a generic failure toast.
				this.notificationsActivity.entity = this.notificationsActivity.app.notifyList;
				// 查询信息成功
				if ((this.notificationsActivity.entity != null)
						&& (this.notificationsActivity.entity.code == 0)) {

					// 有数据
					if ((this.notificationsActivity.entity.group1 != null)
							&& (this.notificationsActivity.entity.group1.count > 0)
							&& (this.notificationsActivity.entity.group1.items != null)
							&& (this.notificationsActivity.entity.group1.items.size() > 0)) {
						// Every server item is stored under this user and tab, the same keys that
						// the top-up query and LoadMoreScrollListener read back.
						if (this.notificationsActivity.dataSource != null) {
							for (NotificationItem item : notificationsActivity.entity.group1.items) {
								notificationsActivity.dataSource.insertNotification(
										notificationsActivity.app.userId,
										notificationsActivity.tabType, item);
							}
						}

						// lastId is the cursor that queryNotifications takes; here it is set from
						// the last server item before the top-up.
						this.notificationsActivity.lastId = ((NotificationItem) this.notificationsActivity.entity.group1.items
								.getLast()).id;

						// The first server item is stored on app as newestNotice.
						this.notificationsActivity.app.newestNotice = ((NotificationItem) this.notificationsActivity.entity.group1.items
								.getFirst());

					} else {
						// With no server rows, a null group or list is replaced by an empty one,
						// so the size read and setNotifications below always get a list.
						if (this.notificationsActivity.entity.group1 == null) {
							this.notificationsActivity.entity.group1 = new NotifGroup();
						}
						if (this.notificationsActivity.entity.group1.items == null) {
							this.notificationsActivity.entity.group1.items = new LinkedList();
						}

					}

					int size = this.notificationsActivity.entity.group1.items
							.size();
					// The list is topped up from the store to 10 rows: 3 server rows ask for 7
					// more, and an empty reply asks for 10 using whatever lastId held before.
					if (size < 10) {
						LinkedList items = notificationsActivity.dataSource
								.queryNotifications(notificationsActivity.app.userId,
										notificationsActivity.tabType,
										notificationsActivity.lastId, 10 - size);
						if (items != null && items.size() > 0) {
							notificationsActivity.entity.group1.items
									.addAll(items);
							items.clear();
						}
					}

					// lastId moves to the tail of the list after the top-up.
					if ((this.notificationsActivity.entity.group1.items != null)
							&& (this.notificationsActivity.entity.group1.items.size() > 0)) {
						this.notificationsActivity.lastId = ((NotificationItem) this.notificationsActivity.entity.group1.items
								.getLast()).id;
					}

					// LoadMoreScrollListener later appends to this same group1 list, which is the
					// one handed to the adapter here.
					this.notificationsActivity.adapter
							.setNotifications(this.notificationsActivity.entity.group1.items);
					this.notificationsActivity.adapter.notifyDataSetChanged();

					// The footer and scroll loading are added when the list holds at least 10 items.
					if (this.notificationsActivity.entity.group1.items.size() > 9) {
						// With 9 or fewer rows, no footer or scroll listener is attached, so
						// scroll paging stays off.
						this.notificationsActivity.listView
								.addFooterView(this.notificationsActivity.footerView);

						this.notificationsActivity.listView
								.setOnScrollListener(this.notificationsActivity.scrollListener);
					}
					// setAdapter comes after addFooterView, the order older ListView versions
					// require for a footer to appear.
					this.notificationsActivity.listView
							.setAdapter(this.notificationsActivity.adapter);

				} else if ((this.notificationsActivity.entity != null)
						&& (this.notificationsActivity.entity.code == -1)) {
					// A code of -1 leaves for the main tab and closes this screen.
					NotificationsActivity.notifyLoggedElsewhere(
							this.notificationsActivity,
							"com.welsatro.pocketschool.patriarch.maintab");
					this.notificationsActivity.close();
				} else if ((this.notificationsActivity.entity != null)
						&& (this.notificationsActivity.entity.errorMsg != null)) {
					// A failed reply that carries a message shows the server's own errorMsg.
					this.notificationsActivity
							.showToast(this.notificationsActivity.entity.errorMsg);
				} else {
					this.notificationsActivity.showToast("加载数据失败！");
				}
			}
			break;
		// These cases are the same flow as above, but use group2.
		case 50003:
		case 50011:
			NotificationsActivity.dismissProgress(this.notificationsActivity);
			if (this.notificationsActivity.entity == null) {
				// The same app.notifyList is read, but group2 is displayed: the reply code alone
				// picks the group, not tabType.
				this.notificationsActivity.entity = this.notificationsActivity.app.notifyList;
				// 查询信息成功
				if ((this.notificationsActivity.entity != null)
						&& (this.notificationsActivity.entity.code == 0)) {

					// 有数据
					if ((this.notificationsActivity.entity.group2 != null)
							&& (this.notificationsActivity.entity.group2.count > 0)
							&& (this.notificationsActivity.entity.group2.items != null)
							&& (this.notificationsActivity.entity.group2.items.size() > 0)) {
						// Rows are stored under the current tabType, which LoadMoreScrollListener
						// reads back and appends to group2 for tabs 2 and 3.
						if (this.notificationsActivity.dataSource != null) {
							for (NotificationItem item : notificationsActivity.entity.group2.items) {
								notificationsActivity.dataSource.insertNotification(
										notificationsActivity.app.userId,
										notificationsActivity.tabType, item);
							}
						}

						this.notificationsActivity.lastId = ((NotificationItem) this.notificationsActivity.entity.group2.items
								.getLast()).id;

						this.notificationsActivity.app.newestNotice = ((NotificationItem) this.notificationsActivity.entity.group2.items
								.getFirst());

					} else {
						if (this.notificationsActivity.entity.group2 == null) {
							this.notificationsActivity.entity.group2 = new NotifGroup();
						}
						if (this.notificationsActivity.entity.group2.items == null) {
							this.notificationsActivity.entity.group2.items = new LinkedList();
						}
					}

					int size = this.notificationsActivity.entity.group2.items
							.size();
					// The top-up works as in the group1 case: for example, 6 server rows ask the
					// store for 4 more.
					if (size < 10) {
						LinkedList items = notificationsActivity.dataSource
								.queryNotifications(notificationsActivity.app.userId,
										notificationsActivity.tabType,
										notificationsActivity.lastId, 10 - size);
						if (items != null && items.size() > 0) {
							notificationsActivity.entity.group2.items
									.addAll(items);
							items.clear();
						}
					}

					if ((this.notificationsActivity.entity.group2.items != null)
							&& (this.notificationsActivity.entity.group2.items.size() > 0)) {
						this.notificationsActivity.lastId = ((NotificationItem) this.notificationsActivity.entity.group2.items
								.getLast()).id;
					}

					this.notificationsActivity.adapter
							.setNotifications(this.notificationsActivity.entity.group2.items);
					this.notificationsActivity.adapter.notifyDataSetChanged();

					// The footer test uses the size after the top-up, so stored rows can enable
					// paging even when the server sent fewer than 10.
					if (this.notificationsActivity.entity.group2.items.size() > 9) {
						this.notificationsActivity.listView
								.addFooterView(this.notificationsActivity.footerView);

						this.notificationsActivity.listView
								.setOnScrollListener(this.notificationsActivity.scrollListener);
					}
					this.notificationsActivity.listView
							.setAdapter(this.notificationsActivity.adapter);

				} else if ((this.notificationsActivity.entity != null)
						&& (this.notificationsActivity.entity.code == -1)) {
					NotificationsActivity.notifyLoggedElsewhere(
							this.notificationsActivity,
							"com.welsatro.pocketschool.patriarch.maintab");
					this.notificationsActivity.close();
				} else if ((this.notificationsActivity.entity != null)
						&& (this.notificationsActivity.entity.errorMsg != null)) {
					this.notificationsActivity
							.showToast(this.notificationsActivity.entity.errorMsg);
				} else {
					this.notificationsActivity.showToast("加载数据失败！");
				}
			}
			break;
		// Same flow, using group4. Here items must be non-null before count is trusted.
		case 50004:
			NotificationsActivity.dismissProgress(this.notificationsActivity);
			if ((this.notificationsActivity.entity == null)
					&& (this.notificationsActivity.app != null)) {
				// The entity check comes before the app check here, but the result is the same:
				// this case runs only once per load.
				this.notificationsActivity.entity = this.notificationsActivity.app.notifyList;
				// 查询信息成功
				if ((this.notificationsActivity.entity != null)
						&& (this.notificationsActivity.entity.code == 0)
						&& (this.notificationsActivity.entity.group4 != null)) {

					// 有数据
					if ((this.notificationsActivity.entity.group4.items != null)
							&& (this.notificationsActivity.entity.group4.count > 0)) {
						// A count above 0 with an empty list skips storing and leaves lastId
						// unchanged.
						if (this.notificationsActivity.entity.group4.items
								.size() > 0) {
							if (this.notificationsActivity.dataSource != null) {
								for (NotificationItem item : notificationsActivity.entity.group4.items) {
									notificationsActivity.dataSource.insertNotification(
											notificationsActivity.app.userId,
											notificationsActivity.tabType,
											item);
								}
							}

							this.notificationsActivity.lastId = ((NotificationItem) this.notificationsActivity.entity.group4.items
									.getLast()).id;
						}
						// peekFirst gives null when the list is empty while count is above 0.
						this.notificationsActivity.app.newestNotice = ((NotificationItem) this.notificationsActivity.entity.group4.items
								.peekFirst());
					} else {
						// This branch is reached when items is null or count is 0; a null list is
						// replaced by an empty one.
						if (this.notificationsActivity.entity.group4 == null) {
							this.notificationsActivity.entity.group4 = new NotifGroup();
						}
						if (this.notificationsActivity.entity.group4.items == null) {
							this.notificationsActivity.entity.group4.items = new LinkedList();
						}
					}

					int size = this.notificationsActivity.entity.group4.items
							.size();
					if (size < 10) {
						LinkedList items = notificationsActivity.dataSource
								.queryNotifications(notificationsActivity.app.userId,
										notificationsActivity.tabType,
										notificationsActivity.lastId, 10 - size);
						if (items != null && items.size() > 0) {
							notificationsActivity.entity.group4.items
									.addAll(items);
							items.clear();
						}
					}

					// count is read after the top-up, so stored rows alone can enable paging: 4
					// server rows plus 6 stored rows give 10, and the footer is added.
					int count = this.notificationsActivity.entity.group4.items
							.size();
					if (count > 0) {
						this.notificationsActivity.lastId = ((NotificationItem) this.notificationsActivity.entity.group4.items
								.getLast()).id;
					}

					if (count > 9) {
						this.notificationsActivity.listView
								.addFooterView(this.notificationsActivity.footerView);

						this.notificationsActivity.listView
								.setOnScrollListener(this.notificationsActivity.scrollListener);
					}

					// Here setNotifications follows the footer step, but addFooterView still comes
					// before setAdapter as in the other cases.
					this.notificationsActivity.adapter
							.setNotifications(this.notificationsActivity.entity.group4.items);
					this.notificationsActivity.adapter.notifyDataSetChanged();

					this.notificationsActivity.listView
							.setAdapter(this.notificationsActivity.adapter);

				} else if ((this.notificationsActivity.entity != null)
						&& (this.notificationsActivity.entity.code == -1)) {
					NotificationsActivity.notifyLoggedElsewhere(
							this.notificationsActivity,
							"com.welsatro.pocketschool.patriarch.maintab");
					this.notificationsActivity.close();
				} else if ((this.notificationsActivity.entity != null)
						&& (this.notificationsActivity.entity.errorMsg != null)) {
					// This toast also covers a code-0 reply whose group4 is null, because the
					// success branch requires group4.
					this.notificationsActivity
							.showToast(this.notificationsActivity.entity.errorMsg);
				} else {
					this.notificationsActivity.showToast("加载数据失败！");
				}
			}
			break;
		case 50016:
			NotificationsActivity.dismissProgress(this.notificationsActivity);
			// This case fills group from app.homeworkDetail instead of entity; the null check on
			// group keeps it to one run per load, and LoadMoreScrollListener's tab 5 branch
			// appends to the same group.entries.
			if ((this.notificationsActivity.app != null)
					&& (this.notificationsActivity.group == null)) {
				this.notificationsActivity.group = this.notificationsActivity.app.homeworkDetail;
				// 查询信息成功
				if ((this.notificationsActivity.group != null)
						&& (this.notificationsActivity.group.code == 0)
						&& (this.notificationsActivity.group.entries != null)) {

					// 有数据
					if ((this.notificationsActivity.group.entries != null)
							&& (this.notificationsActivity.group.count > 0)) {
						if (this.notificationsActivity.group.entries.size() > 0) {
							if (this.notificationsActivity.dataSource != null) {
								// entries is cast to a NotificationItem list for the loop; the
								// method suppresses the unchecked warning this raises.
								for (NotificationItem item : (LinkedList<NotificationItem>) notificationsActivity.group.entries) {
									notificationsActivity.dataSource.insertNotification(
											notificationsActivity.app.userId,
											notificationsActivity.tabType,
											item);
								}
							}

							this.notificationsActivity.lastId = ((NotificationItem) this.notificationsActivity.group.entries
									.getLast()).id;
							// newestNotice is replaced only when entries holds at least one item.
							this.notificationsActivity.app.newestNotice = ((NotificationItem) this.notificationsActivity.group.entries
									.getFirst());
						}
					} else {
						if (this.notificationsActivity.group == null) {
							this.notificationsActivity.group = new Group();
						}
						if (this.notificationsActivity.group.entries == null) {
							this.notificationsActivity.group.entries = new LinkedList();
						}
					}

					// Same top-up to 10 rows, appended straight to group.entries.
					int size = this.notificationsActivity.group.entries.size();
					if (size < 10) {
						LinkedList items = notificationsActivity.dataSource
								.queryNotifications(notificationsActivity.app.userId,
										notificationsActivity.tabType,
										notificationsActivity.lastId, 10 - size);
						if (items != null && items.size() > 0) {
							notificationsActivity.group.entries.addAll(items);
							items.clear();
						}
					}

					// The count is taken after the top-up, as in the group4 case.
					int count = this.notificationsActivity.group.entries.size();
					if (count > 0) {
						this.notificationsActivity.lastId = ((NotificationItem) this.notificationsActivity.group.entries
								.getLast()).id;
					}

					if (count > 9) {
						this.notificationsActivity.listView
								.addFooterView(this.notificationsActivity.footerView);

						this.notificationsActivity.listView
								.setOnScrollListener(this.notificationsActivity.scrollListener);
					}

					this.notificationsActivity.adapter
							.setNotifications(this.notificationsActivity.group.entries);
					this.notificationsActivity.adapter.notifyDataSetChanged();

					this.notificationsActivity.listView
							.setAdapter(this.notificationsActivity.adapter);

				} else if ((this.notificationsActivity.group != null)
						&& (this.notificationsActivity.group.code == -1)) {
					NotificationsActivity.notifyLoggedElsewhere(
							this.notificationsActivity,
							"com.welsatro.pocketschool.patriarch.maintab");
					this.notificationsActivity.close();
				} else if ((this.notificationsActivity.group != null)
						&& (this.notificationsActivity.group.errorMsg != null)) {
					this.notificationsActivity
							.showToast(this.notificationsActivity.group.errorMsg);
				} else {
					this.notificationsActivity.showToast("加载数据失败！");
				}
			}
			break;
		case 6000:
			// Opens the confirm dialog, id 3000, which ConfirmRequestListener and
			// NotificationsDismissDialogListener close.
			this.notificationsActivity.showDialog(3000);
			break;
		case 50022:
			NotificationsActivity.dismissProgress(this.notificationsActivity);
			// ConfirmRequestListener clears actionResult before the request, so null here means no
			// result was stored for it.
			if (this.notificationsActivity.app.actionResult == null) {
				this.notificationsActivity.showToast("请求失败！");
			} else if (this.notificationsActivity.app.actionResult.code == 0) {
				// The id is looked up in the store for the selected item under this user and tab,
				// and only a positive id leads to an update.
				int id = this.notificationsActivity.dataSource.getFid(
						this.notificationsActivity.app.userId,
						this.notificationsActivity.tabType,
						this.notificationsActivity.selectedItem.id);
				if (id > 0) {
					// Setting receiptStatus 2 on the in-memory item redraws the row at once, and
					// markReceived records the change in the store under the same id.
					this.notificationsActivity.selectedItem.receiptStatus = 2;
					this.notificationsActivity.adapter.notifyDataSetChanged();
					this.notificationsActivity.dataSource.markReceived(
							this.notificationsActivity.app.userId,
							this.notificationsActivity.tabType, id);
				}
				// The success toast shows for every code 0, even when no stored row matched.
				this.notificationsActivity.showToast("回执成功！");
			} else if (this.notificationsActivity.app.actionResult.code == -1) {
				NotificationsActivity.notifyLoggedElsewhere(
						this.notificationsActivity,
						"com.welsatro.pocketschool.patriarch.maintab");
				this.notificationsActivity.close();
			} else {
				// Any code other than 0 or -1 shows the server's errorMsg.
				this.notificationsActivity
						.showToast(this.notificationsActivity.app.actionResult.errorMsg);
			}
			break;
		}

	}
}
