package com.welsatro.pocketschool.patriarch.ui;

import static com.welsatro.pocketschool.patriarch.ui.AppPhone.homeRow;
import static com.welsatro.pocketschool.patriarch.ui.AppPhone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welsatro.pocketschool.patriarch.model.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.SchoolServer;
import stubs.phone.Phone;

/** Job 8: a long click hides a category row or removes a contact row, and it stays so after a restart. */
@RunWith(RobolectricTestRunner.class)
public class HideRowTest {

	/** Reads every conversation on the home screen (opens it, then back), so no message is left unread. */
	static void readAllChats(Phone phone) {
		MainActivity home = (MainActivity) phone.currentTabActivity();
		List<String> names = new ArrayList<>();
		// Rows from index 7 on are contacts; the seven category rows (six notice rows and 今日课程)
		// come first.
		for (int i = 7; i < home.scrollContainer.getChildCount(); i++) {
			// The names are collected before any chat is opened, so later lookups go by name, not
			// by position.
			names.add(((Contact) home.scrollContainer.getChildAt(i).getTag()).name);
		}
		for (String name : names) {
			phone.click(homeRow(phone, name));
			assertTrue(phone.waitFor(() -> phone.top() instanceof ClassTeacherTalkActivity
					&& phone.windows().size() == 1, 20000)); // the history loaded
			phone.back();
			assertTrue(phone.waitFor(() -> homeRow(phone, name) != null
					&& text(homeRow(phone, name), R.id.notification_item_messagenum_tv).isEmpty(), 20000));
		}
	}

	@Test
	public void hiddenRowsStayHiddenAfterARestart() {
		Phone phone = AppPhone.loggedIn();
		assertTrue(phone.waitFor(() -> homeRow(phone, "刘老师") != null && homeRow(phone, "王老师") != null, 30000));
		// Every chat is read first, so neither removed row still carries an unread count.
		readAllChats(phone);

		phone.longClick(homeRow(phone, "班级公告"));
		assertTrue(phone.texts().contains("是否删除班级公告？"));
		phone.click(phone.view(android.R.id.button1));
		phone.longClick(homeRow(phone, "刘老师"));
		assertTrue(phone.texts().contains("是否删除联系人：刘老师?"));
		phone.click(phone.view(android.R.id.button1));
		phone.run(11000); // past the next poll of the recent contacts
		assertNull(homeRow(phone, "班级公告"));
		assertNull(homeRow(phone, "刘老师"));

		phone.back(); // the app exits: what it shows is saved
		assertNull(phone.top());
		phone.launch();
		AppPhone.awaitTabs(phone);
		// Logging out and in again makes the app take the push periods afresh.
		AppPhone.logout(phone);
		SchoolServer.setPushPeriods(2); // the school's pushes, taken at the next login, come every 2 s
		try {
			AppPhone.login(phone, AppPhone.SCHOOL, AppPhone.PARENT, AppPhone.PASSWORD);
			AppPhone.awaitTabs(phone);
			assertTrue(phone.waitFor(() -> homeRow(phone, "王老师") != null, 30000));
			phone.run(11000); // the categories synced and the contacts polled again
			assertNull(homeRow(phone, "班级公告"));
			assertNull(homeRow(phone, "刘老师"));
			// Only the hidden rows stay gone; other categories still show.
			assertNotNull(homeRow(phone, "学校通知"));

			// a notice newer than the one hidden brings the row back
			String title = "新班级公告#" + System.nanoTime();
			// Category 4 is the 班级公告 row, as in ROWS.
			SchoolServer.addNotice(4, title, "隐藏后的新通知");
			assertTrue(phone.waitFor(() -> homeRow(phone, "班级公告") != null, 20000));
			assertEquals(title, text(homeRow(phone, "班级公告"), R.id.notification_item_messagedetail_tv));
		} finally {
			SchoolServer.setPushPeriods(60);
		}
	}
}
