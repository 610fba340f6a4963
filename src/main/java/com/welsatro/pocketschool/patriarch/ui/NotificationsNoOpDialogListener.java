/*
 * Dialog button handler whose click does nothing, so the button only closes the dialog by the
 * platform's default behaviour.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

final class NotificationsNoOpDialogListener implements DialogInterface.OnClickListener {

	final NotificationsActivity notificationsActivity;

	NotificationsNoOpDialogListener(NotificationsActivity activity) {
		this.notificationsActivity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

}
