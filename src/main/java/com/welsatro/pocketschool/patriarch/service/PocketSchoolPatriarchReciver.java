/*
 * Routes an integer message code carried in a broadcast to the component that registered this
 * receiver. The code (extra "what") and an optional action string (extra "receiver_action") are
 * read from the extras. The exact class name of the delivering context then picks a branch, so a
 * subclass of a listed component matches none and its broadcast is dropped. A branch either calls
 * a shutdown method, hands both values to the service's worker, or posts the code as an empty
 * message to that component's handler.
 */
package com.welsatro.pocketschool.patriarch.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welsatro.pocketschool.patriarch.ui.AboutActivity;
import com.welsatro.pocketschool.patriarch.ui.ClassTeacherTalkActivity;
import com.welsatro.pocketschool.patriarch.ui.ContactorsActivity;
import com.welsatro.pocketschool.patriarch.ui.GuanZhuActivity;
import com.welsatro.pocketschool.patriarch.ui.LoginActivity;
import com.welsatro.pocketschool.patriarch.ui.MainActivity;
import com.welsatro.pocketschool.patriarch.ui.MainTabActivity;
import com.welsatro.pocketschool.patriarch.ui.ModifyPasswordActivity;
import com.welsatro.pocketschool.patriarch.ui.ModifyPersonInfoActivity;
import com.welsatro.pocketschool.patriarch.ui.NotificationsActivity;
import com.welsatro.pocketschool.patriarch.ui.PhoneBindingActivity;
import com.welsatro.pocketschool.patriarch.ui.SetCenterActivity;

public class PocketSchoolPatriarchReciver extends BroadcastReceiver {
	/**
	 * Kept between broadcasts and starting at 0, so a broadcast whose extras lack "what"
	 * dispatches the code from the previous broadcast again.
	 */
	int whatCode = 0;
	/**
	 * Only the service branch reads this, and it is cleared after every dispatch, so a later
	 * broadcast without "receiver_action" passes null to the worker.
	 */
	String receiverAction = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		// With either argument null there is nothing to dispatch, so this returns before either
		// field is touched.
		if(context == null || intent== null){
			return;
		}
		// A broadcast with no extras is ignored entirely: nothing is dispatched and neither field
		// changes.
		Bundle data = intent.getExtras();
		if(data != null){
			if(data.containsKey("what")){
				whatCode = data.getInt("what");
			}
			if(data.containsKey("receiver_action")){
				receiverAction = data.getString("receiver_action");
			}
			// dispatch the message code to whichever component registered this receiver
			if(context.getClass().getName().equals(PocketSchoolPatriarchService.class.getName())){
				// Code 40000 calls releaseResources and 40002 calls exitProcess on the service.
				// Any other code goes to the worker, with the action string set before the code.
				if(whatCode == 40000){
					((PocketSchoolPatriarchService)context).releaseResources();
				}else if(whatCode == 40002){
					((PocketSchoolPatriarchService)context).exitProcess();
				}else{
					((PocketSchoolPatriarchService)context).worker.setReceiverAction(receiverAction);
					((PocketSchoolPatriarchService)context).worker.setRequestCode(whatCode);
				}
			}else if(context.getClass().getName().equals(UpdateService.class.getName())){
				// UpdateService handles 40000 itself by calling shutdown. Every other code, 40002
				// included, is posted to its handler as an empty message.
				if(whatCode == 40000){
					((UpdateService)context).shutdown();
				}else {
					((UpdateService)context).handler.sendEmptyMessage(whatCode);
				}
			}else if(context.getClass().getName().equals(LoginActivity.class.getName())){
				((LoginActivity)context).loginHandler.sendEmptyMessage(whatCode);
			}else if(context.getClass().getName().equals(MainActivity.class.getName())){
				((MainActivity)context).handler.sendEmptyMessage(whatCode);
			}else if(context.getClass().getName().equals(NotificationsActivity.class.getName())){
				((NotificationsActivity)context).handler.sendEmptyMessage(whatCode);
			}else if(context.getClass().getName().equals(ClassTeacherTalkActivity.class.getName())){
				((ClassTeacherTalkActivity)context).handler.sendEmptyMessage(whatCode);
			}else if(context.getClass().getName().equals(ModifyPersonInfoActivity.class.getName())){
				((ModifyPersonInfoActivity)context).handler.sendEmptyMessage(whatCode);
			}else if(context.getClass().getName().equals(ModifyPasswordActivity.class.getName())){
				((ModifyPasswordActivity)context).handler.sendEmptyMessage(whatCode);
			}else if(context.getClass().getName().equals(AboutActivity.class.getName())){
				((AboutActivity)context).messageHandler.sendEmptyMessage(whatCode);
			}else if(context.getClass().getName().equals(ContactorsActivity.class.getName())){
				((ContactorsActivity)context).handler.sendEmptyMessage(whatCode);
			}else if(context.getClass().getName().equals(SetCenterActivity.class.getName())){
				((SetCenterActivity)context).handler.sendEmptyMessage(whatCode);
			}
			else if(context.getClass().getName().equals(MainTabActivity.class.getName())){
				((MainTabActivity)context).uiHandler.sendEmptyMessage(whatCode);
			}
			else if(context.getClass().getName().equals(GuanZhuActivity.class.getName())){
				((GuanZhuActivity)context).handler.sendEmptyMessage(whatCode);
			}
			else if(context.getClass().getName().equals(PhoneBindingActivity.class.getName())){
				((PhoneBindingActivity)context).handler.sendEmptyMessage(whatCode);
			}
			// This runs after every branch, including when no class matched, so an action string
			// never carries into a later broadcast; whatCode is not reset here.
			receiverAction = null;
		}
	}
}
