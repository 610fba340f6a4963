/*
 * Switches the contacts screen between the teacher tab (currentTab 1) and the parent tab
 * (currentTab 2). It recolours both buttons and sets the matching adapter; a click on the tab
 * already shown does nothing.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.view.View;

final class ContactorsTabClickListener implements View.OnClickListener {

	final ContactorsActivity activity;

	ContactorsTabClickListener(ContactorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.contactors_teachers_btn:
			if (activity.currentTab != 1) {
				activity.currentTab = 1;
				activity.teachersButton
						.setBackgroundResource(R.color.contact_blue);
				activity.parentsButton
						.setBackgroundResource(R.color.contact_gray);
				// 刷新教师列表
				activity.listView.setAdapter(activity.teacherAdapter);
			}
			break;
		case R.id.contactors_patriaches_btn:
			if (activity.currentTab != 2) {
				activity.currentTab = 2;
				activity.teachersButton
						.setBackgroundResource(R.color.contact_gray);
				activity.parentsButton
						.setBackgroundResource(R.color.contact_blue);
				activity.listView.setAdapter(activity.parentAdapter);
				// Parent contacts are requested only while parentContacts is still null, that is,
				// on the first switch. Later switches show the adapter's existing data without a
				// new request.
				if (activity.app.parentContacts == null) {
					ContactorsActivity.showProgressTip(activity, "请求数据！");
					activity.service.setNotifyOptionRequest(
							activity.app.schoolCode,
							2, activity.app.sessionToken);
					ContactorsActivity.requestPatriarchContactors(activity);
				}
			}
			break;
		default:
			break;
		}
	}
}
