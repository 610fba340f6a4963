/*
 * Robolectric tests that drive the parent's chat screen on a simulated phone against the stub
 * school server. Each test logs in, opens a conversation from the contacts tab or from a home row,
 * and checks one behaviour: sending and receiving, calling, paging older history by swiping,
 * clearing, and closing. The private helpers only observe or poke the UI: shown reads the adapter,
 * side reads the laid-out bubbles, swipe builds touch streams, and homeRow searches the view tree.
 * Loading and polling are asynchronous, so each check that depends on them goes through
 * phone.waitFor with a 30 s bound rather than a single assertion.
 */
package com.welsatro.pocketschool.patriarch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatro.pocketschool.patriarch.model.Contact;
import com.welsatro.pocketschool.patriarch.model.NotificationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import stubs.SchoolServer;
import stubs.phone.Phone;

/** Job 12: chat with a teacher (王老师 13900000001, 刘老师 13900000002, 陈老师 13900000003). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Test
	public void chatWithTeacherFromContacts() {
		Phone phone = AppPhone.loggedIn();
		// Row 0 of the contacts list is the class teacher, whose stored two-message history must
		// be shown in order before anything is sent.
		ClassTeacherTalkActivity chat = openContact(phone, 0);
		assertTrue(phone.texts().contains("王老师(班主任)"));
		assertEquals("张小明今天上课很认真，请继续保持。", shown(chat).get(0)); // history, oldest first
		assertEquals("谢谢王老师，我们会继续督促他。", shown(chat).get(1));

		// The wait needs both the text on the right side and an empty input field, so it passes
		// only after the send round trip has finished, not just after the click.
		phone.type(chat.sendContent, "王老师好，作业已完成");
		phone.click(phone.view(R.id.down_sendmessage_btn));
		assertTrue(phone.waitFor(() -> "right".equals(side(chat, "王老师好，作业已完成")) // back from the server
				&& chat.sendContent.getText().length() == 0, 30000));
		// The reply is injected straight into the stub server, so the app can only learn of it
		// through the chat's own polling, hence the long wait.
		SchoolServer.sendChat("13900000001", AppPhone.PARENT, "收到，明天见");
		assertTrue(phone.waitFor(() -> "left".equals(side(chat, "收到，明天见")), 30000)); // the 5 s poll

		// The phone button opens a confirm dialog naming the number; button1 is its positive
		// button, and the call intent is taken as the newest one the phone recorded.
		phone.click(phone.view(R.id.down_phone_ib));
		assertTrue(phone.texts().contains("王老师(13900000001)"));
		phone.click(phone.view(android.R.id.button1));
		Intent call = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());

		// Back must land on the home tab, whose recent-contacts row now carries the latest
		// message.
		phone.back();
		assertTrue(phone.waitFor(() -> phone.currentTabActivity() instanceof MainActivity
				&& phone.texts().contains("收到，明天见") && phone.texts().contains("王老师"), 30000));
	}

	@Test
	public void olderMessagesComeAsThePageBeforeTheOldestShown() {
		// Twenty-five messages are queued before login so that the first open has to fetch and
		// store all of them.
		for (int i = 1; i <= 25; i++) {
			SchoolServer.sendChat("13900000003", AppPhone.PARENT, "第" + i + "条");
		}
		Phone phone = AppPhone.loggedIn();
		ClassTeacherTalkActivity chat = openContact(phone, 2); // all from the server, stored
		// last(25, …) lets any older history sit in front while still checking the 25 in order.
		assertEquals(numbered(1, 25), last(25, shown(chat)));
		phone.back();
		// On a second open nothing new is on the server, so the screen must show a single page of
		// ten taken from the store.
		chat = openContact(phone, 2); // nothing new on the server: the newest 10 from the store
		assertEquals(numbered(16, 25), shown(chat));
		// From y 400 to 120 the finger moves up, so it does not pull at the top of the list and no
		// page may load.
		swipe(phone, chat.listView, 400, 120); // up, away from the list's top: nothing older comes
		assertEquals(numbered(16, 25), shown(chat));
		swipeDown(phone, chat.listView);
		// The cap at 25 keeps 26 - now at 1 or more; for example, with 20 rows shown it expects
		// messages 6 to 25.
		int now = Math.min(shown(chat).size(), 25); // a page or more, each the one before the oldest shown
		assertTrue(shown(chat).toString(), now > 10);
		assertEquals(numbered(26 - now, 25), last(now, shown(chat)));
		// Three more pulls are enough to load everything, and the extra pulls must not duplicate
		// or reorder the 25.
		for (int i = 0; i < 3; i++) {
			swipeDown(phone, chat.listView);
		}
		assertEquals(numbered(1, 25), last(25, shown(chat)));
	}

	@Test
	public void clearedMessagesDoNotComeBackOnReopen() {
		// The message is sent before login so that it reaches the home screen through the
		// recent-contacts poll.
		SchoolServer.sendChat("13900000002", AppPhone.PARENT, "明天记得带尺子");
		Phone phone = AppPhone.loggedIn();
		assertTrue(phone.waitFor(() -> homeRow(phone, "刘老师") != null, 30000)); // the recent-contacts poll
		phone.click(homeRow(phone, "刘老师"));
		ClassTeacherTalkActivity chat = awaitChat(phone);
		// The chat must hold both the stored history and the new message before clearing, so the
		// clear has something to remove.
		assertTrue(shown(chat).containsAll(List.of("请提醒孩子带好数学练习册。", "明天记得带尺子")));
		phone.click(phone.view(R.id.top_right_btn)); // 清空
		assertTrue(shown(chat).isEmpty());
		phone.back();
		assertTrue(phone.texts().contains("刘老师"));
		// After the clear, the home row keeps the contact but no longer shows the cleared text.
		assertTrue(!phone.texts().contains("明天记得带尺子"));

		phone.click(homeRow(phone, "刘老师"));
		// Reopening must not bring the cleared messages back from the store or the server.
		assertTrue(shown(awaitChat(phone)).isEmpty());
		phone.back();
		SchoolServer.sendChat("13900000002", AppPhone.PARENT, "清空以后的新消息");
		phone.click(homeRow(phone, "刘老师"));
		// Only a message sent after the clear may show.
		assertEquals(List.of("清空以后的新消息"), shown(awaitChat(phone)));
	}

	@Test
	public void backPressedTwiceBeforeTheChatIsGoneLeavesIt() {
		Phone phone = AppPhone.loggedIn();
		// Both back key pairs go straight to the decor view with no wait, so the second press
		// arrives while the chat is already finishing; the app must still end on the tab activity.
		View window = openContact(phone, 0).getWindow().getDecorView();
		for (int i = 0; i < 2; i++) {
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		assertTrue(phone.waitFor(() -> phone.top() instanceof MainTabActivity, 30000));
	}

	@Test
	public void aChatRestoredWithoutItsConversationCloses() {
		Phone phone = AppPhone.loggedIn();
		((MyApplication) phone.app).talkData = null; // as in a new process the system restores the chat in
		phone.top().startActivity(new Intent(phone.top(), ClassTeacherTalkActivity.class).putExtra("talkTypeIndex", 1));
		assertTrue(phone.waitFor(() -> phone.top() instanceof MainTabActivity, 30000));
	}

	/**
	 * Switches to tab 1, waits until the list has more than position laid-out children, and clicks
	 * that row's name; position counts visible child views, not adapter items.
	 */
	private static ClassTeacherTalkActivity openContact(Phone phone, int position) {
		phone.click(((MainTabActivity) phone.top()).getTabWidget().getChildTabViewAt(1)); // 通讯录
		assertTrue(phone.waitFor(() -> phone.view(R.id.contactors_lv) != null
				&& ((ListView) phone.view(R.id.contactors_lv)).getChildCount() > position, 30000));
		ListView list = phone.view(R.id.contactors_lv);
		phone.click(list.getChildAt(position).findViewById(R.id.contactors_item_name_tv));
		return awaitChat(phone);
	}

	/**
	 * The running flag is the signal that history has loaded and polling has started, so callers
	 * can read the adapter right away.
	 */
	private static ClassTeacherTalkActivity awaitChat(Phone phone) {
		assertTrue(phone.waitFor(() -> phone.top() instanceof ClassTeacherTalkActivity
				&& ((ClassTeacherTalkActivity) phone.top()).running, 30000)); // history loaded, polling
		return (ClassTeacherTalkActivity) phone.top();
	}

	/** The messages the chat list holds, top to bottom. */
	private static List<String> shown(ClassTeacherTalkActivity chat) {
		// Reads the adapter, not child views, so rows scrolled off screen are included.
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < chat.adapter.getCount(); i++) {
			texts.add(((NotificationItem) chat.adapter.getItem(i)).content);
		}
		return texts;
	}

	private static List<String> last(int count, List<String> texts) {
		// A count larger than the list returns the whole list; for example, size 30 and count 25
		// give indices 5 to 29.
		return texts.subList(Math.max(0, texts.size() - count), texts.size());
	}

	private static List<String> numbered(int from, int to) {
		// Both bounds are inclusive: numbered(16, 25) gives ten strings.
		return IntStream.rangeClosed(from, to).mapToObj(i -> "第" + i + "条").collect(Collectors.toList());
	}

	/** The side of the chat bubble showing this text on screen, or null. */
	private static String side(ClassTeacherTalkActivity chat, String text) {
		// Only rows currently laid out are searched, and each row is checked on the left then the
		// right; the result is null when the list is missing or the text is off screen.
		for (int i = 0; chat.listView != null && i < chat.listView.getChildCount(); i++) {
			for (int id : new int[] { R.id.talk_item_left_tv, R.id.talk_item_right_tv }) {
				TextView bubble = chat.listView.getChildAt(i).findViewById(id);
				if (bubble != null && bubble.isShown() && text.contentEquals(bubble.getText())) {
					return id == R.id.talk_item_right_tv ? "right" : "left";
				}
			}
		}
		return null;
	}

	/** A finger drawn down the list (towards older messages). */
	private static void swipeDown(Phone phone, ListView list) {
		// y rises from 100 to 400, the finger moving down the screen.
		swipe(phone, list, 100, 400);
	}

	/** A finger drawn on the list from one height to another. */
	private static void swipe(Phone phone, ListView list, int from, int to) {
		// Events go at x 160, one move per 20 px every 20 ms; for example, 100 to 400 gives 15
		// moves at y 120 to 400, ending exactly on the target.
		long t = SystemClock.uptimeMillis();
		int step = to > from ? 20 : -20;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, from, 0));
		for (int y = from + step; y != to + step; y += step) {
			t += 20;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 160, y, 0));
		}
		// The finger rests 300 ms before lifting, and the phone then runs 300 ms so that whatever
		// the gesture started can complete.
		t += 300;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 160, to, 0));
		phone.run(300);
	}

	/** The home tab's contact row showing this name. */
	private static View homeRow(Phone phone, String name) {
		// Breadth-first search: the list works as a queue that children are appended to, and the
		// first shown view tagged with a Contact of that name wins; if none is found the result is
		// null.
		List<View> views = new ArrayList<>(List.of(phone.top().getWindow().getDecorView()));
		for (int i = 0; i < views.size(); i++) {
			View view = views.get(i);
			if (view.isShown() && view.getTag() instanceof Contact && name.equals(((Contact) view.getTag()).name)) {
				return view;
			}
			for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
				views.add(((ViewGroup) view).getChildAt(j));
			}
		}
		return null;
	}
}
