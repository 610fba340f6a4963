/*
 * On click, broadcasts the maintab action through the activity's broadcastTo and does nothing else
 * itself.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

final class SetCenterRestartListener implements DialogInterface.OnClickListener {

	final SetCenterActivity activity;

	SetCenterRestartListener(SetCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.broadcastTo("com.welsatro.pocketschool.patriarch.maintab");
	}

}
