/*
 * Routes clicks on the phone binding screen's four buttons by view id. Send submits the phone
 * number, next submits the code, modify-password submits the password, and pre finishes the
 * screen; other views are ignored.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.view.View;

final class PhoneBindingClickListener implements View.OnClickListener {

	final PhoneBindingActivity phoneBindingActivity;

	PhoneBindingClickListener(PhoneBindingActivity activity) {
		this.phoneBindingActivity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.phone_binding_send_btn:
			this.phoneBindingActivity.submitPhone();
			break;
		case R.id.phone_binding_pre_btn:
			this.phoneBindingActivity.releaseAndFinish();
			break;
		case R.id.phone_binding_next_btn:
			this.phoneBindingActivity.submitCode();
			break;
		case R.id.phone_binding_modify_password_btn:
			this.phoneBindingActivity.submitPassword();
			break;
		}

	}
}
