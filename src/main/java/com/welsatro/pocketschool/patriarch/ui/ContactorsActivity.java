/*
 * Shows teacher and parent contacts under two tab buttons, with teachers selected first. If
 * app.teacherContacts is not loaded yet, onCreate shows a progress dialog, sets a notify-option
 * request on the shared service and broadcasts code 50023. Otherwise it fills both adapters from
 * the first group of each cached list and attaches only the teacher adapter. Tab clicks go to
 * ContactorsTabClickListener and messages to ContactorsMessageHandler. The receiver is registered
 * at the first onStart and kept until onDestroy, and results from a child screen are passed on to
 * the main tab as broadcasts.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsatro.pocketschool.patriarch.adapter.ContactorsAdapter;
import com.welsatro.pocketschool.patriarch.service.PocketSchoolPatriarchReciver;
import com.welsatro.pocketschool.patriarch.service.WebServiceApi;

public class ContactorsActivity extends Activity {
	private RelativeLayout topBar;
	private Button backButton;
	private TextView titleView;
	private Button rightButton;
	Button teachersButton;
	Button parentsButton;
	ListView listView;

	ContactorsAdapter teacherAdapter;
	ContactorsAdapter parentAdapter;

	/**
	 * Starts at 1, matching the teachers button that onCreate colours blue while parents is grey.
	 */
	public int currentTab = 1;
	public MyApplication app;
	WebServiceApi service;
	private PocketSchoolPatriarchReciver receiver;
	private IntentFilter filter;
	/**
	 * onStop does not unregister, so this flag keeps later onStart calls from registering the same
	 * receiver again.
	 */
	private boolean receiverRegistered = false;
	ProgressDialog progressDialog = null;
	/**
	 * Compared in onActivityResult; only results for this code are passed on.
	 */
	public final int requestCode = 1000;

	/**
	 * Sends a command to the service action, with receiver_action set to the contactors action
	 * that filter listens for.
	 */
	private void sendContactorsBroadcast(int action) {
		Intent intent = new Intent("com.welsatro.pocketschool.patriarch.service");
		Bundle bundle = new Bundle();
		bundle.putInt("what", action);
		bundle.putString("receiver_action",
				"com.welsatro.pocketschool.patriarch.contactors");
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	static void dismissProgress(ContactorsActivity activity) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.cancel();
		}
	}

	/**
	 * Static entry point to the private showProgress, for helper classes that are given this
	 * activity.
	 */
	static void showProgressTip(ContactorsActivity activity, String tip) {
		activity.showProgress(tip);
	}

	/**
	 * The dialog is built on first use and then reused, with only its message changed.
	 */
	private void showProgress(String tip) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("进度提示");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
		}
		progressDialog.setMessage(tip);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * The target action comes from the caller, while receiver_action always names the main screen.
	 */
	private void sendMainBroadcast(String action, int eventFlag) {
		Intent intent = new Intent(action);
		Bundle bundle = new Bundle();
		bundle.putInt("what", eventFlag);
		bundle.putString("receiver_action",
				"com.welsatro.pocketschool.patriarch.main");
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	/**
	 * Broadcasts code 50024 through sendContactorsBroadcast.
	 */
	static void requestPatriarchContactors(ContactorsActivity activity) {
		activity.sendContactorsBroadcast(50024);
	}

	public Handler handler = new ContactorsMessageHandler(this);
	View.OnClickListener clickListener = new ContactorsTabClickListener(
			this);

	/**
	 * The adapters are released before finish; app and service are set to null, so nothing may use
	 * them after this.
	 */
	public final void close() {
		app = null;
		service = null;

		if (teacherAdapter != null) {
			teacherAdapter.release();
			teacherAdapter = null;
		}
		if (parentAdapter != null) {
			parentAdapter.release();
			parentAdapter = null;
		}
		topBar = null;
		backButton = null;
		titleView = null;
		rightButton = null;
		teachersButton = null;
		parentsButton = null;
		listView = null;
		clickListener = null;
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 30 is passed on as 50020 and result 20 as 50041, both to the maintab action; any
		// other result code is ignored.
		if (this.requestCode == requestCode) {
			if (resultCode == 30) {
				sendMainBroadcast("com.welsatro.pocketschool.patriarch.maintab",
						50020);
			} else if (resultCode == 20) {
				sendMainBroadcast("com.welsatro.pocketschool.patriarch.maintab",
						50041);
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		Window window = getWindow();
		window
				.setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		super.onAttachedToWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature is requested just above, before this call sets the content.
		setContentView(R.layout.contactors_layout);
		app = (MyApplication) this.getApplication();
		service = app.getRequestService();
		receiver = new PocketSchoolPatriarchReciver();
		filter = new IntentFilter();
		filter.addAction("com.welsatro.pocketschool.patriarch.contactors");

		teacherAdapter = new ContactorsAdapter(
				this);
		parentAdapter = new ContactorsAdapter(
				this);

		topBar = (RelativeLayout) this.findViewById(R.id.contactors_top_include);
		backButton = (Button) topBar.findViewById(R.id.top_back_btn);
		backButton.setVisibility(View.GONE);
		titleView = (TextView) topBar.findViewById(R.id.top_name_tv);
		titleView.setText(R.string.contactors_tag);
		rightButton = (Button) topBar.findViewById(R.id.top_right_btn);
		rightButton.setVisibility(View.GONE);
		teachersButton = (Button) this.findViewById(R.id.contactors_teachers_btn);
		teachersButton.setBackgroundResource(R.color.contact_blue);
		parentsButton = (Button) this.findViewById(R.id.contactors_patriaches_btn);
		parentsButton.setBackgroundResource(R.color.contact_gray);
		listView = (ListView) this.findViewById(R.id.contactors_lv);

		teachersButton.setOnClickListener(clickListener);
		parentsButton.setOnClickListener(clickListener);

		// A null teacher list is treated as "not loaded yet", even when a parent list is cached.
		if (app.teacherContacts == null) {
			showProgress("请求数据！");
			service.setNotifyOptionRequest(
					app.schoolCode, 1,
					app.sessionToken);
			sendContactorsBroadcast(50023);
		} else {
			// Only the first group of each contact list is shown; an empty list or a null first
			// group leaves that adapter unfilled.
			if (app != null && app.teacherContacts != null && app.teacherContacts.items != null
					&& app.teacherContacts.items.size() > 0
					&& app.teacherContacts.items.getFirst() != null
					&& app.teacherContacts.items.getFirst().items != null) {
				teacherAdapter.setContactors(app.teacherContacts.items
						.getFirst().items);
				teacherAdapter.notifyDataSetInvalidated();
				// Only the teacher adapter is attached here; the parent adapter is filled but not
				// attached to the list in this method.
				listView.setAdapter(teacherAdapter);
			}
			if (app != null && app.parentContacts != null && app.parentContacts.items != null
					&& app.parentContacts.items.size() > 0
					&& app.parentContacts.items.getFirst() != null
					&& app.parentContacts.items.getFirst().items != null) {
				parentAdapter
						.setContactors(app.parentContacts.items
								.getFirst().items);
				parentAdapter.notifyDataSetInvalidated();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering happens in onDestroy, pairing with the registration at the first onStart.
		unregisterReceiver(receiver);
		filter = null;
		receiver = null;
		Log.e("onDestroy", "----------ContactorsActivity onDestroy----------------");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both send 50021 to the maintab action. Every key returns true, so no key
		// reaches the default handling and Back does not finish this screen.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			sendMainBroadcast("com.welsatro.pocketschool.patriarch.maintab",
					50021);
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!receiverRegistered) {
			registerReceiver(receiver, filter);
			receiverRegistered = true;
		}
	}

	@Override
	protected void onStop() {
		// The receiver stays registered while the screen is stopped.
		super.onStop();
	}
}
