package com.welsatro.pocketschool.patriarch.service;

import com.welsatro.pocketschool.patriarch.model.Stats;

import java.util.List;
import java.util.TimerTask;

final class ServiceItemTask4 extends TimerTask {
	  ServiceItemTask4(UpdateService service0, List list) {
		super();
		service = service0;
		items = list;
	}

	 final UpdateService service;
	private final List items;

	public final void run() {
		UpdateService.handleTimerItem(service, ((Stats) items.get(4)).getCategory());
	}

}
