package com.welsatro.pocketschool.patriarch.service;

final class LoginCheckTask implements Runnable {
	 LoginCheckTask(UpdateService service) {
		this.service = service;
	}

    final UpdateService service;

	public final void run() {
		service.syncClient.setAccount(service.sessionInfo.name);
		service.application.cacheFile = service.syncClient.requestSchoolIp();
		if (service.application.cacheFile != null && service.application.cacheFile.priority == 0) {
			service.syncClient.setServerAddress(service.application.cacheFile.subject, service.application.cacheFile.body);
			service.syncClient.setLoginRequest(service.sessionInfo.account, service.sessionInfo.token, service.application.appVersion, service.application.sessionToken);
			service.application.loginInfo = service.syncClient.requestLogin();
			service.handler.sendEmptyMessage(8000);
		} else {
			service.notifier.show("出错啦", "获取信息错误", "信息获取有误,请重新登入!");
		}
	}

}
