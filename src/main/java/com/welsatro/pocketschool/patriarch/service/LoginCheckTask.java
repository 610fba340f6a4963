/*
 * Runnable that looks up the school's server address, then logs in with the session credentials,
 * stores the reply as application.loginInfo and sends message 8000 to the service handler, or
 * shows an error notification if the address lookup fails.
 */
package com.welsatro.pocketschool.patriarch.service;

final class LoginCheckTask implements Runnable {
	 LoginCheckTask(UpdateService service) {
		this.service = service;
	}

    final UpdateService service;

	public final void run() {
		service.syncClient.setAccount(service.sessionInfo.school);
		service.application.schoolAddress = service.syncClient.requestSchoolIp();
		// A null reply and a nonzero code both count as failure; message 8000 is sent even when
		// the login reply is null.
		if (service.application.schoolAddress != null && service.application.schoolAddress.code == 0) {
			service.syncClient.setServerAddress(service.application.schoolAddress.ipAddr, service.application.schoolAddress.port);
			service.syncClient.setLoginRequest(service.sessionInfo.account, service.sessionInfo.password, service.application.appVersion, service.application.sessionToken);
			service.application.loginInfo = service.syncClient.requestLogin();
			// Sent whatever requestLogin returned, so the handler must check loginInfo itself.
			service.handler.sendEmptyMessage(8000);
		} else {
			service.notifier.show("出错啦", "获取信息错误", "信息获取有误,请重新登入!");
		}
	}

}
