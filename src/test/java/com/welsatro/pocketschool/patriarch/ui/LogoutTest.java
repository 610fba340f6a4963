/*
 * Robolectric tests of leaving a session: logout from the settings tab, the back key on a tab, and
 * a second login from elsewhere. A separate WebServiceApi client plays another phone on the same
 * stub server; parentOnline uses it as a teacher to read the class roster and report whether the
 * server sees the parent online. Services are checked through phone.services to tell which ones
 * stop in each case.
 */
package com.welsatro.pocketschool.patriarch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welsatro.pocketschool.patriarch.model.Bulletin;
import com.welsatro.pocketschool.patriarch.model.Contact;
import com.welsatro.pocketschool.patriarch.model.Roster;
import com.welsatro.pocketschool.patriarch.service.PocketSchoolPatriarchService;
import com.welsatro.pocketschool.patriarch.service.UpdateService;
import com.welsatro.pocketschool.patriarch.service.WebServiceApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.phone.Phone;

/** Job 18: logging out, leaving with the back key, and being logged in elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	/** Another phone, talking to the school server through the HTTP API. */
	static WebServiceApi otherPhone() {
		WebServiceApi api = new WebServiceApi();
		api.setServerAddress("127.0.0.1", System.getProperty("school.port", "18080"));
		return api;
	}

	/** Whether the school server lists the parent online, in a teacher's list of the class's parents. */
	static boolean parentOnline() {
		WebServiceApi teacher = otherPhone();
		// The request is set up with the first teacher's number before the roster is fetched.
		teacher.setNotifyOptionRequest("13900000001", 2, "teacher-phone");
		Roster roster = teacher.requestAllContactors();
		// Code 0 means success, and errorMsg serves as the failure message.
		assertEquals(roster.errorMsg, 0, roster.code);
		for (Bulletin group : roster.items) {
			for (Contact parent : group.items) {
				if (AppPhone.PARENT.equals(parent.account)) {
					return parent.online == 1;
				}
			}
		}
		// Reaching here means no group held the parent account, which fails the test instead of
		// reading as offline.
		throw new AssertionError("the parent is not in the class list");
	}

	@Test
	public void logoutEndsTheSessionAndShowsTheLoginForm() {
		Phone phone = AppPhone.loggedIn();
		assertTrue(parentOnline());
		phone.click(((MainTabActivity) phone.top()).getTabWidget().getChildTabViewAt(2));
		// Item 2 of the settings list is logout, which asks for confirmation first.
		phone.clickItem(phone.view(R.id.set_lv), 2);
		assertTrue(phone.texts().contains("你确定要退出掌校通吗？"));
		phone.click(phone.view(android.R.id.button1));
		assertTrue(phone.waitFor(() -> phone.top() instanceof LoginActivity
				&& ((LoginActivity) phone.top()).loginLayout.isShown(), 30000));
		// The server marks the parent offline only after a delay, so the check polls.
		assertTrue(phone.waitFor(() -> !parentOnline(), 20000));
		assertFalse(phone.services().containsKey(UpdateService.class.getName()));
		assertTrue(phone.texts().contains(AppPhone.PARENT)); // the form keeps the account
	}

	@Test
	public void backKeyOnATabLeavesTheAppWithItsPollerRunning() {
		Phone phone = AppPhone.loggedIn();
		// Back on a tab exits the UI but leaves UpdateService polling and the parent online, while
		// the main service stops.
		phone.back();
		assertNull(phone.top());
		assertTrue(phone.services().containsKey(UpdateService.class.getName()));
		assertFalse(phone.services().containsKey(PocketSchoolPatriarchService.class.getName()));
		assertTrue(parentOnline());
		phone.launch(); // the icon again: still logged in
		AppPhone.awaitTabs(phone);
	}

	@Test
	public void aLoginElsewhereShowsTheDialogAndLeadsToTheLoginForm() {
		Phone phone = AppPhone.loggedIn();
		WebServiceApi other = otherPhone();
		// Logging in with the same credentials from another device must push this phone out
		// through the forced-offline dialog, shown while still on the tabs.
		other.setLoginRequest(AppPhone.PARENT, AppPhone.PASSWORD, "1.0", "another-phone");
		assertEquals(0, other.requestLogin().code);
		assertTrue(phone.waitFor(() -> phone.texts().contains("您的账号已在其他地方登入，被迫下线，请重新登入！"), 30000));
		assertTrue(phone.top() instanceof MainTabActivity);
		phone.click(phone.view(android.R.id.button1));
		assertTrue(phone.waitFor(() -> phone.top() instanceof LoginActivity
				&& ((LoginActivity) phone.top()).loginLayout.isShown(), 30000));
		// Confirming the forced logout stops UpdateService as well.
		assertFalse(phone.services().containsKey(UpdateService.class.getName()));
	}
}
