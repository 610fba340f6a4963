/*
 * Exercises the notice list screens against SchoolServer, which keeps notices, read marks and
 * receipts in static state shared by every test in the JVM. The assertions therefore look at the
 * tail of id lists or at unique titles rather than at exact contents. open taps a home row and
 * waits for its list; ids, row and first read the adapter and list view; homeRow reads the text a
 * home row shows. The tests cover clearing the school list, reopening it with paging from the
 * cache, the home row keeping the newest title across an app restart, a receipt checked directly
 * on the server, attachment downloads, the homework page, adapter view reuse, and being logged out
 * by a login from another device.
 */
package com.welsatro.pocketschool.patriarch.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welsatro.pocketschool.patriarch.model.NotificationItem;
import com.welsatro.pocketschool.patriarch.service.WebServiceApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.SchoolServer;
import stubs.phone.Phone;

/** Jobs 9, 10 and 11: a category's notice list, the receipt, the attachment and the homework page. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	/** Taps a home row (9000..9005) and waits for its list to load. */
	private static NotificationsActivity open(Phone phone, int row) {
		phone.click(phone.view(row));
		assertTrue("list loaded", phone.waitFor(() -> phone.top() instanceof NotificationsActivity
				&& !((NotificationsActivity) phone.top()).loadingDialog.isShowing(), 30000));
		// The loading dialog closing is the signal to stop waiting, and the extra settle comes
		// before callers read rows from the adapter or the list view.
		phone.settle(3000);
		return (NotificationsActivity) phone.top();
	}

	private static List<Integer> ids(NotificationsActivity list) {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < list.adapter.getCount(); i++) {
			ids.add(((NotificationItem) list.adapter.getItem(i)).id);
		}
		return ids;
	}

	/** The text a home row (9000..9005) shows for its newest notice. */
	private static String homeRow(Phone phone, int row) {
		return ((TextView) phone.view(row).findViewById(R.id.notification_item_messagedetail_tv)).getText().toString();
	}

	/** Scrolls the list to the row at this position and returns it. */
	private static View row(Phone phone, NotificationsActivity list, int position) {
		list.listView.setSelection(position);
		phone.settle(2000);
		// getChildAt counts from the first visible row, not from the top of the data. For example,
		// position 12 with row 9 first on screen is child 3.
		return list.listView.getChildAt(position - list.listView.getFirstVisiblePosition());
	}

	/** The position of the first row whose notice passes the test. */
	private static int first(NotificationsActivity list, java.util.function.Predicate<NotificationItem> test) {
		int at = 0;
		// There is no end check, so callers rely on at least one notice in the list passing the
		// test.
		while (!test.test((NotificationItem) list.adapter.getItem(at))) {
			at++;
		}
		return at;
	}

	@Test
	public void schoolListShowsServerNoticesAndClearEmptiesListAndHomeRow() {
		Phone phone = AppPhone.loggedIn();
		NotificationsActivity list = open(phone, 9001);
		assertEquals("学校通知", phone.texts().get(2));
		assertTrue(phone.texts().contains(((NotificationItem) list.adapter.getItem(0)).title)); // the newest on top
		List<Integer> ids = ids(list); // newest first; a school notice another test added comes before the seed's
		// Only the last 12 ids are fixed. addNotice gives each new notice the highest fid plus
		// one, so notices added by other tests sort in front of the seeded ones.
		assertEquals(List.of(25, 22, 19, 17, 15, 13, 12, 10, 9, 8, 3, 2), ids.subList(ids.size() - 12, ids.size()));
		phone.click(phone.view(R.id.top_right_btn));
		assertTrue(phone.texts().contains("确定清空列表吗？"));
		phone.click(phone.view(android.R.id.button1));
		// Confirming the clear leaves the list view with no rows, and the home row then falls back
		// to its empty text.
		assertEquals(0, list.listView.getChildCount());
		phone.back();
		assertTrue(phone.waitFor(() -> phone.top() instanceof MainTabActivity, 10000));
		assertEquals("暂无消息", homeRow(phone, 9001));
	}

	@Test
	public void reopenShowsNewAndCachedOnceAndLoadsOlderInOrder() {
		Phone phone = AppPhone.loggedIn();
		// This first open fetches everything from the server, and these ids become the cached set
		// the reopen is compared against.
		List<Integer> expected = ids(open(phone, 9001)); // all from the server, now cached
		phone.back();
		// addNotice gives the new notice the highest fid, so it belongs at the front of the
		// expected order.
		int fid = SchoolServer.addNotice(2, "NotificationsTest 新通知", "重新打开列表时出现");
		expected.add(0, fid);
		NotificationsActivity list = open(phone, 9001); // the new one from the server, then cached ones
		// Only the first ten rows show at first: the new notice from the server, then the newest
		// cached ones. The single footer is the row that loads older notices when it is scrolled
		// to.
		assertEquals(expected.subList(0, 10), ids(list));
		assertEquals(1, list.listView.getFooterViewsCount());
		row(phone, list, list.listView.getCount() - 1);
		assertEquals(expected, ids(list));
		row(phone, list, list.listView.getCount() - 1);
		// Reaching the end a second time adds nothing and shows the end text, so no notice is
		// listed twice.
		assertTrue(phone.texts().contains("已到最后！"));
		assertEquals(expected, ids(list));
		phone.back();
		assertTrue(phone.waitFor(() -> phone.top() instanceof MainTabActivity, 10000));
		assertEquals("NotificationsTest 新通知", homeRow(phone, 9001));
	}

	@Test
	public void theNewestReadInTheListStaysOnItsHomeRowWhenTheAppComesBack() {
		Phone phone = AppPhone.loggedIn();
		// Waits for the home tab to show today's lessons before adding the notice, so the addition
		// comes after that first sync.
		assertTrue(phone.waitFor(() -> HomeTest.rowShows(phone, "今日课程", "语文 数学 英语 体育 美术 音乐"), 30000)); // synced
		// nanoTime keeps the title unique, because notices added by earlier tests stay on the
		// shared server.
		String title = "NotificationsTest 最新通知#" + System.nanoTime();
		SchoolServer.addNotice(2, title, "在列表里读过");
		open(phone, 9001);
		phone.back();
		assertTrue(phone.waitFor(() -> phone.top() instanceof MainTabActivity, 10000));
		assertEquals(title, homeRow(phone, 9001));
		// Backing out ends the app; after launching it again, the row must still show the title
		// read in the list.
		phone.back(); // the app exits, then its icon again
		phone.launch();
		AppPhone.awaitTabs(phone);
		phone.settle(3000);
		assertEquals(title, homeRow(phone, 9001));
	}

	@Test
	public void receiptReachesServerAndShowsInListAndCache() throws Exception {
		Phone phone = AppPhone.loggedIn();
		NotificationsActivity list = open(phone, 9001);
		// SchoolServer's noticeItem sends 1 for a notice that asks for a receipt this account has
		// not yet given, 2 once it has, and 0 for no receipt. first therefore picks the first row
		// still waiting.
		int at = first(list, item -> item.receiptStatus == 1);
		NotificationItem notice = (NotificationItem) list.adapter.getItem(at);
		phone.click(row(phone, list, at).findViewById(R.id.notificationdetail_item_receipt_confirm_btn));
		assertTrue(phone.texts().contains("确定回执此通知吗？"));
		phone.click(phone.view(android.R.id.button1));
		assertTrue(phone.waitFor(() -> phone.texts().contains("回执成功！"), 20000));
		assertTrue(phone.texts().contains("此通知已回执"));
		// Asks the server directly with a separate client that carries the app's session token,
		// independent of what the app shows.
		WebServiceApi api = new WebServiceApi();
		api.setServerAddress("127.0.0.1", "" + SchoolServer.start());
		api.setPhoneRequest(AppPhone.PARENT, notice.id - 1, 2, ((MyApplication) phone.app).sessionToken);
		// With RelativeId notice.id - 1, newer() returns the school notices with fid at or above
		// notice.id, newest first, so the last one is the notice itself. For fid 12 the reply runs
		// 25, 22, … 13, 12 and getLast() is 12.
		NotificationItem onServer = api.requestSchoolNotify().group2.items.getLast();
		assertEquals(notice.id, onServer.id);
		assertEquals(2, onServer.receiptStatus);
		phone.back();
		// No fid is newer on the server, so a receipt status of 2 here shows the cached row itself
		// was updated.
		list = open(phone, 9001); // the server sends nothing newer: the rows come from the cache
		assertEquals(2, ((NotificationItem) list.adapter.getItem(ids(list).indexOf(notice.id))).receiptStatus);
	}

	@Test
	public void attachmentOpensServerFileAndHomeworkRowOpensItsPage() throws Exception {
		Phone phone = AppPhone.loggedIn();
		NotificationsActivity list = open(phone, 9004);
		phone.click(row(phone, list, first(list, item -> item.annex != null)).findViewById(R.id.fujian_btn));
		assertTrue(phone.texts().contains("确定下载附件吗？"));
		phone.click(phone.view(android.R.id.button1));
		assertTrue(phone.waitFor(() -> !phone.external.isEmpty(), 30000));
		Intent view = phone.external.get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		// The opened file must hold the same bytes as the attachment the server serves from its
		// files folder.
		assertArrayEquals(Files.readAllBytes(new File("stubs/files/homework1.txt").toPath()),
				Files.readAllBytes(new File(view.getData().getPath()).toPath()));
		// A notice with typeStatus 6 opens a web page instead; SchoolServer answers
		// sendinfo_loadWebPhonehtm.do for the webId that matches a notice's fid.
		int homework = first(list, item -> item.typeStatus == 6);
		phone.click(row(phone, list, homework));
		assertTrue(phone.waitFor(() -> phone.top() instanceof HomeWordPageActivity, 10000));
		String url = shadowOf((android.webkit.WebView) phone.top().findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("sendinfo_loadWebPhonehtm.do?webId=" + ((NotificationItem) list.adapter.getItem(homework)).id));
	}

	@Test
	public void attachmentButtonOpensItsOwnRowsFile() throws Exception {
		Phone phone = AppPhone.loggedIn();
		NotificationsActivity list = open(phone, 9004);
		int homework = first(list, item -> item.annex != null);
		NotificationItem top = (NotificationItem) list.adapter.getItem(0); // the newest, with an attachment too
		// Points the top row's attachment at the installer, so its download has different bytes
		// from the homework row's text file.
		top.annex = ((NotificationItem) list.adapter.getItem(homework)).annex.replace("homework1.txt", "patriarch.apk");
		list.adapter.notifyDataSetChanged();
		View topRow = row(phone, list, 0);
		list.adapter.getView(homework, null, list.listView); // the homework row is bound after it
		// The homework row was bound last, so a tap that used whatever row was bound last would
		// fetch homework1.txt. The expected bytes are patriarch.apk.
		phone.click(topRow.findViewById(R.id.fujian_btn));
		phone.click(phone.view(android.R.id.button1));
		assertTrue(phone.waitFor(() -> !phone.external.isEmpty(), 30000));
		assertArrayEquals(Files.readAllBytes(new File("stubs/files/patriarch.apk").toPath()),
				Files.readAllBytes(new File(phone.external.get(0).getData().getPath()).toPath()));
	}

	@Test
	public void homeworkRowReusedForAnotherNoticeShowsAsANewRow() {
		Phone phone = AppPhone.loggedIn();
		NotificationsActivity list = open(phone, 9004);
		int safety = first(list, item -> item.typeStatus == 4);
		// A fresh view for the typeStatus 4 notice is the reference. The second view first holds a
		// typeStatus 6 row and is then rebound to the same notice.
		View fresh = list.adapter.getView(safety, null, list.listView);
		View reused = list.adapter.getView(safety, row(phone, list, first(list, item -> item.typeStatus == 6)), list.listView);
		View hint = reused.findViewById(R.id.notificationdetail_item_receipt_hint_tv);
		// The reused view must match the fresh one: the hint shown with its text, the same
		// gravity, and no click listener left from the homework row.
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals("学生安全信息", ((TextView) hint).getText().toString());
		assertEquals(((TextView) fresh.findViewById(R.id.notificationdetail_item_detail_et)).getGravity(),
				((TextView) reused.findViewById(R.id.notificationdetail_item_detail_et)).getGravity());
		assertFalse(reused.hasOnClickListeners());
	}

	@Test
	public void loginElsewhereClosesListAndShowsKickedDialog() {
		Phone phone = AppPhone.loggedIn();
		List<Activity> created = new ArrayList<>();
		// Records each created activity, because the list may be destroyed before top() ever shows
		// it.
		phone.app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) { created.add(activity); }
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});
		WebServiceApi other = new WebServiceApi();
		other.setServerAddress("127.0.0.1", "" + SchoolServer.start());
		// A login with another device token makes reqAuthorization move the app's token into
		// kicked. The app's next request then meets a different token in sessions, and me()
		// answers Code -1.
		other.setLoginRequest(AppPhone.PARENT, AppPhone.PASSWORD, "1.0", "another-phone");
		other.requestLogin();
		phone.click(phone.view(9003));
		// The activity created by the tap is the list that the kick must close.
		Activity list = created.get(created.size() - 1);
		assertTrue(list instanceof NotificationsActivity);
		assertTrue(phone.waitFor(() -> list.isDestroyed() && phone.top() instanceof MainTabActivity
				&& phone.texts().contains("您的账号已在其他地方登入，被迫下线，请重新登入！"), 30000));
	}
}
