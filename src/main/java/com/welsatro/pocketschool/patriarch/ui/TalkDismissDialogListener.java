/*
 * Closes dialog 4002 and removes it, so it is built anew the next time showDialog(4002) runs, as
 * TalkMessageHandler does on 3001.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

final class TalkDismissDialogListener implements DialogInterface.OnClickListener {

	final ClassTeacherTalkActivity activity;

	TalkDismissDialogListener(ClassTeacherTalkActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog(4002);
		activity.removeDialog(4002);
	}
}
