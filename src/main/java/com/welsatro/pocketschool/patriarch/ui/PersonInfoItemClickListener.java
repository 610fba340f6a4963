/*
 * Opens an edit screen for the tapped row of the personal info list and waits for its result. Row
 * 0 opens the profile editor, row 1 the password change, and row 2 phone binding; other positions
 * do nothing.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class PersonInfoItemClickListener implements
		AdapterView.OnItemClickListener {

	final PersonInfoListActivity personInfoActivity;

	PersonInfoItemClickListener(PersonInfoListActivity activity) {
		this.personInfoActivity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		switch (position) {

		case 0:
			intent.setClass(this.personInfoActivity,
					ModifyPersonInfoActivity.class);
			// Each screen gets its own request code, 40000, 40001 or 40002, so the returning
			// result can be told apart.
			this.personInfoActivity.startActivityForResult(intent, 40000);
			break;
		case 1:
			intent.setClass(this.personInfoActivity,
					ModifyPasswordActivity.class);
			this.personInfoActivity.startActivityForResult(intent, 40001);
			break;
		case 2:
			intent.setClass(this.personInfoActivity,
					PhoneBindingActivity.class);
			// The phone binding screen alone receives an extra, req_type set to 1.
			intent.putExtra("req_type", 1);
			this.personInfoActivity.startActivityForResult(intent, 40002);
			break;
		}
	}
}
