/*
 * Keeps the sound switch label in step with its state. Only when the new state differs from
 * app.soundEnabled does it store the state in memory and in the saved login settings as ringing.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.widget.CompoundButton;

import com.welsatro.pocketschool.patriarch.util.SettingsPrefs;

final class SetCenterSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final SetCenterActivity activity;

	SetCenterSwitchListener(SetCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
		if (checked) {
			activity.soundCheckBox.setText("打开");
		} else {
			activity.soundCheckBox.setText("关闭");
		}
		if (checked != activity.app.soundEnabled) {
			activity.app.soundEnabled = checked;
			if (activity.utils == null) {
				activity.utils = new SettingsPrefs();
			}
			// The settings are reread before ringing is set, so the other saved fields are written
			// back as they were.
			activity.settingsData = activity.utils.getLoginInfo(activity);
			activity.settingsData.ringing = checked;
			activity.utils.saveLoginInfo(activity, activity.settingsData);
		}
	}

}
