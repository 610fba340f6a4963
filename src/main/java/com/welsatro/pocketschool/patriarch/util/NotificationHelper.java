/*
 * Posts status-bar notifications that reopen MainTabActivity when tapped. The constructor builds
 * one PendingIntent, which every show call reuses. show always uses id 0, so each new notification
 * replaces the previous one. release cancels all notifications and drops the references, so show
 * must not be called after release.
 */
package com.welsatro.pocketschool.patriarch.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welsatro.pocketschool.patriarch.ui.MainTabActivity;
import com.welsatro.pocketschool.patriarch.ui.R;

/**
 * 定义 Notification 方法
 * */
public final class NotificationHelper {
	private Context context;
	private NotificationManager notificationManager;
	Intent intent;
	PendingIntent pendingIntent;
	Notification notification;

	public NotificationHelper(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) this.context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		this.intent = new Intent(context, MainTabActivity.class);
		// NEW_TASK is required when the activity is started from a context that is not an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Request code 0 with FLAG_UPDATE_CURRENT makes repeated constructions share one
		// PendingIntent, whose extras are updated.
		this.pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * dispose
	 * */
	public final void release() {
		this.context = null;
		// Cancelling happens before the manager reference is dropped, since it needs that
		// reference.
		this.notificationManager.cancelAll();
		this.notificationManager = null;
		this.intent = null;
		this.pendingIntent = null;
		this.notification = null;
	}

	/** 取消系统状态栏的通知 */
	public final void cancelAll() {
		if (this.notificationManager != null) {
			this.notificationManager.cancelAll();
		}
	}

	/**
	 * 显示通知
	 * 
	 * @param tickerText
	 *            内容
	 * @param title
	 *            标题
	 * @param text
	 *            子标题
	 */
	public final void show(String tickerText, String title, String text) {
		this.notification = new Notification(R.drawable.notifaction_tag_iv,
				tickerText, System.currentTimeMillis());
		this.notification.defaults |= Notification.DEFAULT_SOUND;  //默认声音
		this.notification.defaults |= Notification.DEFAULT_VIBRATE; //默认振动
		this.notification.flags |= Notification.FLAG_AUTO_CANCEL;  //点击后自动取消
		this.notification.setLatestEventInfo(this.context, title, text,
				pendingIntent);
		// Using id 0 on every call replaces any notification this helper is still showing.
		this.notificationManager.notify(0, this.notification);
	}

}
