/*
 * Handles messages for UpdateService in three cases. After a login attempt (8000) it either shows
 * a notification or copies the login details onto the application and starts a new PollingThread.
 * On 50019 it copies the application's syncing state into that thread. On 50021 it copies
 * updateChecked into restartFlag.
 */
package com.welsatro.pocketschool.patriarch.service;

import android.os.Handler;
import android.os.Message;

import com.welsatro.pocketschool.patriarch.util.SettingsPrefs;

final class UpdateHandler extends Handler {
	final UpdateService service;

	UpdateHandler(UpdateService service) {
		this.service = service;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 8000:
			// A null result or a non-zero code counts as failure. Within a failure, updateCode 1
			// picks the upgrade notice over the generic error.
			if (service.application.loginInfo == null
					|| service.application.loginInfo.code != 0) {
				if (service.application.loginInfo != null
						&& service.application.loginInfo.updateCode == 1) {
					if (service.notifier != null) {
						service.notifier.show("升级提示", "版本升级", "家长版版本升级!");
					}
				} else {
					if (service.notifier != null) {
						service.notifier.show("出错啦", "获取信息错误", "信息获取有误,请重新登入!");
					}
				}
			} else {
				// schoolCode and userId both take detail.account.
				service.application.schoolCode = service.application.loginInfo.detail.account;
				service.application.pendingCount = service.application.loginInfo.detail.pendingCount;
				service.application.userId = service.application.loginInfo.detail.account;
				service.application.account = service.sessionInfo.account;
				if (service.settingsPrefs == null) {
					service.settingsPrefs = new SettingsPrefs();
				}
				SettingsPrefs.saveUrl(service, service.syncClient
						.getServerUrl());
				service.restartFlag = true;
				service.heartbeat = new PollingThread(service);
				service.heartbeat.running = true;
				service.heartbeat.start();
			}
			break;
		case 50019:
			// Ignored until both the polling thread and the application exist.
			if (service.heartbeat != null && service.application != null) {
				service.heartbeat.networkOk = service.application.syncing;
				if (service.heartbeat.networkOk && service.networkAlertShown) {
					service.networkAlertShown = false;
				}
			}
			break;
		case 50021:
			if (service.application != null) {
				service.restartFlag = service.application.updateChecked;
			}
			break;
		}
	}
}
