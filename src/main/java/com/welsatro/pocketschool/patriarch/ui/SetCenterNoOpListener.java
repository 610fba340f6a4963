/*
 * Dialog click listener with an empty body, for a button that takes no action beyond what the
 * dialog does itself.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

final class SetCenterNoOpListener implements DialogInterface.OnClickListener {

	final SetCenterActivity activity;

	SetCenterNoOpListener(SetCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

}
