package com.welsatro.pocketschool.patriarch.service;

import com.welsatro.pocketschool.patriarch.model.Stats;

import java.util.List;
import java.util.TimerTask;

final class TeachNewsTask extends TimerTask {
	  TeachNewsTask(UpdateService service, List list) {
		this.service = service;
		items = list;
	}

	 final UpdateService service;
	private final List items;

	public final void run() {
		// The list must hold a Stats at index 4, so at least five entries, or every run throws.
		UpdateService.handleTimerItem(service, ((Stats) items.get(4)).getCategory());
	}

}
