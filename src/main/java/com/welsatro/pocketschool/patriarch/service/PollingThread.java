/*
 * Background loop that runs one category sync, then repeats passes separated by a 10 second sleep
 * until running is false. Each pass made while the network was last seen up fetches recent
 * contacts, then either dispatches new messages or broadcasts to the main screen, depending on
 * service.restartFlag. Every 31st such pass reloads the parent or the teacher contact list in
 * turn. Every 10th pass rechecks connectivity. A reply code of -1 from any request stops the loop
 * and reports a forced logout.
 */
package com.welsatro.pocketschool.patriarch.service;

import android.util.Log;

import com.welsatro.pocketschool.patriarch.model.Roster;
import com.welsatro.pocketschool.patriarch.ui.MyApplication;
import com.welsatro.pocketschool.patriarch.util.NetworkUtils;

final class PollingThread extends Thread {
	final UpdateService service;

	public PollingThread(UpdateService service) {
		this.service = service;
		networkCheckTick = 0;
		pollCounter = 0;
		alternate = false;
		unusedCounter = 0;
		pollInterval = 10000;
		networkOk = true;
		running = true;
	}

	/**
	 * Milliseconds slept after each pass.
	 */
	final int pollInterval;
	/**
	 * Counts every pass up to 10; reaching 10 triggers the connectivity check and resets the
	 * count.
	 */
	int networkCheckTick;
	/**
	 * Counts only passes that polled the server, so it drives the 31-pass contact refresh.
	 */
	int pollCounter;
	/**
	 * Starts false, so pass 31 loads parent contacts (option 2), pass 62 loads teacher contacts
	 * (option 1), and so on.
	 */
	boolean alternate;
	int unusedCounter;
	boolean running;
	/**
	 * Starts true, so polling begins before the first connectivity check.
	 */
	boolean networkOk;

	public final void run() {
		super.run();
		Log.e("UpdateService", (new StringBuilder("thread id= ")).append(getId()).toString());
		UpdateService.syncAllCategories(service);
		do {
			if (!running)
				break;
			if (MyApplication.isRunning)
				Log.e("UpdateService", " ************UpdateService运行中**********");
			if (networkOk && service.application != null) {
				service.syncClient.setUserTokenRequest(service.application.schoolCode, service.application.sessionToken);
				service.application.contactData = service.syncClient.requestRecentContacts();
				if (service.application != null && service.application.contactData != null)
					if (service.application.contactData.code == 0) {
						// New messages are acted on only when the total is positive and the item
						// list is non-empty.
						if (service.application.contactData.msgTotalCount > 0 && service.application.contactData.items != null && service.application.contactData.items.size() > 0)
							if (service.restartFlag)
								service.dispatchNewMessages();
							else
								service.broadcast(50027, "com.welsatro.pocketschool.patriarch.main");
					} else if (service.application.contactData.code == -1) {
						// The rest of this pass, including the sleep, still runs; the loop exits
						// at the next check of running.
						running = false;
						service.application.userName = service.application.contactData.errorMsg;
						if (service.restartFlag)
							service.notifier.show("账号异地登陆，您被迫下线", "", "账号异地登陆，您被迫下线");
						else
							service.broadcast(50020, "com.welsatro.pocketschool.patriarch.main");
					}
				// The pollCounter > 0 test keeps the refresh from firing once the counter wraps to
				// negative values.
				pollCounter++;
				// every 31st poll refreshes one of the two contact lists, alternating between them
				if (pollCounter > 0 && pollCounter % 31 == 0)
					if (alternate) {
						alternate = false;
						service.syncClient.setNotifyOptionRequest(service.application.schoolCode, 1, service.application.sessionToken);
						Roster result = service.syncClient.requestAllContactors();
						if (result != null && result.code == 0) {
							service.application.teacherContacts = result;
							if (!service.restartFlag)
								service.broadcast(50028, "com.welsatro.pocketschool.patriarch.contactors");
						} else if (result != null && result.code == -1) {
							running = false;
							service.application.userName = result.errorMsg;
							if (service.restartFlag)
								service.notifier.show("账号异地登陆，您被迫下线", "", "账号异地登陆，您被迫下线");
							else
								service.broadcast(50020, "com.welsatro.pocketschool.patriarch.main");
						}
					} else {
						alternate = true;
						service.syncClient.setNotifyOptionRequest(service.application.schoolCode, 2, service.application.sessionToken);
						Roster result = service.syncClient.requestAllContactors();
						if (result != null && result.code == 0) {
							service.application.parentContacts = result;
							if (!service.restartFlag)
								service.broadcast(50029, "com.welsatro.pocketschool.patriarch.contactors");
						} else if (result != null && result.code == -1) {
							running = false;
							service.application.userName = result.errorMsg;
							if (service.restartFlag)
								service.notifier.show("账号异地登陆，您被迫下线", "", "账号异地登陆，您被迫下线");
							else
								service.broadcast(50020, "com.welsatro.pocketschool.patriarch.main");
						}
					}
			}
			// This counts every pass, polled or not, so connectivity is rechecked after about 100
			// seconds of sleep.
			if (++networkCheckTick == 10) {
				System.gc();
				networkCheckTick = 0;
				networkOk = NetworkUtils.isNetworkAvailable(service);
				if (service.restartFlag) {
					// networkAlertShown is never cleared in this loop, so this alert appears at
					// most once while restartFlag holds.
					if (!networkOk && !service.networkAlertShown) {
						service.notifier.show("网络异常，请检查网络！", "", "网络异常，请检查网络！");
						service.networkAlertShown = true;
					}
				} else {
					service.application.syncing = networkOk;
					service.broadcast(50019, "com.welsatro.pocketschool.patriarch.main");
				}
			}
			// An interrupt only cuts the sleep short; the loop keeps going until running is false.
			try {
				Thread.sleep(pollInterval);
			} catch (InterruptedException ex) {
			}
		} while (true);
	}
}
