/*
 * Robolectric tests of the home tab on a logged-in simulated phone fed by the stub school server.
 * Notices and chats are added on the server with a unique nanoTime stamp, so rows are matched
 * exactly even when other tests have written to the same server. rowShows and badge read a home
 * row's detail text and unread count through AppPhone helpers. One test checks the first load, one
 * the refresh button and contact order, and one the no-network warning toggled through the shadow
 * ConnectivityManager.
 */
package com.welsatro.pocketschool.patriarch.ui;

import static com.welsatro.pocketschool.patriarch.ui.AppPhone.homeRow;
import static com.welsatro.pocketschool.patriarch.ui.AppPhone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.SchoolServer;
import stubs.phone.Phone;

/** Job 7: the home screen (首页). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** the rows of the server's categories 1..6 */
	static final String[] ROWS = { "系统通知", "学校通知", "教学新闻", "班级公告", "教学信息", "社会信息" };
	/**
	 * This teacher's contact row is the one moved and counted by the chat checks.
	 */
	static final String TEACHER = "13900000003", TEACHER_NAME = "陈老师";

	static int badge(View row) {
		String count = text(row, R.id.notification_item_messagenum_tv);
		// An empty badge means no unread items and counts as 0; any other text must parse as an
		// integer.
		return count.isEmpty() ? 0 : Integer.parseInt(count);
	}

	static boolean rowShows(Phone phone, String row, String detail) {
		View view = homeRow(phone, row);
		return view != null && detail.equals(text(view, R.id.notification_item_messagedetail_tv));
	}

	@Test
	public void homeShowsNewestOfEachCategoryNamesAndRecentContacts() {
		String stamp = "#" + System.nanoTime();
		// Category numbers 1 to 6 map to ROWS[category - 1].
		for (int category = 1; category <= 6; category++) {
			SchoolServer.addNotice(category, ROWS[category - 1] + stamp, "首页测试");
		}
		SchoolServer.sendChat(TEACHER, AppPhone.PARENT, "明天交美术作业" + stamp);
		Phone phone = AppPhone.loggedIn();
		// Every category row, the course row and the teacher row must show their new text before
		// the badges are read.
		assertTrue(phone.texts().toString(), phone.waitFor(() -> {
			for (String row : ROWS) {
				if (!rowShows(phone, row, row + stamp)) {
					return false;
				}
			}
			return rowShows(phone, "今日课程", "语文 数学 英语 体育 美术 音乐")
					&& rowShows(phone, TEACHER_NAME, "明天交美术作业" + stamp);
		}, 30000));
		assertTrue(phone.texts().containsAll(java.util.List.of("实验小学", "学生：张小明")));
		for (String row : ROWS) {
			// Only a lower bound is checked, because earlier tests may leave older unread items on
			// the shared server.
			assertTrue(row, badge(homeRow(phone, row)) >= 1);
		}
		assertTrue(badge(homeRow(phone, TEACHER_NAME)) >= 1);
	}

	@Test
	public void refreshBringsNewNoticesToTheirRowsAndChatsMoveTheirContactUp() {
		Phone phone = AppPhone.loggedIn();
		assertTrue(phone.waitFor(() -> rowShows(phone, "今日课程", "语文 数学 英语 体育 美术 音乐")
				&& homeRow(phone, "王老师") != null, 30000)); // the categories, then the contacts polled
		// Badges are recorded before the refresh, so each row must rise by exactly one.
		int[] before = new int[6];
		String stamp = "#" + System.nanoTime();
		for (int category = 1; category <= 6; category++) {
			before[category - 1] = badge(homeRow(phone, ROWS[category - 1]));
			SchoolServer.addNotice(category, "新" + ROWS[category - 1] + stamp, "首页刷新");
		}
		View contact = homeRow(phone, TEACHER_NAME);
		// The teacher row may not exist yet, in which case its unread count counts as 0.
		int unread = contact == null ? 0 : badge(contact);
		SchoolServer.sendChat(TEACHER, AppPhone.PARENT, "请带水彩笔" + stamp);
		phone.click(phone.view(R.id.refresh_btn));
		assertTrue(phone.texts().toString(), phone.waitFor(() -> {
			for (String row : ROWS) {
				if (!rowShows(phone, row, "新" + row + stamp)) {
					return false;
				}
			}
			return rowShows(phone, TEACHER_NAME, "请带水彩笔" + stamp);
		}, 30000));
		for (int i = 0; i < 6; i++) {
			assertEquals(ROWS[i], before[i] + 1, badge(homeRow(phone, ROWS[i])));
		}
		assertEquals(unread + 1, badge(homeRow(phone, TEACHER_NAME)));
		MainActivity home = (MainActivity) phone.currentTabActivity();
		// Index 7 is where contact rows begin in the scroll container, so the teacher who just
		// wrote must be the first contact.
		assertEquals("first contact row", 7, home.scrollContainer.indexOfChild(homeRow(phone, TEACHER_NAME)));
	}

	@Test
	public void withoutNetworkARowAsksToCheckItAndTheButtonClearsTheWarning() {
		Phone phone = AppPhone.loggedIn();
		ConnectivityManager network = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow reports a disconnected Wi-Fi network, so the click on a notice row shows the
		// warning and stays on the home tab.
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		phone.click(homeRow(phone, "学校通知"));
		assertTrue(phone.texts().contains("检查网络！"));
		View check = phone.view(R.id.main_checknet_btn);
		assertTrue(check != null && check.isShown());
		assertTrue(phone.currentTabActivity() instanceof MainActivity);
		// While still offline, the check button keeps the warning shown.
		phone.click(check);
		assertTrue(phone.texts().contains("网络不可用！"));
		assertTrue(check.isShown());
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Once connected, the same button hides itself.
		phone.click(check);
		assertFalse(check.isShown());
	}
}
