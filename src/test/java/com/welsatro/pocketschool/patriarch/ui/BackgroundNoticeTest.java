/*
 * Checks the background poller with the server's push period set to 2 s. While the app is away,
 * new notices, chats and a new day's curriculum must raise status-bar notifications, and these
 * must show in the home rows on return. Once the poller service is stopped, nothing more may be
 * raised. While the app is on show, a new notice only refreshes its row and rings according to the
 * sound switch. The helpers read the NotificationManager shadow and the home rows' text.
 */
package com.welsatro.pocketschool.patriarch.ui;

import static com.welsatro.pocketschool.patriarch.ui.AppPhone.homeRow;
import static com.welsatro.pocketschool.patriarch.ui.AppPhone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import stubs.SchoolServer;
import stubs.phone.Phone;

/** Job 19: the background poller (UpdateService): new notices and chat messages while the app is away or on show. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundNoticeTest {

	@Before
	public void schoolPushesEvery2s() {
		SchoolServer.setPushPeriods(2); // the periods the app takes at login (loadFindTimePush)
	}

	@After
	public void schoolPushesAsSeeded() {
		// Puts back the seeded period so that later tests do not poll every 2 s.
		SchoolServer.setPushPeriods(60);
	}

	static List<Notification> statusBar(Phone phone) {
		return shadowOf((NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Matches on ticker and body text. It returns true only when the first matching notification
	 * also asks for the default sound, so a silent match counts as false.
	 */
	static boolean statusBarShows(Phone phone, String ticker, String text) {
		for (Notification notification : statusBar(phone)) {
			if (ticker.equals(String.valueOf(notification.tickerText))
					&& text.equals(String.valueOf(notification.extras.get(Notification.EXTRA_TEXT)))) {
				return (notification.defaults & Notification.DEFAULT_SOUND) != 0;
			}
		}
		return false;
	}

	/**
	 * A missing row, or a count view that is hidden or empty, reads as 0.
	 */
	static int badge(Phone phone, String row) {
		View view = homeRow(phone, row);
		String count = view == null ? "" : text(view, R.id.notification_item_messagenum_tv);
		return count.isEmpty() ? 0 : Integer.parseInt(count);
	}

	@Test
	public void awayNewNoticesAndChatsRaiseNotificationsAndShowOnReturn() {
		// The chat is sent before login, so it is already waiting when the home rows first load.
		SchoolServer.sendChat("13900000002", AppPhone.PARENT, "明天带尺子"); // an unread chat: 刘老师 is a recent contact
		Phone phone = AppPhone.loggedIn();
		assertTrue(phone.waitFor(() -> homeRow(phone, "刘老师") != null, 30000));
		// The count is read after that first load, so the check on return expects exactly one more
		// unread message.
		int unread = badge(phone, "刘老师");
		phone.back();
		assertNull(phone.top());

		// The nanoTime stamp makes each title unique, so an older notice with the same text cannot
		// satisfy the wait.
		String stamp = "#" + System.nanoTime();
		SchoolServer.addNotice(4, "班会改期" + stamp, "班会改到周四下午");
		assertTrue(phone.waitFor(() -> statusBarShows(phone, "班级公告", "班会改到周四下午"), 20000));
		// The notification's title carries the notice title, and its text carries the body.
		assertEquals("班会改期" + stamp, statusBar(phone).get(0).extras.get(Notification.EXTRA_TITLE));
		SchoolServer.sendChat("13900000002", AppPhone.PARENT, "数学练习册已批改" + stamp);
		assertTrue(phone.waitFor(() -> statusBarShows(phone, "刘老师", "数学练习册已批改" + stamp), 20000));

		phone.launch(); // a tap on the notification or the icon: the home rows show what came
		AppPhone.awaitTabs(phone);
		assertEquals("班会改期" + stamp, text(homeRow(phone, "班级公告"), R.id.notification_item_messagedetail_tv));
		assertEquals("数学练习册已批改" + stamp, text(homeRow(phone, "刘老师"), R.id.notification_item_messagedetail_tv));
		assertEquals(unread + 1, badge(phone, "刘老师"));
		// The curriculum row is filled on return as well.
		assertEquals("语文 数学 英语 体育 美术 音乐", text(homeRow(phone, "今日课程"), R.id.notification_item_messagedetail_tv));
	}

	@Test
	public void awayWhenANewDaysCurriculumComesItRaisesANotification() {
		Phone phone = AppPhone.loggedIn();
		assertTrue(phone.waitFor(() -> "语文 数学 英语 体育 美术 音乐".equals(text(homeRow(phone, "今日课程"),
				R.id.notification_item_messagedetail_tv)), 30000));
		phone.back();
		assertTrue(phone.waitFor(() -> statusBar(phone).stream().anyMatch(n -> "王老师".equals(String.valueOf(n.tickerText))), 30000)); // the first round's chat notice
		((MyApplication) phone.app).getTempMap().put(9006, 0); // the home row showed an earlier day's curriculum
		// Once the temp map says an earlier day's curriculum was shown, the next poll round must
		// raise a notification titled with today's lessons.
		assertTrue(phone.waitFor(() -> statusBar(phone).stream().anyMatch(n -> "今日课程".equals(String.valueOf(n.tickerText))
				&& "语文 数学 英语 体育 美术 音乐".equals(n.extras.get(Notification.EXTRA_TITLE))), 20000));
	}

	@Test
	public void aPollerStoppedBySystemRaisesNoMoreNotifications() {
		Phone phone = AppPhone.loggedIn();
		assertTrue(phone.waitFor(() -> "语文 数学 英语 体育 美术 音乐".equals(text(homeRow(phone, "今日课程"),
				R.id.notification_item_messagedetail_tv)), 30000));
		phone.back();
		// 3000 ms covers one and a half poll rounds of 2 s.
		phone.run(3000); // away a while, then the system stops the poller
		phone.app.stopService(new Intent("com.welsatro.pocketschool.patriarch.updateservice.start").setPackage(phone.app.getPackageName()));
		String stamp = "#" + System.nanoTime();
		SchoolServer.addNotice(4, "班会改期" + stamp, "停止后" + stamp);
		// Nothing may match within 8 s, which is four push periods.
		assertFalse(phone.waitFor(() -> statusBarShows(phone, "班级公告", "停止后" + stamp), 8000));
	}

	@Test
	public void onShowANewNoticeRefreshesItsRowWithTheSoundPerTheSwitch() {
		Phone phone = AppPhone.loggedIn();
		MainActivity home = (MainActivity) phone.currentTabActivity();
		// Runs with sound off, then on, clicking the settings checkbox only when its state differs
		// from the wanted one.
		for (boolean sound : new boolean[] { false, true }) {
			phone.click(((MainTabActivity) phone.top()).getTabWidget().getChildTabViewAt(2));
			CheckBox soundSwitch = phone.view(R.id.set_scoundset_cb);
			if (soundSwitch.isChecked() != sound) {
				phone.click(soundSwitch);
			}
			phone.click(((MainTabActivity) phone.top()).getTabWidget().getChildTabViewAt(0));
			phone.run(1500); // a ring of earlier news is over
			String title = "学校新通知" + sound + "#" + System.nanoTime();
			SchoolServer.addNotice(2, title, "前台");
			assertTrue(phone.waitFor(() -> title.equals(text(homeRow(phone, "学校通知"),
					R.id.notification_item_messagedetail_tv)), 20000));
			// The home screen's player state is read right after the row refreshes, while any
			// ringtone would still be playing.
			boolean rings = shadowOf(home.ringtonePlayer).getState() == ShadowMediaPlayer.State.STARTED;
			assertEquals("ringtone with the switch " + sound, sound, rings);
		}
		assertTrue(statusBar(phone).isEmpty()); // on show, the rows tell
	}
}
