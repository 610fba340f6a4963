package com.welsatro.pocketschool.patriarch.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import stubs.phone.Phone;

/** Job 15: the 设置 tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Tab 2 is 设置; waits until its activity is the current tab.
	 */
	static SetCenterActivity openSettings(Phone phone) {
		AppPhone.awaitTabs(phone);
		phone.click(((MainTabActivity) phone.top()).getTabHost().getTabWidget().getChildTabViewAt(2));
		assertTrue(phone.waitFor(() -> phone.currentTabActivity() instanceof SetCenterActivity, 10000));
		return (SetCenterActivity) phone.currentTabActivity();
	}

	/** The app's process ends: its services stop, its threads end (as a new Phone ends an earlier one's), and the
	 * next process starts with MyApplication's fields as declared; returns the phone that runs the next one. */
	private static Phone endProcess(Phone phone) throws Exception {
		// Copied first, because stopping a service changes the map being iterated.
		for (Service service : new ArrayList<>(phone.services().values())) {
			phone.app.stopService(new Intent(phone.app, service.getClass()));
		}
		assertTrue(phone.waitFor(() -> phone.services().isEmpty(), 10000));
		Phone next = new Phone();
		MyApplication fresh = new MyApplication();
		// Only non-static, non-final fields are reset; static fields keep their values.
		for (Field field : MyApplication.class.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
				field.setAccessible(true);
				field.set(next.app, field.get(fresh));
			}
		}
		return next;
	}

	@Test
	public void soundSwitchIsSavedAndReadBackVersionShownLogoutToLogin() throws Exception {
		Phone phone = AppPhone.loggedIn();
		MyApplication app = (MyApplication) phone.app;
		SetCenterActivity settings = openSettings(phone);
		assertTrue(phone.texts().containsAll(List.of("提示音", "打开", "关于掌校通", "1.0")));
		// Turns the sound off; the saved value must survive a new process.
		phone.click(settings.soundCheckBox);
		assertTrue(phone.texts().contains("关闭"));
		phone.back(); // the app goes to the background, its UpdateService keeps running

		// the next start (a new process): the saved account logs in by itself, the switch reads "off"
		Phone second = endProcess(phone);
		second.launch();
		settings = openSettings(second);
		assertFalse(settings.soundCheckBox.isChecked());
		assertTrue(second.texts().contains("关闭"));
		second.click(settings.soundCheckBox);
		second.back();

		// switched on; the process ends and the system restarts the sticky UpdateService alone
		Phone third = endProcess(second);
		// The reset leaves soundEnabled false, so the true seen next can only come from the saved
		// setting.
		assertFalse(app.soundEnabled);
		// Started alone by its action, as a system restart would. It must log in with the saved
		// account and load the switch.
		third.app.startService(new Intent("com.welsatro.pocketschool.patriarch.updateservice.start")
				.setPackage(third.app.getPackageName()));
		assertTrue(third.waitFor(() -> AppPhone.PARENT.equals(app.schoolCode), 20000));
		assertTrue(app.soundEnabled);

		third.launch();
		openSettings(third);
		assertTrue(third.texts().contains("打开"));
		// Row 2 of the settings list is logout.
		third.clickItem((ListView) third.view(R.id.set_lv), 2); // 退出登录
		assertTrue(third.texts().contains("你确定要退出掌校通吗？"));
		third.click(third.view(android.R.id.button1));
		assertTrue(third.waitFor(() -> third.top() instanceof LoginActivity
				&& ((LoginActivity) third.top()).loginLayout.isShown(), 20000));
	}
}
