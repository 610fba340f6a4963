/*
 * Closes confirm dialog 3000 from its other button without sending a request, and removes it so
 * the next showDialog(3000) rebuilds it.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

final class NotificationsDismissDialogListener implements DialogInterface.OnClickListener {
	final NotificationsActivity notificationsActivity;

	NotificationsDismissDialogListener(NotificationsActivity activity) {
		this.notificationsActivity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.notificationsActivity.dismissDialog(3000);
		this.notificationsActivity.removeDialog(3000);
	}

}
