/*
 * Robolectric test of the contacts tab on a logged-in simulated phone: it waits for the three
 * teacher rows, switches to the parents list and back, and checks that a parent row opens the
 * chat. The rows helper reads the name text of each laid-out list row.
 */
package com.welsatro.pocketschool.patriarch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.phone.Phone;

/** Job 13: the 通讯录 tab, teachers and parents of the class; a row opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Test
	public void teachersAndParentsOfTheClassAndARowOpensTheChat() {
		Phone phone = AppPhone.loggedIn();
		phone.click(((MainTabActivity) phone.top()).getTabWidget().getChildTabViewAt(1));
		// Teachers load asynchronously, so the row count is awaited before the labels are
		// compared.
		assertTrue(phone.waitFor(() -> rows(phone).size() == 3, 30000));
		assertEquals(List.of("王老师 班主任(语文)", "刘老师 (数学)", "陈老师 (英语)"), rows(phone));

		phone.click(phone.view(R.id.contactors_patriaches_btn));
		assertTrue(phone.waitFor(() -> rows(phone).contains("李小红家长 "), 30000));
		// The parents list must leave out the logged-in account itself.
		assertEquals(List.of("李小红家长 ", "赵小刚家长 ", "孙小丽家长 "), rows(phone)); // not the user himself

		phone.click(phone.view(R.id.contactors_teachers_btn));
		assertEquals("王老师 班主任(语文)", rows(phone).get(0));
		// Switching back to parents after viewing teachers must show the parents list again, since
		// the third row clicked next is a parent.
		phone.click(phone.view(R.id.contactors_patriaches_btn));
		ListView list = phone.view(R.id.contactors_lv);
		phone.click(list.getChildAt(2).findViewById(R.id.contactors_item_name_tv));
		assertTrue(phone.waitFor(() -> phone.top() instanceof ClassTeacherTalkActivity
				&& phone.texts().contains("孙小丽家长") && phone.texts().contains("发送"), 30000));
	}

	private static List<String> rows(Phone phone) {
		List<String> names = new ArrayList<>();
		ListView list = phone.view(R.id.contactors_lv);
		// A missing list gives an empty result instead of failing, which lets waitFor keep
		// polling.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.contactors_item_name_tv)).getText().toString());
		}
		return names;
	}
}
