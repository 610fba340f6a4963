/*
 * Click handler on the personal info list screen that calls the activity's releaseAndFinish for
 * every click.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.view.View;

final class PersonInfoClickListener implements View.OnClickListener {

	final PersonInfoListActivity personInfoActivity;

	PersonInfoClickListener(PersonInfoListActivity activity) {
		this.personInfoActivity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.personInfoActivity.releaseAndFinish();
	}
}
