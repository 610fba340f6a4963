package com.welsatro.pocketschool.patriarch.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import stubs.phone.Phone;

/** The app on the phone stand-in, up to the login form or logged in, as a user gets there. */
final class AppPhone {

	static final String SCHOOL = "sx001";
	static final String PARENT = "13800000001";
	static final String PASSWORD = "123456";

	private AppPhone() {
	}

	/** Taps the icon: with nobody logged in the login form shows. */
	static Phone start() {
		Phone phone = new Phone();
		phone.launch();
		// Both conditions must hold: LoginActivity on top and its form on show. If the form does
		// not show within 30 s, the assert fails.
		assertTrue("login form", phone.waitFor(() -> phone.top() instanceof LoginActivity
				&& ((LoginActivity) phone.top()).loginLayout.isShown(), 30000));
		return phone;
	}

	/** Fills the login form and taps 登录. */
	static void login(Phone phone, String school, String account, String password) {
		// The cast assumes the login form is on top, as it is after start() or logout().
		LoginActivity login = (LoginActivity) phone.top();
		phone.type(login.schoolEdit, school);
		phone.type(login.accountEdit, account);
		phone.type(login.passwordEdit, password);
		phone.click(login.findViewById(R.id.login_login_btn));
	}

	/** Waits for the main tab screen with its home tab. */
	static MainTabActivity awaitTabs(Phone phone) {
		assertTrue("main tabs", phone.waitFor(() -> phone.top() instanceof MainTabActivity
				&& phone.currentTabActivity() instanceof MainActivity, 30000));
		return (MainTabActivity) phone.top();
	}

	/** 设置 tab → 退出登录 → 确定: the login form shows. */
	static void logout(Phone phone) {
		// Tab 2 is 设置, row 2 of its list is 退出登录, and button1 is the dialog's positive button 确定.
		phone.click(((MainTabActivity) phone.top()).getTabWidget().getChildTabViewAt(2));
		phone.clickItem((ListView) phone.view(R.id.set_lv), 2);
		phone.click(phone.view(android.R.id.button1));
		assertTrue("login form", phone.waitFor(() -> phone.top() instanceof LoginActivity
				&& ((LoginActivity) phone.top()).loginLayout.isShown(), 30000));
	}

	/** The home screen's row on show with this title (a category or a contact), else null. */
	static View homeRow(Phone phone, String title) {
		MainActivity home = (MainActivity) phone.currentTabActivity();
		// The tab or its container can still be null while the home screen builds, so a missing
		// row yields null, not an exception.
		for (int i = 0; home != null && home.scrollContainer != null && i < home.scrollContainer.getChildCount(); i++) {
			View row = home.scrollContainer.getChildAt(i);
			if (row.isShown() && title.equals(text(row, R.id.notification_item_messagetype_tv))) {
				return row;
			}
		}
		return null;
	}

	/** The text a row shows in this view ("" when the view is not on show). */
	static String text(View row, int id) {
		TextView view = row.findViewById(id);
		// A hidden view reads as "", so callers count an absent badge as zero.
		return view.isShown() ? view.getText().toString() : "";
	}

	/** Started and logged in as the seed parent. */
	static Phone loggedIn() {
		Phone phone = start();
		login(phone, SCHOOL, PARENT, PASSWORD);
		awaitTabs(phone);
		return phone;
	}
}
