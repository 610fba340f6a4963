/*
 * Handles the confirm button of dialog 3000. It closes the dialog, and when an item is selected on
 * tab 2 or 4 it shows progress, clears the previous action result, hands the user id, item id, a
 * tab-derived type and the session token to requestService, and then sends the request.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.DialogInterface;

final class ConfirmRequestListener implements DialogInterface.OnClickListener {
	final NotificationsActivity notificationsActivity;

	ConfirmRequestListener(NotificationsActivity activity) {
		this.notificationsActivity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// removeDialog after dismissDialog drops the managed dialog, so the next showDialog(3000)
		// builds it afresh.
		this.notificationsActivity.dismissDialog(3000);
		this.notificationsActivity.removeDialog(3000);

		if (this.notificationsActivity.selectedItem != null) {
			this.notificationsActivity.showProgress("请求数据！");
			// NotificationsHandler's 50022 case treats a null actionResult as a failed request, so
			// it is cleared here.
			this.notificationsActivity.app.actionResult = null;
			
			// only tab types 2 and 4 send a receipt request
			int type = 0;
			// Tab 2 maps to type 1 and tab 4 maps to type 2.
			if(notificationsActivity.tabType == 2) {
				type = 1;
			} else if(notificationsActivity.tabType == 4) {
				type = 2;
			} else {
				return;
			}
			
			
			notificationsActivity.requestService.setNotifyQueryRequest(notificationsActivity.app.userId,notificationsActivity.selectedItem.id,type,notificationsActivity.app.sessionToken);
			
			// The service sends the receipt (50022); its reply updates the row.
			NotificationsActivity.sendReceiptRequest(this.notificationsActivity);
		}
	}
}
