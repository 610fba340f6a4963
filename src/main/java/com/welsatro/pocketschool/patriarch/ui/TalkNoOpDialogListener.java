package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

/**
 * Does nothing; the AlertDialog closes itself when a button is clicked.
 */
final class TalkNoOpDialogListener implements DialogInterface.OnClickListener {

	final ClassTeacherTalkActivity activity;

	TalkNoOpDialogListener(ClassTeacherTalkActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
