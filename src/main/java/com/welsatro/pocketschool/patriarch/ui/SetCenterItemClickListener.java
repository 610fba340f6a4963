/*
 * Routes taps on the settings list by position. 0 opens PersonInfoListActivity with request code
 * 40002, 1 opens AboutActivity with 40001, and 2 shows the exit dialog; other positions do
 * nothing. The distinct request codes let the result callback tell the two screens apart.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class SetCenterItemClickListener implements AdapterView.OnItemClickListener {

	final SetCenterActivity activity;

	SetCenterItemClickListener(SetCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		switch (position) {
		case 0:
			intent.setClass(activity, PersonInfoListActivity.class);
			activity.startActivityForResult(intent, 40002);
			break;
		case 1:
			intent.setClass(activity, AboutActivity.class);
			activity.startActivityForResult(intent, 40001);
			break;
		case 2:
			activity.showDialog(activity.exitDialogId);
			break;
		default:
			break;
		}

	}

}
