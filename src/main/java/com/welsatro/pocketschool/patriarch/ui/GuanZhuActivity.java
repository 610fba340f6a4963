/*
 * Shows a curriculum list in one of two modes chosen by the "type" extra. Type 1 is today's
 * timetable, with a working back button and a network load; any other positive type is the follow
 * view with no back button. For type 1, onCreate shows a progress dialog, sets a doing-now request
 * on the shared service and broadcasts code 50044 to the service action. The receiver is
 * registered in onStart and unregistered in onStop, and the adapter is filled from app on each
 * start and emptied on each stop. GuanZhuMessageHandler is built with this activity.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatro.pocketschool.patriarch.adapter.CurriculumAdapter;
import com.welsatro.pocketschool.patriarch.model.Folder;
import com.welsatro.pocketschool.patriarch.service.PocketSchoolPatriarchReciver;
import com.welsatro.pocketschool.patriarch.service.WebServiceApi;

/**
 * 关注
 * 
 */
public class GuanZhuActivity extends Activity {
	// 顶部条
	private RelativeLayout topBar = null;
	// 标题栏文字
	private TextView titleView = null;
	MyApplication app = null;
	ProgressDialog progressDialog = null;
	/**
	 * With no extras it stays 1; with extras but no "type" key, getInt gives 0 and onCreate closes
	 * the screen.
	 */
	int type = 1;// 1: 今日课表 2: 关注

	private WebServiceApi service;
	private PocketSchoolPatriarchReciver receiver;
	private IntentFilter filter;
	CurriculumAdapter adapter;
	private ListView listView;
	private Toast toast = null;

	static void dismissProgress(GuanZhuActivity activity) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.cancel();
		}
	}

	/**
	 * Broadcasts code 50020 to the given action through dispatchBroadcast.
	 */
	static void notifyReceiver(GuanZhuActivity activity, String receiverAction) {
		activity.dispatchBroadcast(receiverAction, 50020);
	}

	/**
	 * The caller picks the target action, while receiver_action always names this screen's guanzhu
	 * action, the one filter listens for.
	 */
	final void dispatchBroadcast(String receiverAction, int eventFlag) {
		Intent intent = new Intent(receiverAction);
		Bundle bundle = new Bundle();
		bundle.putInt("what", eventFlag);
		bundle.putString("receiver_action",
				"com.welsatro.pocketschool.patriarch.guanzhu");
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	public Handler handler = new GuanZhuMessageHandler(this);

	/**
	 * 
	 * 关闭资源、结束Activity
	 * 
	 */
	public final void close() {
		topBar = null;
		titleView = null;
		service = null;
		listView = null;
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
		finish();
	}

	/**
	 * Null or blank messages are ignored; any earlier toast is cancelled so only the newest stays
	 * on screen.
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

	@Override
	public void onAttachedToWindow() {
		Window window = getWindow();
		// The window is already added here; from Android 4.0 on, changing its type then throws.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			window
					.setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		if (MyApplication.isRunning) {
			Log.e("onCreate", "----------GuanZhuActivity onCreate----------------");
		}
		setContentView(R.layout.guanzhu_layout);
		// 获得上一界面传递的值
		Bundle extra = this.getIntent().getExtras();
		if (extra != null) {
			type = extra.getInt("type");
		}
		// A type of 0 or below closes the screen before app, receiver, filter and adapter are set
		// up, so all of them stay null.
		if (type <= 0) {
			showToast("加载失败");
			this.close();
		} else {
			app = (MyApplication) this.getApplication();
			service = app.getRequestService();
			receiver = new PocketSchoolPatriarchReciver();
			filter = new IntentFilter();
			filter.addAction("com.welsatro.pocketschool.patriarch.guanzhu");
			adapter = new CurriculumAdapter(
					this);
			topBar = (RelativeLayout) this
					.findViewById(R.id.guanzhu_top_include);
			// 后退
			Button backButton = (Button) topBar
					.findViewById(R.id.top_back_btn);
			titleView = (TextView) topBar.findViewById(R.id.top_name_tv);
			listView = (ListView) this
					.findViewById(R.id.guanzhu_listcontent_lv);
			listView.setPadding(0, 10, 0, 0);
			listView.setAdapter(adapter);
			// Only type 1 gets the timetable title and a back handler; every other type hides the
			// back button.
			if (type == 1) {
				titleView.setText(R.string.today_curriculum);
				backButton
						.setOnClickListener(new GuanZhuClickListener(
								this));
			} else {
				titleView.setText("关注");
				backButton.setVisibility(View.GONE);
			}
			View rightButton = topBar
					.findViewById(R.id.top_right_btn);
			rightButton.setVisibility(View.GONE);

			if (type == 1) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(this);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setTitle("进度提示");
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(true);
				}
				progressDialog.setMessage("加载数据！");
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}

				// The request fields are set on the shared service before the 50044 broadcast goes
				// out.
				service.setDoingNowRequest(
						app.schoolCode, 2, 1,
						app.sessionToken);
				dispatchBroadcast(
						"com.welsatro.pocketschool.patriarch.service",
						50044);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("onDestroy", "----------GuanZhuActivity onDestroy----------------");
		filter = null;
		receiver = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// In follow mode Back asks the main tab, with code 50021, to take over and leaves this
			// screen open; in timetable mode it closes the screen.
			if (type == 2) {
				// 返回首界面
				dispatchBroadcast("com.welsatro.pocketschool.patriarch.maintab",
						50021);
			} else {
				this.close();
			}
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerReceiver(receiver, filter);
		// The list is emptied on every stop and filled again here from the last reply kept in app.
		if (adapter != null) {
			Folder last = type == 1 ? app.studentList : app.classList;
			adapter.setCurriculums(last == null ? null : last.items);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
		if (adapter != null) {
			adapter.setCurriculums(null);
		}
	}

}
