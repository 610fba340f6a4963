/*
 * Runs in the background as an Android service. It polls a push web service for seven message
 * categories and stores each reply in the application's shared classInfo. When restartFlag is
 * false it sends the main screen a broadcast carrying a per-category what code; when it is true it
 * posts a system notification instead. onCreate either starts a heartbeat thread and seven timers,
 * when a school code is set, or starts a login check from saved credentials. The static
 * synchronized sync methods share one class lock around the shared client, shutdown clears fields
 * so late timer callbacks return early, and stored ids stop repeat notifications.
 */
package com.welsatro.pocketschool.patriarch.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welsatro.pocketschool.patriarch.model.Contact;
import com.welsatro.pocketschool.patriarch.model.LatestNotice;
import com.welsatro.pocketschool.patriarch.model.NotificationItem;
import com.welsatro.pocketschool.patriarch.model.Placeholder;
import com.welsatro.pocketschool.patriarch.model.Session;
import com.welsatro.pocketschool.patriarch.model.Stats;
import com.welsatro.pocketschool.patriarch.ui.MyApplication;
import com.welsatro.pocketschool.patriarch.ui.R;
import com.welsatro.pocketschool.patriarch.util.NotificationHelper;
import com.welsatro.pocketschool.patriarch.util.SettingsPrefs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class UpdateService extends Service {
	/**正在运行的服务, 供主界面提示通知**/
	public static UpdateService instance;
	/**数据同步客户端**/
	WebServiceApi syncClient;
	/**
	 * Maps a contact account to the id of the newest message already notified for it. In the shown
	 * code only dispatchNewMessages reads or writes it.
	 */
	public HashMap lastVersions;
	/**消息分类统计缓存, 用以判断是否有新消息**/
	private HashMap noticeVersions;
	
	final int timeoutMillis=8000;

	/**应用设置和消息数据**/
	MyApplication application;
	/**
	 * Heartbeat thread, stopped by clearing running.
	 */
	PollingThread heartbeat;
	/**系统消息定时任务**/
	Timer systemTimer;
	/**学校通知定时任务**/
	Timer schoolTimer;
	/**班级通知定时任务**/
	Timer classTimer;
	/**教务信息定时任务**/
	Timer teachInfoTimer;
	/**教学资讯定时任务**/
	Timer teachNewsTimer;
	/**师生互动定时任务**/
	Timer socialTimer;
	/**我的课表定时任务***/
	Timer curriculumTimer;
	/**系统通知助手**/
	NotificationHelper notifier;
	/**
	 * Overwritten by dispatchNewMessages and by every notify method, so it holds whatever message
	 * the most recent of those calls looked at.
	 */
	NotificationItem currentMessage;
	/**
	 * Each count is copied from its group's count by the matching notify method: systemCount from
	 * group1, schoolCount from group2, teachNewsCount from group3, classCount from group4,
	 * teachInfoCount from group5, socialCount from group6.
	 */
	public int systemCount;
	public int schoolCount;
	public int classCount;
	public int teachInfoCount;
	public int teachNewsCount;
	public int socialCount;
	String logTag = "UpdateService";
	/**
	 * True sends sync results to system notifications through the notify methods; false sends them
	 * as broadcasts to the main screen. onStart sets it from preferences, and onCreate sets it
	 * when no school code is present.
	 */
	boolean restartFlag = false;
	/**消息处理器**/
	public Handler handler;
	/**推送广播接收器**/
	private PocketSchoolPatriarchReciver receiver;
	/**广播过滤器**/
	private IntentFilter receiverFilter;
	/**同步数据结果**/
	LatestNotice syncResult;
	Placeholder syncStatus = null;
	boolean networkAlertShown = false;
	SettingsPrefs settingsPrefs = null;
	Session sessionInfo = null;

	public UpdateService() {
		handler = new UpdateHandler(this);
		syncResult = null;
	}

	/**
	 * 同步指定类型的消息
	 * 
	 * @param category
	 * @return 0:操作完成；-1：被后台停止运行；-2：无有效数据或者没有返回必要的数据
	 */
	final int loadCategory(int category) {
		// Returns 0 without any request when onCreate has not run yet or shutdown has already
		// cleared the fields.
		if (syncClient == null) {
			return 0;
		}
		if (application == null) {
			return 0;
		}
		LatestNotice ret;
		// The parameters are set on the shared client and then sent as two separate calls. The
		// shown caller, syncAllCategories, holds the class lock around both, so no timer can
		// change the parameters in between.
		syncClient.setPhoneOptionRequest(application.schoolCode, application.sessionToken, category);
		ret = syncClient.requestAllNotify();

		if (application == null){
			application = (MyApplication) getApplication();
		}
		if (application.classInfo == null) {
			application.classInfo = new LatestNotice();
		}
		// A null reply leaves classInfo unchanged and still returns 0.
		if (ret != null) {
			synchronized (application.classInfo) {
				application.classInfo.code = ret.code;
				application.classInfo.errorMsg = ret.errorMsg;
				// code 0 means the server returned data. Only then is the group for the
				// requested category stored. An empty or missing group returns -2 and keeps the
				// old group, but code and errorMsg are still overwritten above.
				if (application.classInfo != null && ret.code == 0) {
					// Category numbers do not map one to one onto group numbers: 3 fills group4, 4
					// fills group5 and 5 fills group3. syncAndNotify and the notify methods use
					// the same mapping.
					switch (category) {
					case 1:
						if (ret.group1 != null && ret.group1.count > 0) {
							application.classInfo.group1 = ret.group1;
						} else {
							return -2;
						}
						break;
					case 2:
						if (ret.group2 != null && ret.group2.count > 0) {
							application.classInfo.group2 = ret.group2;
						} else {
							return -2;
						}
						break;
					case 3:
						if (ret.group4 != null && ret.group4.count > 0) {
							application.classInfo.group4 = ret.group4;
						} else {
							return -2;
						}
						break;
					case 4:
						if (ret.group5 != null && ret.group5.count > 0) {
							application.classInfo.group5 = ret.group5;
						} else {
							return -2;
						}
						break;
					case 5:
						if (ret.group3 != null && ret.group3.count > 0) {
							application.classInfo.group3 = ret.group3;
						} else {
							return -2;
						}
						break;
					case 6:
						if (ret.group6 != null && ret.group6.count > 0) {
							application.classInfo.group6 = ret.group6;
						} else {
							return -2;
						}
						break;
					case 7:// 课程表信息
						// The course is stored even when it is null, so this case never returns
						// -2.
						application.classInfo.todayCourse = ret.todayCourse;
						break;
					default:
						;
					}
				} else if (ret.code == -1) {
					application.userName = ret.errorMsg;
					application.getClass();
					broadcast(50020, "com.welsatro.pocketschool.patriarch.main");
					if (heartbeat != null) {
						heartbeat.running = false;
					}
					return -1;
				}
			}
		}
		return 0;
	}

	/**
	 * 系统广播
	 * 
	 */
	final void broadcast(int what, String action) {
		// The extras carry only the int "what". Receivers tell categories apart by that code: the
		// shown callers send 50034 to 50040 per category and 50020 for a forced logout.
		Intent ret = new Intent(action);
		Bundle data = new Bundle();
		data.putInt("what", what);
		ret.putExtras(data);
		sendBroadcast(ret);
	}

	/**
	 * 定时任务: 服务已停止(shutdown 清空了字段)时直接返回
	 */
	static synchronized void handleTimerItem(UpdateService service, int category) {
		// This method and syncAndNotify are both static synchronized on UpdateService.class, so
		// the null check and the sync run under one lock, and the nested call re-enters it.
		if (service.application != null && service.syncClient != null) {
			syncAndNotify(service, category);
		}
	}

	/**
	 * 同步指定类型的消息并提示或通知界面; 账号在别处登录时停止运行
	 * (七个定时任务和心跳线程共用 syncClient 的请求参数, 所以依次执行)
	 */
	static synchronized void syncAndNotify(UpdateService service, int category) {
		// Unlike loadCategory, this stores the group even when it is null or empty, and it keeps
		// the whole reply in syncResult.
		service.syncClient.setPhoneOptionRequest(service.application.schoolCode, service.application.sessionToken, category);
		service.syncResult = service.syncClient.requestAllNotify();
		// classInfo is not created here, so until other code creates it nothing is stored,
		// notified or broadcast.
		if (service.application != null && service.application.classInfo != null && service.syncResult != null) {
			synchronized (service.application.classInfo) {
				service.application.classInfo.code = service.syncResult.code;
				service.application.classInfo.errorMsg = service.syncResult.errorMsg;
				if (service.application.classInfo != null && service.syncResult.code == 0) {
					// Each case stores its group and then either calls the matching notify method
					// (restartFlag true) or broadcasts its what code. For example, category 5
					// stores group3 and then calls notifyTeachNews or sends 50036.
					switch (category) {
					case 1:
						service.application.classInfo.group1 = service.syncResult.group1;
						if (service.restartFlag) {
							service.notifySystemNotice();
							break;
						}
						service.application.getClass();
						service.broadcast(50034, "com.welsatro.pocketschool.patriarch.main");
						break;
					case 2:
						service.application.classInfo.group2 = service.syncResult.group2;
						if (service.restartFlag) {
							service.notifySchoolNotice();
							break;
						}
						service.application.getClass();
						service.broadcast(50035, "com.welsatro.pocketschool.patriarch.main");
						break;
					case 3:
						service.application.classInfo.group4 = service.syncResult.group4;
						if (service.restartFlag) {
							service.notifyClassNotice();
							break;
						}
						service.application.getClass();
						service.broadcast(50037, "com.welsatro.pocketschool.patriarch.main");
						break;
					case 4:
						service.application.classInfo.group5 = service.syncResult.group5;
						if (service.restartFlag) {
							service.notifyTeachInfo();
							break;
						}
						service.application.getClass();
						service.broadcast(50038, "com.welsatro.pocketschool.patriarch.main");
						break;
					case 5:
						service.application.classInfo.group3 = service.syncResult.group3;
						if (service.restartFlag) {
							service.notifyTeachNews();
							break;
						}
						service.application.getClass();
						service.broadcast(50036, "com.welsatro.pocketschool.patriarch.main");
						break;
					case 6:
						service.application.classInfo.group6 = service.syncResult.group6;
						if (service.restartFlag) {
							service.notifySocialInfo();
							break;
						}
						service.application.getClass();
						service.broadcast(50039, "com.welsatro.pocketschool.patriarch.main");
						break;
					case 7:
						service.application.classInfo.todayCourse = service.syncResult.todayCourse;
						if (service.restartFlag) {
							service.notifyCurriculum();
							break;
						}
						service.application.getClass();
						service.broadcast(50040, "com.welsatro.pocketschool.patriarch.main");
						break;
					default:
						break;
					}
				} else if (service.syncResult.code == -1) {
					if (service.heartbeat != null) {
						service.heartbeat.running = false;
					}
					service.application.userName = service.syncResult.errorMsg;
					if (service.restartFlag) {
						service.notifier.show("账号异地登陆，您被迫下线", "", "账号异地登陆，您被迫下线");
					} else {
						service.application.getClass();
						service.broadcast(50020, "com.welsatro.pocketschool.patriarch.main");
					}
				}
			}
		}
	}

	/**
	 * 依次同步全部分类, 每类之间间隔一秒; 被后台停止运行时退出
	 */
	static synchronized void syncAllCategories(UpdateService service) {
		// Steps 1 to 7 request categories 1, 2, 5, 3, 4, 6, 7 in that order and broadcast 50034 to
		// 50040 in step order. Each code therefore matches the one syncAndNotify sends for the
		// same category, e.g. step 3 loads category 5 and sends 50036.
		for (int step = 1; step < 8; step++) {
			int result;
			switch (step) {
			case 1:
				result = service.loadCategory(1);
				// A -1 ends the whole run; loadCategory has already stopped the heartbeat and told
				// the main screen.
				if (result == -1) {
					return;
				}
				if (result == -2) {
					// continue skips both the broadcast and the one-second pause below, so a
					// category with no data goes straight to the next one.
					continue;
				}
				if (service.application != null) {
					service.application.getClass();
					service.broadcast(50034, "com.welsatro.pocketschool.patriarch.main");
				}
				break;
			case 2:
				result = service.loadCategory(2);
				if (result == -1) {
					return;
				}
				if (result == -2) {
					continue;
				}
				if (service.application != null) {
					service.application.getClass();
					service.broadcast(50035, "com.welsatro.pocketschool.patriarch.main");
				}
				break;
			case 3:
				result = service.loadCategory(5);
				if (result == -1) {
					return;
				}
				if (result == -2) {
					continue;
				}
				if (service.application != null) {
					service.application.getClass();
					service.broadcast(50036, "com.welsatro.pocketschool.patriarch.main");
				}
				break;
			case 4:
				result = service.loadCategory(3);
				if (result == -1) {
					return;
				}
				if (result == -2) {
					continue;
				}
				if (service.application != null) {
					service.application.getClass();
					service.broadcast(50037, "com.welsatro.pocketschool.patriarch.main");
				}
				break;
			case 5:
				if (service.loadCategory(4) == -1) {
					return;
				}
				if (service.application != null) {
					service.application.getClass();
					service.broadcast(50038, "com.welsatro.pocketschool.patriarch.main");
				}
				break;
			case 6:
				result = service.loadCategory(6);
				if (result == -1) {
					return;
				}
				if (result == -2) {
					continue;
				}
				if (service.application != null) {
					service.application.getClass();
					service.broadcast(50039, "com.welsatro.pocketschool.patriarch.main");
				}
				break;
			case 7:
				result = service.loadCategory(7);
				if (result == -1) {
					return;
				}
				if (result == -2) {
					continue;
				}
				if (service.application != null) {
					service.application.getClass();
					service.broadcast(50040, "com.welsatro.pocketschool.patriarch.main");
				}
				break;
			default:
				break;
			}
			// The pause runs while the class lock is held, so timer tasks calling handleTimerItem
			// wait. A full run blocks them for at least one second per category that returned
			// data, plus the network time.
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				// An interrupt is only printed and the loop goes on to the next step.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clearing application and syncClient below makes any timer callback still in flight return at
	 * handleTimerItem's check instead of sending a request.
	 */
	public final void shutdown() {
		// Each timer is checked for null because onCreate's login-check branch creates none of
		// them.
		if (systemTimer != null) {
			systemTimer.cancel();
		}
		if (schoolTimer != null) {
			schoolTimer.cancel();
		}
		if (classTimer != null) {
			classTimer.cancel();
		}
		if (teachInfoTimer != null) {
			teachInfoTimer.cancel();
		}
		if (teachNewsTimer != null) {
			teachNewsTimer.cancel();
		}
		if (socialTimer != null) {
			socialTimer.cancel();
		}
		if (curriculumTimer != null) {
			curriculumTimer.cancel();
		}
		if (heartbeat != null) {
			heartbeat.running = false;
		}
		if (notifier != null) {
			notifier.cancelAll();
			// notifier is nulled after release; the notify methods build a new NotificationHelper
			// when they find it null.
			notifier.release();
			notifier = null;
		}
		// The receiver is registered only in onCreate. shutdown must run at most once after
		// onCreate, because unregistering an unknown receiver throws; onDestroy calls it only
		// while syncClient is still set (loadCategory may set application again).
		this.unregisterReceiver(receiver);
		logTag = null;
		application = null;
		syncClient = null;
		currentMessage = null;
		syncStatus = null;
		settingsPrefs = null;
		sessionInfo = null;
		// When onDestroy follows, syncClient is already null, so shutdown is not run a second
		// time.
		this.stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service can only be started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if(MyApplication.isRunning){
			Log.e(logTag, "******************UpdateService  onCreate()****************");
			}
		instance = this;
		application = ((MyApplication) getApplication());
		syncClient = application.getPushService();
		// Only senders holding the permission passed to registerReceiver reach this receiver;
		// priority 1000 places it early among receivers of an ordered broadcast.
		receiver = new PocketSchoolPatriarchReciver();
		receiverFilter = new IntentFilter();
		application.getClass();
		receiverFilter.addAction("com.welsatro.pocketschool.patriarch.update.service");
		receiverFilter.setPriority(1000);
		this.registerReceiver(receiver, receiverFilter, "com.welsatro.pocketschool.patriarch.permission.SERVICE", null);
		notifier = new NotificationHelper(this);
		// Both maps are taken from the application rather than created here.
		noticeVersions = application.getTempMap();
		lastVersions = application.getCacheMap();
		if (application == null){
			Log.e(logTag, "******************m_application == null****************");
		}
		if (application.schoolCode == null) {
			Log.e(logTag, "******************m_application.account == null****************");
			}
		// With no school code, no timers or heartbeat start. Instead restartFlag is set so later
		// results become notifications, and a login check runs from the saved credentials.
		if (application == null || application.schoolCode == null) {
			restartFlag = true;
			try {
				application.appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException notfound) {
				notifier.show("出错啦", "获取版本信息错误", "版本信息获取有误,请重新登入!");
				notfound.printStackTrace();
				// By this point the receiver is already registered, so shutdown can still
				// unregister it after this early return.
				return;
			}
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			// The telephony device id is used as the session token that later requests send.
			application.sessionToken = tm.getDeviceId();
			if (settingsPrefs == null) {
				settingsPrefs = new SettingsPrefs();
			}
			if (sessionInfo == null) {
				sessionInfo = SettingsPrefs.getLoginInfo(this);
			}
			application.soundEnabled = sessionInfo.ringing;
			if (sessionInfo.account != null && sessionInfo.password != null && sessionInfo.school != null) {
				// The login check runs on its own thread, so its work stays off the thread that
				// runs onCreate.
				new Thread(new LoginCheckTask(this)).start();
			} else {
				notifier.show("出错啦", "获取信息错误", "信息获取有误,请重新登入!");
			}
		} else {
			// A school code is present, so the heartbeat and the seven per-category timers start.
			heartbeat = new PollingThread(this);
			heartbeat.running = true;
			heartbeat.start();
			systemTimer = new Timer();
			schoolTimer = new Timer();
			classTimer = new Timer();
			teachInfoTimer = new Timer();
			teachNewsTimer = new Timer();
			socialTimer = new Timer();
			curriculumTimer = new Timer();
			List<Stats> stats = application.pushPeriods.getItems();
		
			// Each category gets its own Timer, so a slow network call in one category never
			// delays the others. Every timer first fires after one second and then repeats at that
			// stat's period in seconds, for example 30 gives a 30000 ms period. stats must hold
			// at least seven entries in this order.
			systemTimer.schedule(new PushTimerTask(this,stats),1000L,stats.get(0).getPeriod()*1000L);
			schoolTimer.schedule(new SchoolNoticeTask(this,stats),1000L,stats.get(1).getPeriod()*1000L);
			classTimer.schedule(new ClassNoticeTask(this,stats),1000L,stats.get(2).getPeriod()*1000L);
			teachInfoTimer.schedule(new TeachInfoTask(this,stats),1000L,stats.get(3).getPeriod()*1000L);
			teachNewsTimer.schedule(new TeachNewsTask(this,stats),1000L,stats.get(4).getPeriod()*1000L);
			socialTimer.schedule(new SocialInfoTask(this,stats),1000L,stats.get(5).getPeriod()*1000L);
			curriculumTimer.schedule(new CurriculumTask(this,stats),1000L,stats.get(6).getPeriod()*1000L);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(MyApplication.isRunning){
			Log.e(logTag, "**************UpdateService   onDestroy()************");
			}
		// 未经 shutdown 停止(stopService 或系统停止)时在此释放
		if (syncClient != null) {
			shutdown();
		}
		logTag = null;
	}

	/**
	 * 为有新消息的联系人分组发出系统通知
	 */
	public final void dispatchNewMessages() {
		if (application == null || application.settingsData == null) {
			return;
		}
		// Locks settingsData, the list it edits, while it reads contacts from contactData.
		synchronized (application.settingsData) {
			if (application.settingsData == null) {
				return;
			}
			Iterator<Contact> contacts = application.contactData.items.iterator();
			while (contacts.hasNext()) {
				Contact contact = contacts.next();
				if (contact.messages != null && contact.messages.size() > 0) {
					if (application == null) {
						return;
					}
					// Only a contact's newest message, the last one in its list, is compared.
					currentMessage = contact.messages.getLast();
					if (currentMessage == null) {
						continue;
					}
					// There are three cases per account. With no stored id, the contact is
					// appended, notified and its id stored. With the same id, it was already
					// notified. With a different id, its entry is replaced. Example: stored 12 and
					// newest 15 gives replace, notify and store 15; the next call sees 15 and
					// skips.
					if (lastVersions.get(contact.account) == null) {
						application.settingsData.items.add(contact);
						notifier.show(contact.name, currentMessage.title, currentMessage.content);
						lastVersions.put(contact.account, currentMessage.id);
					} else if (((Integer) lastVersions.get(contact.account)).intValue() == currentMessage.id) {
						continue;
					} else {
						// If settingsData has no entry for this account, nothing is notified and
						// the old id stays stored, so the same check repeats on the next call.
						Iterator<Contact> cdeletes = application.settingsData.items.iterator();
						while (cdeletes.hasNext()) {
							Contact citem = cdeletes.next();
							if (contact.account.equals(citem.account)) {
								// Removing and re-adding moves the contact to the end of the list.
								// The break right after it stops the iterator from being advanced
								// over the changed list.
								application.settingsData.items.remove(citem);
								application.settingsData.items.add(contact);
								notifier.show(contact.name, currentMessage.title, currentMessage.content);
								lastVersions.put(contact.account, currentMessage.id);
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the newest group1 message when it is unread and its id differs from the one stored
	 * under key 9000. Every notify method follows these steps with its own group, key and title.
	 */
	public final void notifySystemNotice() {
		if (application == null || application.classInfo == null) {// 如果没有缓存或初始化失败则退出
			return;
		}
		synchronized (application.classInfo) {
			if (application.classInfo.group1 != null) {
				systemCount = application.classInfo.group1.count;// 获取推送提示条数
				if (application.classInfo.group1.items == null || application.classInfo.group1.items.size() <= 0 || systemCount <= 0) {// 数据为空则退出
					return;
				} else {// 数据存在
					// Only the first item is checked, so if it is read nothing is shown, even when
					// later items are unread.
					currentMessage = application.classInfo.group1.items.getFirst();
					if (currentMessage == null) {// 数据为空则退出
						return;
					}
					if(currentMessage.status!=0){//已读，则退出
						return;
					}
					// The first id ever seen is stored and also shown. Example: stored 41 with
					// first item 41 returns; first item 42 stores 42 and shows it.
					if (noticeVersions.get(9000) == null) {
						noticeVersions.put(9000, currentMessage.id);
					} else {
						if (((Integer) noticeVersions.get(9000)).intValue() == currentMessage.id) {
							return;
						} else {
							noticeVersions.put(9000, currentMessage.id);
						}
					}
					if (notifier == null) {
						notifier = new NotificationHelper(this);
					}
					notifier.show(getString(R.string.system_notify), currentMessage.title, currentMessage.content);
				}
			}
		}
	}
	/**
	 * Same steps as notifySystemNotice for group2, using key 9001.
	 */
	public final void notifySchoolNotice() {//提示学校通知
		if (application == null || application.classInfo == null) {// 如果没有缓存或初始化失败则退出
			return;
		}
		synchronized (application.classInfo) {
			if (application.classInfo.group2 != null) {
				schoolCount = application.classInfo.group2.count;// 获取推送提示条数
				if (application.classInfo.group2.items == null || application.classInfo.group2.items.size() <= 0 || schoolCount <= 0) {// 数据为空则退出
					return;
				} else {// 数据存在
					currentMessage = application.classInfo.group2.items.getFirst();
					if (currentMessage == null) {// 数据为空则退出
						return;
					}
					if(currentMessage.status!=0){//已读，则退出
						return;
					}
					if (noticeVersions.get(9001) == null) {
						noticeVersions.put(9001, currentMessage.id);
					} else {
						if (((Integer) noticeVersions.get(9001)).intValue() == currentMessage.id) {
							return;
						} else {
							noticeVersions.put(9001, currentMessage.id);
						}
					}
					if (notifier == null) {
						notifier = new NotificationHelper(this);
					}
					notifier.show(getString(R.string.school_notify), currentMessage.title, currentMessage.content);
				}
			}
		}
	}
	
	/**
	 * Same steps as notifySystemNotice for group4, using key 9003.
	 */
	public final void notifyClassNotice() {//提示班级通知
		if (application == null || application.classInfo == null) {// 如果没有缓存或初始化失败则退出
			return;
		}
		synchronized (application.classInfo) {
			if (application.classInfo.group4 != null) {
				classCount = application.classInfo.group4.count;// 获取推送提示条数
				if (application.classInfo.group4.items == null || application.classInfo.group4.items.size() <= 0 || classCount <= 0) {// 数据为空则退出
					return;
				} else {// 数据存在
					currentMessage = application.classInfo.group4.items.getFirst();
					if (currentMessage == null) {// 数据为空则退出
						return;
					}
					if(currentMessage.status!=0){//已读，则退出
						return;
					}
					if (noticeVersions.get(9003) == null) {
						noticeVersions.put(9003, currentMessage.id);
					} else {
						if (((Integer) noticeVersions.get(9003)).intValue() == currentMessage.id) {
							return;
						} else {
							noticeVersions.put(9003, currentMessage.id);
						}
					}
					if (notifier == null) {
						notifier = new NotificationHelper(this);
					}
					notifier.show(getString(R.string.class_notify), currentMessage.title, currentMessage.content);
				}
			}
		}
	}
	
	/**
	 * Same steps as notifySystemNotice for group3, using key 9002.
	 */
	public final void notifyTeachNews() {//提示教学资讯
		if (application == null || application.classInfo == null) {// 如果没有缓存或初始化失败则退出
			return;
		}
		synchronized (application.classInfo) {
			if (application.classInfo.group3 != null) {
				teachNewsCount = application.classInfo.group3.count;// 获取推送提示条数
				if (application.classInfo.group3.items == null || application.classInfo.group3.items.size() <= 0 || teachNewsCount <= 0) {// 数据为空则退出
					return;
				} else {// 数据存在
					currentMessage = application.classInfo.group3.items.getFirst();
					if (currentMessage == null) {// 数据为空则退出
						return;
					}
					if(currentMessage.status!=0){//已读，则退出
						return;
					}
					if (noticeVersions.get(9002) == null) {
						noticeVersions.put(9002, currentMessage.id);
					} else {
						if (((Integer) noticeVersions.get(9002)).intValue() == currentMessage.id) {
							return;
						} else {
							noticeVersions.put(9002, currentMessage.id);
						}
					}
					if (notifier == null) {
						notifier = new NotificationHelper(this);
					}
					notifier.show(getString(R.string.teach_news), currentMessage.title, currentMessage.content);
				}
			}
		}
	}
	
	/**
	 * Same steps as notifySystemNotice for group5, using key 9004.
	 */
	public final void notifyTeachInfo() {//提示教务信息
		if (application == null || application.classInfo == null) {// 如果没有缓存或初始化失败则退出
			return;
		}
		synchronized (application.classInfo) {
			if (application.classInfo.group5 != null) {
				teachInfoCount = application.classInfo.group5.count;// 获取推送提示条数
				if (application.classInfo.group5.items == null || application.classInfo.group5.items.size() <= 0 || teachInfoCount <= 0) {// 数据为空则退出
					return;
				} else {// 数据存在
					currentMessage = application.classInfo.group5.items.getFirst();
					if (currentMessage == null) {// 数据为空则退出
						return;
					}
					if(currentMessage.status!=0){//已读，则退出
						return;
					}
					if (noticeVersions.get(9004) == null) {
						noticeVersions.put(9004, currentMessage.id);
					} else {
						if (((Integer) noticeVersions.get(9004)).intValue() == currentMessage.id) {
							return;
						} else {
							noticeVersions.put(9004, currentMessage.id);
						}
					}
					if (notifier == null) {
						notifier = new NotificationHelper(this);
					}
					notifier.show(getString(R.string.teach_info), currentMessage.title, currentMessage.content);
				}
			}
		}
	}
	
	/**
	 * Same steps as notifySystemNotice for group6, using key 9005.
	 */
	public final void notifySocialInfo() {//提示师生互动
		if (application == null || application.classInfo == null) {// 如果没有缓存或初始化失败则退出
			return;
		}
		synchronized (application.classInfo) {
			if (application.classInfo.group6 != null) {
				socialCount = application.classInfo.group6.count;// 获取推送提示条数
				if (application.classInfo.group6.items == null || application.classInfo.group6.items.size() <= 0 || socialCount <= 0) {// 数据为空则退出
					return;
				} else {// 数据存在
					currentMessage = application.classInfo.group6.items.getFirst();
					if (currentMessage == null) {// 数据为空则退出
						return;
					}
					if(currentMessage.status!=0){//已读，则退出
						return;
					}
					if (noticeVersions.get(9005) == null) {
						noticeVersions.put(9005, currentMessage.id);
					} else {
						if (((Integer) noticeVersions.get(9005)).intValue() == currentMessage.id) {
							return;
						} else {
							noticeVersions.put(9005, currentMessage.id);
						}
					}
					if (notifier == null) {
						notifier = new NotificationHelper(this);
					}
					notifier.show(getString(R.string.social_info), currentMessage.title, currentMessage.content);
				}
			}
		}
	}
	public final void notifyCurriculum() {//提示课表信息
		if (application == null || application.classInfo == null) {// 如果没有缓存或初始化失败则退出
			return;
		}
		synchronized (application.classInfo) {
			if (application.classInfo.todayCourse != null) {
				// todayCourse is a single message, not a group, so there is no count or
				// read-status check.
				currentMessage = application.classInfo.todayCourse;
				// 仅在今日课程尚未提示或显示过时提示(与主界面共用 9006)
				if (!currentMessage.silent && !Integer.valueOf(currentMessage.id).equals(noticeVersions.put(9006, currentMessage.id))) {
					if (notifier == null) {
						notifier = new NotificationHelper(this);
					}
					notifier.show(getString(R.string.today_curriculum), currentMessage.title, currentMessage.content);
				}
			}
		}
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (settingsPrefs == null) {
			settingsPrefs = new SettingsPrefs();
		}
		// Read on every start, after onCreate, so it replaces the restartFlag that onCreate set
		// when no school code was present. Mode 0 makes the file private to the app.
		SharedPreferences settings = getSharedPreferences("system_setting_data", 0);
		boolean restart = settings.getBoolean("isRestartUpdateService", false);
		if (restart) {
			restartFlag = true;
		} else {
			restartFlag = false;
		}
		// Pending notifications are cleared each time the service is started.
		if (notifier != null) {
			notifier.cancelAll();
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// super.onStartCommand calls onStart above and returns a sticky start mode, so the system
		// may recreate the service after killing it.
		return super.onStartCommand(intent, START_STICKY, startId);	
	}
}
