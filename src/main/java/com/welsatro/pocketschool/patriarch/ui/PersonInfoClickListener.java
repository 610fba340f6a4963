package com.welsatro.pocketschool.patriarch.ui;

import android.view.View;

/**
 * Any click finishes the person-info screen.
 */
final class PersonInfoClickListener implements View.OnClickListener {

	final PersonInfoListActivity personInfoActivity;

	PersonInfoClickListener(PersonInfoListActivity paramPersonInfoListActivity) {
		this.personInfoActivity = paramPersonInfoListActivity;
	}

	@Override
	public final void onClick(View paramView) {
		this.personInfoActivity.releaseAndFinish();
	}
}
