/*
 * Click handler for the notifications screen's top bar. The back button closes the screen, the
 * right button opens the clear dialog, and other views are ignored.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.view.View;

final class TopBarClickListener implements View.OnClickListener {

	final NotificationsActivity notificationsActivity;

	TopBarClickListener(NotificationsActivity activity) {
		this.notificationsActivity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			this.notificationsActivity.close();
			break;
		case R.id.top_right_btn:
			this.notificationsActivity.showClearDialog();
			break;
		}
	}

}
