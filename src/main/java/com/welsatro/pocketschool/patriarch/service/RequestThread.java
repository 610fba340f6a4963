/*
 * Runs a background loop that turns a numeric request code into one blocking web request on the
 * owning service's store. Another thread sets receiverAction and then requestCode. On its next
 * pass the loop clears the code, saves the result in a field of service.application and broadcasts
 * the same code with receiverAction. When no listed code is pending it sleeps 100 ms and checks
 * again. startLoop must be called before start(), and stopLoop ends the loop after the current
 * pass.
 */
package com.welsatro.pocketschool.patriarch.service;

import android.util.Log;

import com.welsatro.pocketschool.patriarch.ui.MyApplication;

final class RequestThread extends Thread {
	/**
	 * Starts false, so a thread started before startLoop leaves run() at once. It is volatile so a
	 * stopLoop call from another thread is seen by the loop.
	 */
	private volatile boolean running = false;
	/**
	 * Zero or any unlisted value means idle. It is volatile because callers write it while this
	 * thread reads and clears it.
	 */
	private volatile int requestCode = 0;
	/**
	 * Read when each broadcast is sent, so setting it before requestCode makes the broadcast carry
	 * the intended action.
	 */
	private String receiverAction = "";

	public void startLoop() {
		this.running = true;
	}

	public void setRequestCode(int requestCode) {
		// A new code replaces any code the loop has not yet picked up, so only the latest pending
		// request is served.
		this.requestCode = requestCode;
	}

	public void setReceiverAction(String receiverAction) {
		this.receiverAction = receiverAction;
	}

	public void stopLoop() {
		running = false;
	}

	/**
	 * Counts idle 100 ms sleeps only while MyApplication.isRunning. On the 61st sleep (about 6.1
	 * seconds idle) it logs once and restarts at zero.
	 */
	int idleCount = 0;

	public void run() {
		while (running) {
			// Each case clears the code, calls the store, saves the result on service.application
			// and then broadcasts, so the field already holds the new result when the broadcast
			// goes out. A runtime exception from a store call is not caught in any case and ends
			// run(), so no later code is served.
			switch (requestCode) {
			case 50015:
				// Cleared before the blocking call, so a code set while the request runs survives
				// for the next pass instead of being wiped afterwards.
				requestCode = 0;
				service.application.updateInfo = service.store
						.requestVersionCompare();
				service.broadcast(50015, receiverAction);
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_GET_COMPARE_VERSION_MSG************");
				}
				break;
			case 50000:
				requestCode = 0;
				service.application.loginInfo = service.store.requestLogin();
				service.broadcast(50000, receiverAction);
				break;
			case 50031:
				requestCode = 0;
				service.application.schoolAddress = service.store.requestSchoolIp();
				service.broadcast(50031, receiverAction);
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_GET_IP_MSG************");
				}
				break;
			case 40001:
				requestCode = 0;
				// Logout only sends the request: nothing is saved and nothing is broadcast.
				service.store.requestLogout();
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_LOGOUT_REQUEST************");
				}
				break;
			case 50001:
				requestCode = 0;
				service.application.classInfo = service.store.requestAllNotify();
				service.broadcast(50001, receiverAction);
				// 获取业务消息
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_GET_ALL_NOTIFY_MSG************");
				}
				break;
			case 50009:
				requestCode = 0;
				// actionResult is shared by 50008, 50009, 50010, 50022, 50032, 50033 and 50043, so
				// only the broadcast code shows which action produced its current value.
				service.application.actionResult = service.store
						.requestModifyPassword();
				service.broadcast(50009, receiverAction);
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_MODIFY_PWD_MSG************");
				}
				break;
			case 50002:
				requestCode = 0;
				// 50002, 50003, 50004, 50011 and 50013 all write notifyList, so each overwrites
				// what the previous one stored.
				service.application.notifyList = service.store
						.requestSystemNotify();
				service.broadcast(50002, receiverAction);
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_GET_SYSTEM_NOTIFY_MSG************");
				}
				break;
			case 50003:
				requestCode = 0;
				service.application.notifyList = service.store
						.requestSchoolNotify();
				service.broadcast(50003, receiverAction);
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_GET_SCHOOL_NOTIFY_MSG************");
				}
				break;
			case 50004:
				requestCode = 0;
				service.application.notifyList = service.store
						.requestClassNotify();
				service.broadcast(50004, receiverAction);
				// 获取班级消息
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_GET_CLASS_NOTIFY_MSG************");
				}
				break;
			case 50005:
				requestCode = 0;
				service.application.personLetters = service.store
						.requestPersonLetter();
				service.broadcast(50005, receiverAction);
				// 获取电子公告
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_GET_PERSON_LETTER_MSG************");
				}
				break;
			case 50006:
				requestCode = 0;
				service.application.chatContent = service.store
						.requestPersonDetailLetter();
				service.broadcast(50006, receiverAction);
				// 获取电子公告详情
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_GET_PERSON_LETTER_DETAIL_MSG************");
				}
				break;
			case 50008:
				requestCode = 0;
				service.application.actionResult = service.store
						.requestModifyUserInfo();
				service.broadcast(50008, receiverAction);
				// 更新个人资料
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_MODIFY_USER_INFO_MSG************");
				}
				break;
			case 50044:
				requestCode = 0;
				// Makes the same store call as 50025 but puts the result in studentList rather
				// than classList.
				service.application.studentList = service.store
						.requestDoingNow();
				service.broadcast(50044, receiverAction);
				// 获取今日课程
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_GET_CURRICULUM_MSG************");
				}
				break;
			case 50012:
				requestCode = 0;
				// 50012 and 50016 make the same request into homeworkDetail and differ only in the
				// code they broadcast.
				service.application.homeworkDetail = service.store
						.requestHomeWorkDetail();
				service.broadcast(50012, receiverAction);
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_GET_TODAYCURRICULUM_DETAIL_MSG************");
				}
				break;
			case 50016:
				requestCode = 0;
				service.application.homeworkDetail = service.store
						.requestHomeWorkDetail();
				service.broadcast(50016, receiverAction);
				// 获取今日课程详情
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_GET_TEACH_INFO_DETAIL_MSG************");
				}
				break;
			case 50010:
				requestCode = 0;
				service.application.actionResult = service.store
						.requestSendLetter();
				service.broadcast(50010, receiverAction);
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_SEND_LETTER_MSG************");
				}
				break;
			case 50022:
				requestCode = 0;
				service.application.actionResult = service.store
						.requestReceipt();
				service.broadcast(50022, receiverAction);
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_REQ_RECEIPT_MSG************");
				}
				break;
			case 50013:
				requestCode = 0;
				// Makes the same request as 50002 under its own broadcast code.
				service.application.notifyList = service.store
						.requestSystemNotify();
				service.broadcast(50013, receiverAction);
				// 系统消息详情
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_GET_SOCIALINFO_DETAIL_MSG************");
				}
				break;
			case 50011:
				requestCode = 0;
				// Makes the same request as 50003 under its own broadcast code.
				service.application.notifyList = service.store
						.requestSchoolNotify();
				service.broadcast(50011, receiverAction);
				// 学校消息详情
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_GET_TEACH_NEWS_DETAIL_MSG************");
				}
				break;
			case 50030:
				requestCode = 0;
				service.application.bindingCode = service.store
						.requestVerificationCode();
				service.broadcast(50030, receiverAction);
				// 获取验证码
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_GET_VERIFICATION_CODE_MSG************");
				}
				break;
			case 50032:
				requestCode = 0;
				service.application.actionResult = service.store
						.requestPhoneBinding();
				service.broadcast(50032, receiverAction);
				// 设备绑定
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_PHONE_BINDING_MSG************");
				}
				break;
			case 50033:
				requestCode = 0;
				service.application.actionResult = service.store
						.requestForgetPassword();
				service.broadcast(50033, receiverAction);
				// 忘记密码
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_FORGET_PASSWORD_MSG************");
				}
				break;
			case 50043:
				requestCode = 0;
				service.application.actionResult = service.store.requestChat();
				service.broadcast(50043, receiverAction);
				// 普通聊天消息发送
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_SENDCHATCONTENT_MSG************");
				}
				break;
			case 50042:
				requestCode = 0;
				service.application.chatContent = service.store
						.requestChatContent();
				service.broadcast(50042, receiverAction);
				// 获取聊天内容
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_GETCHATCONTENT_MSG************");
				}
				break;
			case 50025:
				requestCode = 0;
				service.application.classList = service.store.requestDoingNow();
				service.broadcast(50025, receiverAction);
				// 获取正在做什么
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_GETDOINGNOW_MSG************");
				}
				break;
			case 50024:
				requestCode = 0;
				// 50024 and 50023 make the same call. The contacts returned depend on parameters
				// set on the store before the code was issued, and the code alone picks
				// parentContacts or teacherContacts.
				service.application.parentContacts = service.store
						.requestAllContactors();
				service.broadcast(50024, receiverAction);
				// 获取家长通讯录
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_GETPATRIACH_MSG************");
				}
				break;
			case 50023:
				requestCode = 0;
				service.application.teacherContacts = service.store
						.requestAllContactors();
				service.broadcast(50023, receiverAction);
				// 获取教师通讯录
				if (MyApplication.isRunning) {
					Log.e(service.tag,
							"**************SERVICE_GETTEACHERS_MSG************");
				}
				break;
			default:
				try {
					// Reached only when no listed code is pending. The 100 ms pause keeps the loop
					// from spinning.
					Thread.sleep(100);
					if (MyApplication.isRunning) {
						idleCount++;
						if (idleCount > 60) {
							idleCount = 0;
							Log.e(service.tag,
									"**************SERVICE_SLEEP************");
						}
					}
				} catch (Exception e) {
					// An interruption during the sleep is printed and the loop goes on, so
					// interrupting the thread does not stop it; stopLoop does.
					e.printStackTrace();
				}
				break;
			}
		}
	}

	final PocketSchoolPatriarchService service;

	/**
	 * The service supplies the store, the application object each case writes, the broadcast
	 * method and the log tag.
	 */
	public RequestThread(PocketSchoolPatriarchService service) {
		this.service = service;
	}
}
