/*
 * Shows the chat with one teacher held in app.talkData and syncs its newest message back when the
 * screen closes. onCreate reads the talk type from the intent and sets the title, or closes the
 * screen at once if the type or conversation is missing. Otherwise it asks local storage for the
 * newest stored id, shows a loading dialog, sets a chat request on the application's shared
 * service and broadcasts code 50042. The handler, click listener, scroll listener and timer task
 * are separate classes built with this activity, so they share its package-visible fields. Back
 * leads to finishWithResult, which writes the newest message into app.talkData, sets the result
 * and releases everything before finish; onDestroy covers teardown that skips it.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatro.pocketschool.patriarch.adapter.TalkAdapter;
import com.welsatro.pocketschool.patriarch.database.SessionDatabase;
import com.welsatro.pocketschool.patriarch.model.NotificationItem;
import com.welsatro.pocketschool.patriarch.model.Summary;
import com.welsatro.pocketschool.patriarch.service.PocketSchoolPatriarchReciver;
import com.welsatro.pocketschool.patriarch.service.WebServiceApi;
import com.welsatro.pocketschool.patriarch.util.SettingsPrefs;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class ClassTeacherTalkActivity extends Activity {
	private RelativeLayout topBar;
	private Button backButton;
	private TextView titleView;
	private Button rightButton;
	ListView listView; 
	private RelativeLayout bottomBar;
	// 电话按钮
	private ImageButton phoneButton;
	// 发送内容
	EditText sendContent;
	// 发送按钮
	private Button sendButton;
	// 上拉加载数据View
	View loadMoreView;
	private Toast toast = null;
	MyApplication app = null;
	// 当前会话
	public Summary talkData = null;
	// 临时会话
	public Summary pendingTalk = null;
	TalkAdapter adapter;
	// 通知音
	MediaPlayer ringPlayer;
	// 声音管理
	AudioManager audioManager;
	// 网络服务
	WebServiceApi service;
	/**
	 * A separate WebServiceApi pointed at the URL saved in SettingsPrefs, unlike service, which is
	 * the instance the application hands out to every screen.
	 */
	WebServiceApi requestService;
	private IntentFilter receiverFilter;
	private PocketSchoolPatriarchReciver receiver;
	// 进度，加载数据可用
	ProgressDialog progressDialog = null;
	// 会话类型 0:无效 1:班主任 2:科任老师
	private int talkType = 0;
	// 页面是不是可用
	boolean ready = true;
	// 当前会话索引
	int selectedIndex = -1;
	// 当前会话中最新一条信息的ID
	int latestId = -1;
	// 本地存储：数据库
	SessionDatabase storage = null;
	// 进入刚进入页面，用于数据加载
	boolean networkAvailable = true;
	/**
	 * Cleared and set to null in finishWithResult, but only when it holds text.
	 */
	private StringBuilder textBuffer = new StringBuilder();
	// 发送消息间隔
	private final int requestInterval = 3000;
	/**
	 * 刷新页面的请求码
	 */
	public final int refreshCode = 3001;
	/**
	 * 会话是不是有改变
	 */
	boolean resultChanged = false;

	public ClassTeacherTalkActivity() {
	}

	/**
	 * Sends a command to the service action; receiver_action carries the same action string that
	 * receiverFilter listens for, so the command names this screen's receiver.
	 */
	private void broadcastTalkCommand(int what) {
		Intent intent = new Intent("com.welsatro.pocketschool.patriarch.service");
		Bundle bundle = new Bundle();
		bundle.putInt("what", what);
		bundle.putString("receiver_action",
				"com.welsatro.pocketschool.patriarch.classteachers.talk");
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	/**
	 * Cancels only a showing dialog; the null check matters because progressDialog is created only
	 * after the talk-type check in onCreate passes.
	 */
	static void dismissProgress(ClassTeacherTalkActivity activity) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.cancel();
		}
	}

	/**
	 * Broadcasts code 50043 through broadcastTalkCommand; displayProgress calls it right after
	 * showing the dialog.
	 */
	static void requestTalkUpdate(ClassTeacherTalkActivity activity) {
		activity.broadcastTalkCommand(50043);
	}

	/**
	 * 显示发送进度，并通知服务发送消息(50043)
	 */
	final void displayProgress() {
		progressDialog.setMessage("发送数据...");
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		requestTalkUpdate(this);
	}

	public Handler handler = new TalkMessageHandler(this);

	/**
	 * Null or blank messages are ignored; any earlier toast is cancelled before a new one is made,
	 * so only the latest message stays on screen.
	 */
	public final synchronized void showToast(String msg) {
		if (msg != null && msg.trim().length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
			} else {
				toast.cancel();
				toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
			}
			toast.show();
		}
	}

	/**
	 * Attached to the back, right, phone and send buttons in onCreate, and set to null in
	 * finishWithResult.
	 */
	View.OnClickListener clickListener = new TalkButtonClickListener(this);

	int firstVisibleIndex = 0;
	int lastVisibleIndex = 0;
	int visibleCount = 0;

	AbsListView.OnScrollListener scrollListener = new TalkScrollListener(this);

	/**
	 * Keeps at most one entry in app.talkData.messages: it drops the head and then appends
	 * this screen's newest message, or empties the list when there are no messages. Result 30 asks
	 * the caller to reload; 20 is set only when resultChanged is true.
	 */
	public final void finishWithResult(boolean reloadPrevious) {
		running = false;
		// app is set to null further down, so a second call skips the sync and result steps and
		// only repeats the releases. Example: messages holding [a] becomes [] after remove() and
		// then [n] once the newest item n is added.
		if (app != null && app.talkData != null) {
			if (app.talkData.messages == null) {
				app.talkData.messages = new LinkedList<NotificationItem>();
			} else {
				// 同步信息数据
				if (app.talkData.messages.size() > 0) {
					app.talkData.messages.remove();
				}
			}
			// 同步最新信息
			if (talkData != null && talkData.group != null
					&& talkData.group.items != null && talkData.group.items.size() > 0) {
				// The newest message is the last of talkData.group.items, and
				// getLast() is only reached after the size check.
				app.talkData.messages.add(talkData.group.items.getLast());
			} else {
				app.talkData.messages.clear();
			}
			if (reloadPrevious) {
				setResult(30);
			} else {
				if (resultChanged) {
					setResult(20);
				}
			}
		}
		running = false;
		// Cancelling the task and the timer stops TalkUpdateTask from running against fields that
		// are about to be set to null.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		pendingTalk = null;
		/* 释放数据库相关资源 */
		if (storage != null) {
			storage.close();
			storage = null;
		}

		app = null;
		service = null;

		topBar = null;
		backButton = null;
		titleView = null;
		rightButton = null;
		// listView is null once this has run (Back pressed twice before the screen is gone).
		if (listView != null) {
			listView.setOnScrollListener(null);
		}
		listView = null;
		bottomBar = null;
		phoneButton = null;
		sendContent = null;
		sendButton = null;
		loadMoreView = null;

		clickListener = null;

		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
		if (textBuffer.length() > 0) {
			textBuffer.delete(0, textBuffer.length());
			textBuffer = null;
		}

		if (ringPlayer != null) {
			ringPlayer.release();
			ringPlayer = null;
		}
		if (audioManager != null) {
			audioManager = null;
		}

		// finish runs last, after every reference has been released.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView; requesting it after the
		// content is set throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.patriarch_publiclist_layout);
		app = (MyApplication) this.getApplication();
		// The shared service instance carries the chat request set at the end of onCreate.
		service = app.getRequestService();
		
		requestService=new WebServiceApi();
		SettingsPrefs settings=new SettingsPrefs();
		String url=settings.getUrl(ClassTeacherTalkActivity.this);
		Log.e("ClassTeacherTalkActivity", "url="+url);
		requestService.setServerUrl(url);

		// The receiver is only created here; onStart registers it and onStop unregisters it.
		receiver = new PocketSchoolPatriarchReciver();
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("com.welsatro.pocketschool.patriarch.classteachers.talk");

		adapter = new TalkAdapter(
				this);

		// A failure here is only logged, and the screen keeps working with no sound.
		try {
			Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			ringPlayer = new MediaPlayer();
			ringPlayer.setDataSource(this, ringUri);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// The player is prepared only when notification volume is not zero, so with silent
			// notifications it stays unprepared.
			if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
				ringPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				ringPlayer.prepare();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("ClassTeacherTalkActivity",
					"**************初始化通知音失败******************");
		}

		// 本地存储
		storage = new SessionDatabase(this);
		// -1 means nothing is stored; otherwise it is the largest id stored for this school and
		// conversation, and it is passed to setChatRequest below.
		latestId = app.talkData == null ? -1 : storage.getMaxFid(app.schoolCode, app.talkData);

		loadMoreView = LayoutInflater.from(this).inflate(
				R.layout.loadmorelayout, null);

		topBar = (RelativeLayout) this
				.findViewById(R.id.publiclist_top_include);
		backButton = (Button) topBar.findViewById(R.id.top_back_btn);
		titleView = (TextView) topBar.findViewById(R.id.top_name_tv);
		rightButton = (Button) topBar.findViewById(R.id.top_right_btn);
		rightButton.setBackgroundResource(R.drawable.delall_selector);
		listView = (ListView) this.findViewById(R.id.publiclist_listcontent_lv);
		// Gives 10 pixels between list items and above the first one.
		listView.setDividerHeight(10);
		listView.setPadding(0, 10, 0, 0);
		bottomBar = (RelativeLayout) this
				.findViewById(R.id.patriarch_down_include);
		phoneButton = (ImageButton) bottomBar
				.findViewById(R.id.down_phone_ib);
		sendContent = (EditText) bottomBar
				.findViewById(R.id.down_sendcontent_et);
		sendButton = (Button) bottomBar.findViewById(R.id.down_sendmessage_btn);

		backButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
		phoneButton.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);

		Bundle extras = getIntent().getExtras();
		// Without extras talkType stays 0, which falls into the closing branch below.
		if (extras != null) {// 会话类型： 班主任会话 或者 科任老师会话
			talkType = extras.getInt("talkTypeIndex");
		}
		// 页面加载：设置联系人、加载历史信息
		if (talkType == 1 && app.talkData != null) {
			// Without a conversation (app.talkData null, as when the system restores this screen in
			// a new process) the screen closes like an invalid talk type.
			if (app.talkData != null) {
				// A non-empty roleName is added in parentheses, e.g. name X and roleName Y give
				// the title "X(Y)"; a null or empty roleName shows only the name.
				if (app.talkData.roleName != null) {
					if (app.talkData.roleName == null || "".equals(app.talkData.roleName)) {
						titleView.setText(app.talkData.name);
					} else {
						titleView.setText(app.talkData.name + "(" + app.talkData.roleName
								+ ")");
					}
				} else {
					titleView.setText(app.talkData.name);
				}
			}
		} else if (talkType == 2 && app.talkData != null) {
			if (app.talkData != null) {
				titleView.setText(app.talkData.name);
			}
		} else {
			// The return is needed so the dialog and network request below are never started for
			// an invalid talk type or a missing conversation.
			finishWithResult(false);
			return;
		}

		// The dialog is built only once and can be cancelled by the user; the same instance is
		// reused for the "sending" message in displayProgress.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("进度提示");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
		}
		progressDialog.setMessage("加载数据...");
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		// The request fields are set on the shared service before the broadcast, so they are
		// already in place when code 50042 goes out.
		service.setChatRequest(app.schoolCode, app.talkData.account, latestId,
				app.sessionToken);
		broadcastTalkCommand(50042);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = null;
		Dialog dialog = null;
		if (callDialogId == id) {
			builder = new AlertDialog.Builder(this);
			builder.setMessage(app.talkData.name+"("+ app.talkData.phone+")");
			builder.setPositiveButton("拨打",
					new TalkCallDialogListener(this));
			builder.setNegativeButton("取消",
					new TalkNoOpDialogListener(this));
			builder.setCancelable(true);
		} else if (errorDialogId == id) {
			builder = new AlertDialog.Builder(this);
			builder.setTitle("友情提示");
			builder.setMessage("抱歉,您的网络有问题，请您检查网络！");
			builder.setPositiveButton("确定",
					new TalkDismissDialogListener(this));
			builder.setCancelable(true);
		}
		if (builder != null) {
			dialog = builder.create();
		}
		return dialog;
	}

	/**
	 * Ids matched in onCreateDialog.
	 */
	public final int callDialogId = 4000;
	public final int errorDialogId = 4002;

	/**
	 * Created with the activity; finishWithResult cancels both the timer and the task, and
	 * onDestroy cancels the timer.
	 */
	Timer timer = new Timer();
	boolean running = false;
	/**
	 * 5000 ms.
	 */
	int timeout = 1000 * 5;
	int retryCount = 0;

	TimerTask timerTask = new TalkUpdateTask(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroyed without finishWithResult (rotation, the system): the timer, storage and
		// player are released here.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (storage != null) {
			storage.close();
			storage = null;
		}
		if (ringPlayer != null) {
			ringPlayer.release();
			ringPlayer = null;
		}
		receiverFilter = null;
		receiver = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is handled here: it finishes through finishWithResult. Other keys go on to the
		// platform.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishWithResult(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and unregistered in onStop, so this screen receives broadcasts
		// only while it is visible.
		registerReceiver(receiver, receiverFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

}
