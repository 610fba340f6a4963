/*
 * Robolectric tests of the app start and login on a simulated phone: the form appears with the
 * main service running, a correct login opens three tabs and stores the account, and empty or
 * wrong passwords keep the form. Toasts are read through ShadowToast.
 */
package com.welsatro.pocketschool.patriarch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import com.welsatro.pocketschool.patriarch.database.AccountDatabase;
import com.welsatro.pocketschool.patriarch.model.Account;
import com.welsatro.pocketschool.patriarch.service.PocketSchoolPatriarchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedList;

import stubs.phone.Phone;

/** Jobs 1 and 2: the start, and logging in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void startShowsLoginFormWithServiceRunning() {
		Phone phone = AppPhone.start();
		// The service must already be running while the form is shown.
		assertTrue(phone.services().containsKey(PocketSchoolPatriarchService.class.getName()));
		assertTrue(phone.texts().contains("登录"));
	}

	@Test
	public void loginOpensThreeTabsAndSavesAccount() {
		Phone phone = AppPhone.loggedIn();
		MyApplication app = (MyApplication) phone.app;
		// After login the application's schoolCode field is expected to hold the parent account.
		assertEquals(AppPhone.PARENT, app.schoolCode);
		TabHost tabs = ((MainTabActivity) phone.top()).getTabHost();
		assertEquals(3, tabs.getTabWidget().getTabCount());
		AccountDatabase db = new AccountDatabase(phone.app);
		LinkedList<?> saved = db.loadAccounts();
		db.release();
		// The newest stored account is read as the first entry of the loaded list.
		assertEquals(AppPhone.SCHOOL, ((Account) saved.getFirst()).school);
	}

	@Test
	public void wrongPasswordAndEmptyFieldsStayOnForm() {
		Phone phone = AppPhone.start();
		// An empty password is rejected without a server round trip, so a short 300 ms run is
		// enough.
		AppPhone.login(phone, AppPhone.SCHOOL, AppPhone.PARENT, "");
		phone.run(300);
		assertTrue(phone.top() instanceof LoginActivity);
		// The toast is captured now, because the next login replaces it and the check happens only
		// at the end.
		String emptyMessage = ShadowToast.getTextOfLatestToast();
		AppPhone.login(phone, AppPhone.SCHOOL, AppPhone.PARENT, "bad");
		assertTrue(phone.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertTrue(phone.top() instanceof LoginActivity);
		assertTrue(emptyMessage, emptyMessage.contains("密码"));
	}
}
