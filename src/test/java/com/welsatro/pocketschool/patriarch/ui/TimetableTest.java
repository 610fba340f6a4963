/*
 * Opens today's timetable from the home tab's 今日课程 row and checks that the list shows the same
 * lessons as SchoolServer, with today's weekday. The test then puts another screen over the
 * timetable, returns to the same instance, and finally opens the row again for a new instance,
 * checking the lessons each time. lessons reads the list's Profile items back into the strings
 * that LESSONS holds.
 */
package com.welsatro.pocketschool.patriarch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.welsatro.pocketschool.patriarch.model.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubs.phone.Phone;

/** Job 14: today's timetable from the home tab's 今日课程 row. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

	/**
	 * Each entry is a time slot, a space, then the lesson text, the same form lessons() builds
	 * from sendTime and content.
	 */
	private static final List<String> LESSONS = List.of("08:00-08:45 语文 王老师 三(2)班教室", "08:55-09:40 数学 刘老师 三(2)班教室",
			"10:00-10:45 英语 陈老师 语音室", "10:55-11:40 体育 王老师 操场", "14:00-14:45 美术 刘老师 美术室",
			"14:55-15:40 音乐 陈老师 音乐室");
	/**
	 * getValue runs from 1 for Monday to 7 for Sunday, so subtracting 1 indexes the array;
	 * Wednesday gives 3 and then "星期三".
	 */
	private static final String WEEKDAY = new String[] { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天" }[
			LocalDate.now().getDayOfWeek().getValue() - 1];

	@Test
	public void todaysLessonsListedAndStillAfterLeavingAndComingBack() {
		Phone phone = AppPhone.loggedIn();
		phone.click(phone.view(9006)); // 今日课程
		assertTrue(phone.waitFor(() -> phone.top() instanceof GuanZhuActivity && lessons(phone).equals(LESSONS), 30000));
		assertEquals(List.of("返回", "今日课程", WEEKDAY, "08:00-08:45", "语文 王老师 三(2)班教室"), phone.texts().subList(0, 5));

		GuanZhuActivity timetable = (GuanZhuActivity) phone.top();
		// Starts a screen directly over the timetable so that coming back tests whether the
		// lessons survive a stop and restart of the same activity.
		timetable.startActivity(new Intent(timetable, AboutActivity.class)); // another screen over it, then back
		assertTrue(phone.waitFor(() -> phone.top() instanceof AboutActivity, 30000));
		phone.back();
		assertTrue(phone.waitFor(() -> phone.top() == timetable, 30000));
		phone.settle(3000);
		assertEquals(LESSONS, lessons(phone));
		assertTrue(phone.texts().contains(WEEKDAY));

		phone.back(); // back home, then the row again
		assertTrue(phone.waitFor(() -> phone.currentTabActivity() instanceof MainActivity, 30000));
		phone.click(phone.view(9006));
		// A different instance than before shows that the row opened a new timetable and did not
		// bring back the old one.
		assertTrue(phone.waitFor(() -> phone.top() instanceof GuanZhuActivity && phone.top() != timetable, 30000));
		phone.settle(3000);
		assertEquals(LESSONS, lessons(phone));
	}

	/** The lessons the list shows: time slot and lesson. */
	private static List<String> lessons(Phone phone) {
		List<String> lessons = new ArrayList<>();
		ListView list = phone.view(R.id.guanzhu_listcontent_lv);
		// A missing list view gives an empty result instead of failing, so the waitFor above keeps
		// polling until the screen is up.
		for (int i = 0; list != null && i < list.getCount(); i++) {
			Profile lesson = (Profile) list.getItemAtPosition(i);
			lessons.add(lesson.sendTime + " " + lesson.content);
		}
		return lessons;
	}
}
