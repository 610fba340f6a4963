package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

/**
 * A listener whose click does nothing; it only lets the dialog close.
 */
final class NoOpDialogListener2 implements DialogInterface.OnClickListener {

	final NotificationsActivity notificationsActivity;

	NoOpDialogListener2(NotificationsActivity paramNotificationsActivity) {
		this.notificationsActivity = paramNotificationsActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

}
