/*
 * Timer task that, on each run, passes its UpdateService and the category of the first Stats in
 * pushList to UpdateService.handleTimerItem; the list must hold at least one Stats element when
 * the task fires.
 */
package com.welsatro.pocketschool.patriarch.service;

import com.welsatro.pocketschool.patriarch.model.Stats;

import java.util.List;
import java.util.TimerTask;

final class PushTimerTask extends TimerTask {
	private final List pushList;

	PushTimerTask(UpdateService service, List pushList) {
		this.service = service;
		this.pushList = pushList;
	}

	public void run() {
		UpdateService.handleTimerItem(service, ((Stats) pushList.get(0)).getCategory());
	}

	final UpdateService service;
}
