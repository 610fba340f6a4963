/*
 * Handles replies for the class list (50025) and the student list (50044) on the UI thread. Both
 * feed the same adapter through setCurriculums and follow one outcome scheme; 40000 closes the
 * activity.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.os.Handler;
import android.os.Message;

final class GuanZhuMessageHandler extends Handler {

	final GuanZhuActivity activity;

	GuanZhuMessageHandler(GuanZhuActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 50025:
			GuanZhuActivity.dismissProgress(activity);
			if (activity.app != null && activity.app.classList != null) {
				// Outcomes: code 0 with items fills the adapter, and code 0 with no items toasts
				// an error. Code -1 notifies the maintab receiver and closes the activity only
				// when type is 1. Any other code toasts the server's errorMsg, and a null list
				// toasts a failure.
				if (activity.app.classList.code == 0) {
					if (activity.app.classList.items != null
							&& activity.app.classList.items.size() > 0) {
						activity.adapter.setCurriculums(activity.app.classList.items);
					} else {
						activity.showToast("请求数据错误！");
					}
				} else if (activity.app.classList.code == -1) {
					GuanZhuActivity.notifyReceiver(activity, "com.welsatro.pocketschool.patriarch.maintab");
					if (activity.type == 1) {
						activity.close();
					}
				} else {
					activity.showToast(activity.app.classList.errorMsg);
				}
			} else {
				activity.showToast("请求数据失败！");
			}
			break;
		case 50044:
			GuanZhuActivity.dismissProgress(activity);
			// Same scheme as 50025, applied to studentList.
			if (activity.app != null && activity.app.studentList != null) {
				if (activity.app.studentList.code == 0) {
					if (activity.app.studentList.items != null
							&& activity.app.studentList.items.size() > 0) {
						activity.adapter
								.setCurriculums(activity.app.studentList.items);
					} else {
						activity.showToast("请求数据错误！");
					}
				} else if (activity.app.studentList.code == -1) {
					GuanZhuActivity.notifyReceiver(activity, "com.welsatro.pocketschool.patriarch.maintab");
					if (activity.type == 1) {
						activity.close();
					}
				} else {
					activity.showToast(activity.app.studentList.errorMsg);
				}
			} else {
				activity.showToast("请求数据失败！");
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
