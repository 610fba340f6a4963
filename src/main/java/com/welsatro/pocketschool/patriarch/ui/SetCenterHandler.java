/*
 * Handler for the settings screen that finishes it through releaseAndFinish when a message with
 * what 40000 arrives, and ignores every other message.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.os.Handler;
import android.os.Message;

final class SetCenterHandler extends Handler {

	final SetCenterActivity setCenterActivity;

	SetCenterHandler(SetCenterActivity activity) {
		this.setCenterActivity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		default:
			break;
		case 40000:
			this.setCenterActivity.releaseAndFinish();
			break;
		}
	}
}
