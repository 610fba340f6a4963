/*
 * Handles service replies for the phone binding screen, and every handled code first stops the
 * progress indicator. Codes 50009 and 50032 read app.actionResult, and 50030 reads
 * app.bindingCode. A null result shows a failure toast, a code of 0 is success, and any other code
 * shows the server's errorMsg.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.os.Handler;
import android.os.Message;

final class PhoneBindingHandler extends Handler {

	final PhoneBindingActivity phoneBindingActivity;

	PhoneBindingHandler(PhoneBindingActivity activity) {
		this.phoneBindingActivity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 50009:
			this.phoneBindingActivity.stopProgress();
			if (this.phoneBindingActivity.app.actionResult == null) {
				this.phoneBindingActivity.showToast("请求失败");
			} else if (this.phoneBindingActivity.app.actionResult.code == 0) {
				// On success the server's errorMsg text is still what the toast shows.
				this.phoneBindingActivity.showToast(this.phoneBindingActivity.app.actionResult.errorMsg);
				// Result 20 is set before finishing, so the starting activity receives it.
				this.phoneBindingActivity.setResult(20);
				this.phoneBindingActivity.releaseAndFinish();
			} else {
				this.phoneBindingActivity.showToast(this.phoneBindingActivity.app.actionResult.errorMsg);
			}
			break;
		case 50030:
			this.phoneBindingActivity.stopProgress();
			if (this.phoneBindingActivity.app.bindingCode == null) {
				this.phoneBindingActivity.showToast("请求数据失败！");
			} else {
				if (this.phoneBindingActivity.app.bindingCode.code == 0) {
					this.phoneBindingActivity.showToast("获取验证码成功");
				} else {
					this.phoneBindingActivity.showToast(this.phoneBindingActivity.app.bindingCode.errorMsg);
				}
			}
			break;
		case 50032:
			this.phoneBindingActivity.stopProgress();
			if (this.phoneBindingActivity.app.actionResult == null) {
				this.phoneBindingActivity.showToast("请求失败!");
			} else if (this.phoneBindingActivity.app.actionResult.code == 0) {
				// On success reqType decides the outcome: 1 finishes with result 20, 0 moves to
				// step two, and any other value changes nothing.
				if (this.phoneBindingActivity.reqType == 1) {
					this.phoneBindingActivity.showToast("请求解绑成功!");
					this.phoneBindingActivity.setResult(20);
					this.phoneBindingActivity.releaseAndFinish();
				} else if (this.phoneBindingActivity.reqType == 0) {
					// sendCount is set to 1 as step two begins.
					this.phoneBindingActivity.sendCount = 1;
					// 8 is View.GONE and 0 is View.VISIBLE, so step one's layout is swapped for
					// step two's.
					this.phoneBindingActivity.stepOneLayout.setVisibility(8);
					this.phoneBindingActivity.stepTwoLayout.setVisibility(0);
					this.phoneBindingActivity.showToast("请求绑定成功!");
				}
			} else {
				this.phoneBindingActivity.showToast(this.phoneBindingActivity.app.actionResult.errorMsg);
			}
			break;
		}

	}
}
