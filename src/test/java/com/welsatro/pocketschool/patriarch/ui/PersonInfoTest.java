/*
 * Opens 设置 → 个人中心 and checks its two rows against SchoolServer. The info row must show the
 * logged-in user's data. The password row must change the password on the server so that only the
 * new one logs in, and the screen refuses empty, mismatched and wrong-old inputs without leaving.
 * openRow and modify carry the taps shared by the tests.
 */
package com.welsatro.pocketschool.patriarch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.phone.Phone;

/** Job 17: the 个人中心 rows: person info and the password change. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest {

	/** 设置 → 个人中心 → the row at this position. */
	private static void openRow(Phone phone, int position) {
		SettingsTest.openSettings(phone);
		// Row 0 of the settings list is 个人中心, whose own list holds the info and password rows.
		phone.clickItem((ListView) phone.view(R.id.set_lv), 0);
		assertTrue(phone.waitFor(() -> phone.top() instanceof PersonInfoListActivity, 10000));
		phone.clickItem((ListView) phone.view(R.id.publiclist_listcontent_lv), position);
	}

	/** Fills the three password fields and taps 修改密码. */
	private static void modify(Phone phone, String old, String newOne, String again) {
		phone.type((EditText) phone.view(R.id.modifypassword_oldpwd_et), old);
		phone.type((EditText) phone.view(R.id.modifypassword_newpwd_et), newOne);
		phone.type((EditText) phone.view(R.id.modifypassword_confirmpwd_et), again);
		phone.click(phone.view(R.id.modifypassword_modifypwd_btn));
	}

	@Test
	public void personInfoShowsTheLoggedInUserFromTheServer() {
		Phone phone = AppPhone.loggedIn();
		openRow(phone, 0); // 个人信息
		assertTrue(phone.waitFor(() -> phone.top() instanceof ModifyPersonInfoActivity, 10000));
		assertTrue(phone.texts().containsAll(List.of("张小明", "男", "实验小学", "三年级", "三年级(2)班", "北京路1号",
				"13800000001")));
	}

	@Test
	public void passwordChangedOnServerThenOnlyTheNewOneLogsIn() {
		// Uses a separate account, so changing its password leaves the shared AppPhone.PARENT
		// login of other tests untouched on the same server.
		String account = "13800000002"; // this job's own account
		Phone phone = AppPhone.start();
		AppPhone.login(phone, AppPhone.SCHOOL, account, "123456");
		openRow(phone, 1); // 修改密码
		assertTrue(phone.waitFor(() -> phone.top() instanceof ModifyPasswordActivity, 10000));
		modify(phone, "123456", "654321", "654321");
		// Success returns the app to the login screen and shows the server's message as a toast.
		assertTrue(phone.waitFor(() -> phone.top() instanceof LoginActivity
				&& ((LoginActivity) phone.top()).loginLayout.isShown(), 20000));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		// reqAuthorization now finds a different password and answers Code 2 with this message,
		// keeping the app on the login screen.
		AppPhone.login(phone, AppPhone.SCHOOL, account, "123456");
		assertTrue(phone.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertTrue(phone.top() instanceof LoginActivity);
		AppPhone.login(phone, AppPhone.SCHOOL, account, "654321");
		AppPhone.awaitTabs(phone);
	}

	@Test
	public void passwordScreenChecksEmptyDifferingAndWrongOldPasswords() {
		Phone phone = AppPhone.loggedIn();
		openRow(phone, 1);
		assertTrue(phone.waitFor(() -> phone.top() instanceof ModifyPasswordActivity, 10000));
		phone.click(phone.view(R.id.modifypassword_modifypwd_btn));
		assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
		modify(phone, "123456", "654321", "");
		assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
		// the old one wrong too: whatever the screen lets through, the server keeps this shared account's password
		modify(phone, "111111", "654321", "654322");
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		modify(phone, "111111", "654321", "654321");
		assertEquals("当前密码输入有误", ShadowToast.getTextOfLatestToast());
		// After running the queue briefly, the screen must still be up: a refused change does not
		// close it.
		phone.run(300);
		assertTrue(phone.top() instanceof ModifyPasswordActivity);
	}
}
