package com.welsatro.pocketschool.patriarch.ui;

import android.os.Handler;
import android.os.Message;

final class ContactorsMessageHandler extends Handler {

	final ContactorsActivity activity;

	ContactorsMessageHandler(ContactorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {

		case 50023:
			ContactorsActivity.dismissProgress(activity);
			if (activity.app != null && activity.app.loginResult != null
					&& activity.app.loginResult.items != null
					&& activity.app.loginResult.items.size() > 0
					&& activity.app.loginResult.items.getFirst() != null
					&& activity.app.loginResult.items.getFirst().items != null) {
				activity.teacherAdapter.setContactors(activity.app.loginResult.items
						.getFirst().items);
				activity.teacherAdapter.notifyDataSetInvalidated();
				activity.listView.setAdapter(activity.teacherAdapter);
			}
			break;
		case 50028:
			if (activity.app != null && activity.app.loginResult != null
					&& activity.app.loginResult.items != null
					&& activity.app.loginResult.items.size() > 0
					&& activity.app.loginResult.items.getFirst() != null
					&& activity.app.loginResult.items.getFirst().items != null) {
				activity.teacherAdapter.setContactors(activity.app.loginResult.items
						.getFirst().items);
				activity.teacherAdapter.notifyDataSetInvalidated();
			}
			break;
		case 50024:
			ContactorsActivity.dismissProgress(activity);
			if (activity.app != null && activity.app.bindResult != null
					&& activity.app.bindResult.items != null
					&& activity.app.bindResult.items.size() > 0
					&& activity.app.bindResult.items.getFirst() != null
					&& activity.app.bindResult.items.getFirst().items != null) {
				activity.parentAdapter.setContactors(activity.app.bindResult.items
						.getFirst().items);
				activity.parentAdapter.notifyDataSetInvalidated();
				activity.listView.setAdapter(activity.parentAdapter);
			}
			break;
		case 50029:
			if (activity.app != null && activity.app.bindResult != null
					&& activity.app.bindResult.items != null
					&& activity.app.bindResult.items.size() > 0
					&& activity.app.bindResult.items.getFirst() != null
					&& activity.app.bindResult.items.getFirst().items != null) {
				activity.parentAdapter.setContactors(activity.app.bindResult.items
						.getFirst().items);
				activity.parentAdapter.notifyDataSetInvalidated();
			}
			break;
		case 40000:
			activity.close();
			break;
		default:
			break;
		}
	}

}
