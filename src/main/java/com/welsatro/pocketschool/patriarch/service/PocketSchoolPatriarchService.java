/*
 * Background service that owns a request worker thread and a broadcast receiver. onCreate resolves
 * the server URL, starts the worker and builds the receiver and its filter, and onStart registers
 * that receiver. From then on, broadcasts on the service action steer the worker or call
 * releaseResources or exitProcess, and onDestroy stops the worker loop.
 */
package com.welsatro.pocketschool.patriarch.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import com.welsatro.pocketschool.patriarch.ui.MyApplication;
import com.welsatro.pocketschool.patriarch.util.SettingsPrefs;

public class PocketSchoolPatriarchService extends Service{
	String tag = "PocketSchoolPatriarchService";
	
	public RequestThread worker;
	
	private PocketSchoolPatriarchReciver receiver;
	
	private IntentFilter receiverFilter;
	
	MyApplication application;
	
	WebServiceApi store;
	
	// broadcasts a message code to the receivers listening on the given action
	void broadcast(int what, String action){
		// The code goes under the "what" key that PocketSchoolPatriarchReciver reads, and the
		// broadcast is sent without requiring any permission of receivers.
		Intent intent = new Intent(action);
		Bundle bundle = new Bundle();
		bundle.putInt("what", what);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}
	
	public final void releaseResources(){
		if(worker != null){
			worker.stopLoop();
		}
		// Android throws IllegalArgumentException for a receiver that is not registered, so this
		// relies on onStart having run first.
		unregisterReceiver(receiver);
		stopSelf();
		
		if(MyApplication.isRunning)
			Log.e(tag, "**************service   desResource()************");
	}
	
	public final void exitProcess(){
		// Releasing first stops the worker loop and unregisters the receiver before the process is
		// killed.
		releaseResources();
		Process.killProcess(Process.myPid());
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if(MyApplication.isRunning)
			Log.e(tag, "******************service  onCreate()****************");
		application = (MyApplication) getApplication();
		store = application.getRequestService();
		// The URL saved through SettingsPrefs is used only when the application's request store
		// has none yet, so a URL already set there is kept.
		if(store.getServerUrl() == null){
			SettingsPrefs settings = new SettingsPrefs();
			store.setServerUrl(settings.getUrl(this));
		}
		worker = new RequestThread(this);
		worker.startLoop();
		worker.start();
		receiver = new PocketSchoolPatriarchReciver();
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("com.welsatro.pocketschool.patriarch.service");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(MyApplication.isRunning)
			Log.e(tag, "******************service onDestroy()****************");
		// 未经释放广播停止时也结束请求线程
		worker.stopLoop();
		System.gc();
		Runtime.getRuntime().runFinalization();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Only senders holding this permission reach the receiver, and this registration runs on
		// each start request.
		registerReceiver(receiver, receiverFilter, "com.welsatro.pocketschool.patriarch.permission.SERVICE", null);
	}

}
