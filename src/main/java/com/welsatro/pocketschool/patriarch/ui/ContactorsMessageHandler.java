/*
 * Applies loaded contact lists to ContactorsActivity on the UI thread. Teacher messages (50023,
 * 50028) and parent messages (50024, 50029) take the first group of teacherContacts or
 * parentContacts and hand its items to the matching adapter. 50023 and 50024 also dismiss the
 * progress tip and put that adapter on the list, while 50028 and 50029 only refresh the adapter's
 * data. Message 40000 closes the activity.
 */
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
			// Each link from app down to the first group's items is checked, so an empty or
			// partial reply leaves the adapter's previous contacts in place. Only the first group
			// is ever shown.
			if (activity.app != null && activity.app.teacherContacts != null
					&& activity.app.teacherContacts.items != null
					&& activity.app.teacherContacts.items.size() > 0
					&& activity.app.teacherContacts.items.getFirst() != null
					&& activity.app.teacherContacts.items.getFirst().items != null) {
				activity.teacherAdapter.setContactors(activity.app.teacherContacts.items
						.getFirst().items);
				activity.teacherAdapter.notifyDataSetInvalidated();
				activity.listView.setAdapter(activity.teacherAdapter);
			}
			break;
		// Unlike 50023, the list's adapter is not replaced here, so whichever tab is showing stays
		// showing.
		case 50028:
			if (activity.app != null && activity.app.teacherContacts != null
					&& activity.app.teacherContacts.items != null
					&& activity.app.teacherContacts.items.size() > 0
					&& activity.app.teacherContacts.items.getFirst() != null
					&& activity.app.teacherContacts.items.getFirst().items != null) {
				activity.teacherAdapter.setContactors(activity.app.teacherContacts.items
						.getFirst().items);
				activity.teacherAdapter.notifyDataSetInvalidated();
			}
			break;
		case 50024:
			ContactorsActivity.dismissProgress(activity);
			if (activity.app != null && activity.app.parentContacts != null
					&& activity.app.parentContacts.items != null
					&& activity.app.parentContacts.items.size() > 0
					&& activity.app.parentContacts.items.getFirst() != null
					&& activity.app.parentContacts.items.getFirst().items != null) {
				activity.parentAdapter.setContactors(activity.app.parentContacts.items
						.getFirst().items);
				activity.parentAdapter.notifyDataSetInvalidated();
				activity.listView.setAdapter(activity.parentAdapter);
			}
			break;
		case 50029:
			if (activity.app != null && activity.app.parentContacts != null
					&& activity.app.parentContacts.items != null
					&& activity.app.parentContacts.items.size() > 0
					&& activity.app.parentContacts.items.getFirst() != null
					&& activity.app.parentContacts.items.getFirst().items != null) {
				activity.parentAdapter.setContactors(activity.app.parentContacts.items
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
