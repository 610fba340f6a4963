/*
 * Settings tab. It shows a MenuAdapter list with the app version, a sound checkbox seeded from
 * app.soundEnabled, and an exit confirmation dialog. Events go upward as what codes broadcast to
 * mainTabPackage, with setPackage as receiver_action; onActivityResult maps child results to these
 * broadcasts. Back and Home broadcast 50021 instead of finishing. The setPackage receiver is
 * registered on the first onStart and unregistered in onDestroy.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsatro.pocketschool.patriarch.adapter.MenuAdapter;
import com.welsatro.pocketschool.patriarch.model.Session;
import com.welsatro.pocketschool.patriarch.service.PocketSchoolPatriarchReciver;
import com.welsatro.pocketschool.patriarch.util.SettingsPrefs;

public class SetCenterActivity extends Activity {

	/***********************************************************
	 *    View
	 ***********************************************************/
	private RelativeLayout topLayout = null;
	private Button backButton = null;
	private TextView titleView = null;

	/**
	 * onActivityResult acts only on these two codes; any other request code is ignored.
	 */
	final private int requestCodeOne = 40001;
	final private int requestCodeTwo = 40002;

	private ListView listView = null;
	/**
	 * onCreateDialog builds a dialog only for this id and returns null for every other id.
	 */
	public final int exitDialogId = 3000;

	/***********************************************************
	 *    Adapter
	 ***********************************************************/
	MenuAdapter adapter;

	/***********************************************************
	 *    variable
	 ***********************************************************/
	SettingsPrefs utils;

	Session settingsData = null;

	CheckBox soundCheckBox;

	/***********************************************************
	 * ui handler.#begin
	 ***********************************************************/
	/**
	 * activity handler.
	 */
	public Handler handler = new SetCenterHandler(this);

	/***********************************************************
	 *  handler receiver #end
	 ***********************************************************/


	/***********************************************************
	 * Other data.
	 ***********************************************************/
	MyApplication app = null;

	/***********************************************************
	 * 	webservice class.#begin
	 ***********************************************************/
	private PocketSchoolPatriarchReciver receiver;
	private IntentFilter intentFilter;
	/**
	 * Limits registration to one per activity instance, matching the single unregister in
	 * onDestroy.
	 */
	private boolean receiverRegistered = false;
	/***********************************************************
	 * 	webservice class.#end
	 ***********************************************************/

	/***********************************************************
	 * 广播通知Activity
	 ***********************************************************/

	final void sendBroadcastAction(String packageName, int what) {
		// The intent targets packageName, and receiver_action always carries this screen's
		// setPackage. app must be non-null, which rules out calling this after releaseAndFinish.
		Intent intent = new Intent(packageName);

		Bundle bundle = new Bundle();
		bundle.putInt("what", what);
		bundle.putString("receiver_action", app.setPackage);
		intent.putExtras(bundle);
		this.sendBroadcast(intent);
	}

	/**
	 * Broadcasts what 40000 to the given action.
	 */
	void broadcastTo(String packageName) {
		sendBroadcastAction(packageName, 40000);
	}


	/***********************************************************
	 *    intent handle method.#begin
	 ***********************************************************/
	final public void releaseAndFinish() {

		// app is nulled here as well, so broadcasts through sendBroadcastAction must not happen
		// after this call.
		topLayout = null;
		backButton = null;
		titleView = null;
		utils = null;
		settingsData = null;
		listView = null;
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
		app = null;
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes map result 20 to 40000 and 30 to 50020; only requestCodeOne also maps
		// 40 to 50021. Any other result sends nothing.
		if (requestCodeTwo == requestCode) {
			if (resultCode == 20) {
				sendBroadcastAction(app.mainTabPackage, 40000);
			} else if (resultCode == 30) {
				sendBroadcastAction(app.mainTabPackage, 50020);
			}
		} else if (requestCodeOne == requestCode) {
			if (resultCode == 20) {
				sendBroadcastAction(app.mainTabPackage, 40000);
			} else if (resultCode == 30) {
				sendBroadcastAction(app.mainTabPackage, 50020);
			} else if (resultCode == 40) {
				sendBroadcastAction(app.mainTabPackage, 50021);
			}
		}
	}


	/*********************************************************************/

	@Override
	public void onAttachedToWindow() {
		// The window type is changed before the superclass call; onKeyDown handles KEYCODE_HOME
		// alongside BACK.
		this.getWindow().setType(
				android.view.WindowManager.LayoutParams.TYPE_KEYGUARD);
		super.onAttachedToWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_layout);
		app = (MyApplication) getApplication();

		receiver = new PocketSchoolPatriarchReciver();
		intentFilter = new IntentFilter();
		intentFilter.addAction(app.setPackage);

		// top layout
		topLayout = (RelativeLayout) findViewById(R.id.set_top_include);
		backButton = (Button) topLayout.findViewById(R.id.top_back_btn);
		backButton.setVisibility(View.GONE);
		titleView = (TextView) topLayout.findViewById(R.id.top_name_tv);
		titleView.setText("设置");

		topLayout.findViewById(R.id.top_right_btn).setVisibility(View.GONE);

		soundCheckBox = (CheckBox) findViewById(R.id.set_scoundset_cb);
		// The label follows the state: when soundEnabled is true the box is checked with the open
		// label. The listener is attached afterwards, so these initial setChecked calls do not
		// trigger it.
		if (app.soundEnabled) {
			soundCheckBox.setChecked(true);
			soundCheckBox.setText("打开");
		} else {
			soundCheckBox.setChecked(false);
			soundCheckBox.setText("关闭");
		}
		soundCheckBox.setOnCheckedChangeListener(new SetCenterSwitchListener(this));

		//list menu
		listView = (ListView) findViewById(R.id.set_lv);
		// The version name is looked up once and cached in the application. On failure the empty
		// string is stored, which is not null, so the lookup is not retried.
		if (app.appVersion == null) {
			try {
				app.appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				app.appVersion = "";
			}
		}
		adapter = new MenuAdapter(this, app.appVersion);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new SetCenterItemClickListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		// For any other id the builder stays null, and onCreateDialog returns null.
		if (exitDialogId == id) {
			builder = new AlertDialog.Builder(this)
			.setTitle("温馨提示")
			.setMessage("你确定要退出掌校通吗？")
			.setPositiveButton("确定", new SetCenterRestartListener(this))
			.setNegativeButton("取消", new SetCenterNoOpListener(this))
			.setCancelable(true);
		}
		if (builder != null) dialog = builder.create();
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the single registration done on the first onStart.
		unregisterReceiver(receiver);

		Log.e("onDestroy", "----------SetCenterActivity onDestroy----------------");
		intentFilter = null;
		receiver = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Both keys broadcast 50021 and return true, so the key is consumed and this activity does
		// not finish itself; other keys go to the superclass.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_HOME:
				sendBroadcastAction(app.mainTabPackage, 50021);
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/*****************************************************************/

	@Override
	protected void onStart() {
		super.onStart();
		// Registered at the first onStart only; onDestroy unregisters it.
		if (!receiverRegistered) {
			registerReceiver(receiver, intentFilter);
			receiverRegistered = true;
		}
	}



}
