/*
 * Lists one category of notices, chosen by the notifyTypeIndex extra, and handles receipts,
 * clearing and attachment downloads for it. onCreate reads a per-user, per-category id from the
 * local database, passes it to the matching request builder on the shared WebServiceApi, and
 * broadcasts a request code to the service package, naming this screen's receiver action. The
 * receiver for app.notificationsPackage is registered only between onStart and onStop. Dialogs are
 * created lazily from four ids, and their buttons go to listener objects that hold this activity.
 * A download runs on its own thread through download(), reporting percent progress to
 * downloadHandler, and ends early once downloading turns false.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatro.pocketschool.patriarch.adapter.NotificationsAdapter;
import com.welsatro.pocketschool.patriarch.database.NotificationDatabase;
import com.welsatro.pocketschool.patriarch.model.Group;
import com.welsatro.pocketschool.patriarch.model.LatestNotice;
import com.welsatro.pocketschool.patriarch.model.NotificationItem;
import com.welsatro.pocketschool.patriarch.service.PocketSchoolPatriarchReciver;
import com.welsatro.pocketschool.patriarch.service.WebServiceApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通知列表：notifyTypeIndex 1:系统通知 2:学校通知 3:教学新闻 4:班级公告 5:教学信息 6:社会信息
 */
public class NotificationsActivity extends Activity {
	private RelativeLayout topBar;
	private Button backButton;
	private TextView titleView;
	private Button rightButton;
	ListView listView;
	// 上拉加载数据View
	View footerView;
	private Toast toast = null;
	MyApplication app = null;
	// 网络服务
	WebServiceApi requestService;
	private IntentFilter receiverFilter;
	private PocketSchoolPatriarchReciver receiver;
	// 本地存储：数据库
	NotificationDatabase dataSource = null;
	NotificationsAdapter adapter;
	// 通知类型 1..6
	int tabType = 0;
	// 当前结果：tabType 1,2,3,4,6
	LatestNotice entity = null;
	// 当前结果：tabType 5
	Group group = null;
	int firstId = -1;
	int lastId = -1;
	// 列表是否已清空
	boolean needReload = false;
	int lastVisibleIndex = 0;
	// setOnScrollListener即回调一次onScroll(此时列表还没有数据)，跳过这一次
	boolean skipLoadMore = true;
	// 当前回执的通知
	public NotificationItem selectedItem;
	// 进度，加载数据可用
	ProgressDialog loadingDialog = null;
	// 下载进度条
	ProgressDialog progressDialog = null;
	// 附件
	public String downloadUrl;
	public String fileName;
	File downloadFile;
	boolean downloading;
	Thread downloadThread;

	/**
	 * These are finals initialised with constants, so they count as constant expressions and can
	 * serve as case labels in onCreateDialog. They must stay distinct, because each id selects one
	 * builder.
	 */
	public final int receiptDialogId = 3000;
	public final int clearDialogId = 3001;
	public final int attachmentDialogId = 3002;
	public final int downloadFailedDialogId = 70005;

	public Handler handler = new NotificationsHandler(this);
	/**
	 * download() posts its progress messages to this handler from the worker thread, with the
	 * percentage in arg1.
	 */
	Handler downloadHandler = new DownloadResultHandler(this);
	AbsListView.OnScrollListener scrollListener = new LoadMoreScrollListener(this);

	/**
	 * The extras carry the request code under "what" and this screen's action under
	 * "receiver_action", so one broadcast action can stand for many different requests.
	 */
	private void dispatchBroadcast(String action, int what) {
		Intent intent = new Intent(action);
		Bundle bundle = new Bundle();
		bundle.putInt("what", what);
		bundle.putString("receiver_action",
				"com.welsatro.pocketschool.patriarch.notifications");
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	/**
	 * Does nothing when no loading dialog was ever made or when it is already hidden, so it can be
	 * called after any result without checks.
	 */
	static void dismissProgress(NotificationsActivity activity) {
		if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
			activity.loadingDialog.cancel();
		}
	}

	/**
	 * Builds the spinner once and reuses it after that. Later calls only change the message, and
	 * show() is skipped while the dialog is up, so it is never shown twice.
	 */
	final void showProgress(String tip) {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setTitle("进度提示");
			loadingDialog.setIndeterminate(false);
			// Back can close the spinner. Nothing here stops the pending request when that
			// happens.
			loadingDialog.setCancelable(true);
		}
		loadingDialog.setMessage(tip);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * 发送50020到指定的action（在别处登录）
	 */
	static void notifyLoggedElsewhere(NotificationsActivity activity, String action) {
		activity.dispatchBroadcast(action, 50020);
	}

	/**
	 * 通知服务发送回执请求(50022)
	 */
	static void sendReceiptRequest(NotificationsActivity activity) {
		activity.dispatchBroadcast("com.welsatro.pocketschool.patriarch.service", 50022);
	}

	/**
	 * 返回首页：resultCode为通知类型，isClearData表示列表是否已清空
	 */
	public final void close() {
		Intent intent = new Intent();
		intent.putExtra("isClearData", needReload);
		// tabType is used as the resultCode. With no extra it is 0, which equals RESULT_CANCELED,
		// and category 1 has the same value as RESULT_FIRST_USER.
		setResult(tabType, intent);
		finish();
	}

	public final synchronized void showToast(String msg) {
		// Null or blank messages are ignored. A toast that is still up is cancelled first, so
		// quick calls replace the text instead of queueing several toasts.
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

	final void showClearDialog() {
		showDialog(clearDialogId);
	}

	public void openAttachment() {
		showDialog(attachmentDialogId);
	}

	/**
	 * 显示下载进度条并开始下载附件
	 */
	final void startDownload() {
		progressDialog = new ProgressDialog(this);
		// A maximum of 100 matches the percentage computed in download().
		progressDialog.setMax(100);
		progressDialog.setTitle("下载附件");
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Back cannot close this dialog, so only the cancel button, or the thread finishing, ends
		// it.
		progressDialog.setCancelable(false);
		progressDialog.setButton("取消", new NotificationsCancelDownloadListener(this));
		progressDialog.show();

		// The flag must be true before the thread starts, because the read loop in download()
		// checks it on every buffer. downloadFile is cleared so no value from an earlier run is
		// left behind.
		downloading = true;
		downloadFile = null;
		downloadThread = new NotificationsDownloadThread(this);
		downloadThread.start();
	}

	/**
	 * 下载附件到指定文件，返回已下载的字节数
	 */
	final long download(String url, File file) throws Exception {
		long downSize = 0;
		HttpURLConnection connection = null;
		InputStream inputstream = null;
		FileOutputStream fous = null;
		try {
			connection = (HttpURLConnection) (new URL(url).openConnection());
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(20 * 1000);
			// getContentLength opens the connection and gives -1 when the server sends no length.
			// In that case no progress messages are sent, though the bytes are still saved.
			int totalSize = connection.getContentLength();
			// Only 404 is rejected here. For other error codes, getInputStream throws an
			// IOException, and the finally block still runs.
			if (connection.getResponseCode() == 404) {
				throw new Exception("conection net 404！");
			}
			inputstream = connection.getInputStream();
			fous = new FileOutputStream(file);
			byte buffer[] = new byte[1024 * 10];
			int readsize = 0;
			// The read happens before the flag check. After a cancel, one more buffer of up to 10
			// KB may be fetched, but it is not written to the file.
			while ((readsize = inputstream.read(buffer)) != -1 && downloading) {
				fous.write(buffer, 0, readsize);
				downSize = downSize + readsize;
				if (totalSize > 0) {
					Message message = new Message();
					message.what = 10001;
					// With totalSize 30000 and 10000 bytes read, this gives 10000*100/30000 = 33.
					// downSize is a long, so the product cannot overflow for files over about 21
					// MB.
					message.arg1 = (int) (downSize * 100 / totalSize);
					downloadHandler.sendMessage(message);
				}
			}
		} finally {
			// Cleanup runs on success, cancel and exception alike. After a cancel, the returned
			// count is the bytes written so far, and exceptions pass on to the caller after
			// cleanup.
			if (connection != null) {
				connection.disconnect();
			}
			if (inputstream != null) {
				inputstream.close();
			}
			if (fous != null) {
				fous.close();
			}
		}
		return downSize;
	}

	/**
	 * 按文件扩展名取MIME类型
	 */
	static String getMimeType(NotificationsActivity activity, File file) {
		String name = file.getName();
		String type = null;
		int dot = name.lastIndexOf(".");
		if (dot >= 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					name.substring(dot + 1).toLowerCase());
		}
		return type == null ? "*/*" : type;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = null;
		switch (id) {
		case receiptDialogId:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("友情提示");
			builder.setMessage("确定回执此通知吗？");
			builder.setPositiveButton("确定", new ConfirmRequestListener(this));
			builder.setNegativeButton("取消", new NotificationsDismissDialogListener(this));
			// The receipt question cannot be dismissed with back, so the user must pick confirm or
			// cancel.
			builder.setCancelable(false);
			break;
		case clearDialogId:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("友情提示");
			builder.setMessage("确定清空列表吗？");
			builder.setPositiveButton("确定", new ClearListListener(this));
			builder.setNegativeButton("取消", new NotificationsNoOpDialogListener(this));
			builder.setCancelable(true);
			break;
		case attachmentDialogId:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("友情提示");
			builder.setMessage("确定下载附件吗？");
			builder.setPositiveButton("确定", new SdcardCheckListener(this));
			builder.setNegativeButton("取消", new NotificationsNoOpDialogListener(this));
			builder.setCancelable(true);
			break;
		case downloadFailedDialogId:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("抱歉，下载失败 ");
			builder.setPositiveButton("确定", new ClearFileAndExitListener(this));
			break;
		}
		return builder != null ? builder.create() : null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, because Android throws once content has
		// been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.patriarch_publiclist_layout);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, tabType stays 0 and matches no case below. The spinner then shows,
			// but no request is made and no title is set.
			tabType = extras.getInt("notifyTypeIndex");
		}
		app = (MyApplication) this.getApplication();
		requestService = app.getRequestService();
		dataSource = new NotificationDatabase(this);
		// 本次列表的最新一条，返回首页时使用
		app.newestNotice = null;

		receiver = new PocketSchoolPatriarchReciver();
		receiverFilter = new IntentFilter();
		// The receiver hears only app.notificationsPackage, and it is registered in onStart, not
		// here.
		receiverFilter.addAction(app.notificationsPackage);

		adapter = new NotificationsAdapter(this);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.loadmorelayout, null);

		topBar = (RelativeLayout) this
				.findViewById(R.id.publiclist_top_include);
		backButton = (Button) topBar.findViewById(R.id.top_back_btn);
		titleView = (TextView) topBar.findViewById(R.id.top_name_tv);
		rightButton = (Button) topBar.findViewById(R.id.top_right_btn);
		rightButton.setBackgroundResource(R.drawable.delall_selector);
		listView = (ListView) this.findViewById(R.id.publiclist_listcontent_lv);
		listView.setDividerHeight(10);
		listView.setPadding(0, 10, 0, 0);
		this.findViewById(R.id.patriarch_down_include).setVisibility(View.GONE);

		View.OnClickListener clickListener = new TopBarClickListener(this);
		backButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);

		// The spinner goes up before the request is sent, and stays until dismissProgress or back
		// closes it.
		showProgress("加载数据...");
		// The value read for this user and category is passed to every request builder below as
		// relativeId.
		int relativeId = dataSource.getMaxFid(app.userId, tabType);
		Log.e("NotificationsActivity", "tabType=" + tabType + " relativeId=" + relativeId);
		// Each category has its own builder call and broadcast code. Categories 1 and 6 share
		// setRelativeRequest, and 2 and 3 share setPhoneRequest; the numeric type argument
		// separates them, so category 3 sends 5 with code 50011.
		switch (tabType) {
		case 1:
			titleView.setText(R.string.system_notify);
			requestService.setRelativeRequest(app.userId, relativeId, 1, app.sessionToken);
			dispatchBroadcast(app.servicePackage, 50002);
			break;
		case 2:
			titleView.setText(R.string.school_notify);
			requestService.setPhoneRequest(app.userId, relativeId, 2, app.sessionToken);
			dispatchBroadcast(app.servicePackage, 50003);
			break;
		case 3:
			titleView.setText(R.string.teach_news);
			requestService.setPhoneRequest(app.userId, relativeId, 5, app.sessionToken);
			dispatchBroadcast(app.servicePackage, 50011);
			break;
		case 4:
			titleView.setText(R.string.class_notify);
			requestService.setPhoneRelativeRequest(app.userId, relativeId, app.sessionToken);
			dispatchBroadcast(app.servicePackage, 50004);
			break;
		case 5:
			titleView.setText(R.string.teach_info);
			requestService.setRelativeTokenRequest(app.userId, relativeId, app.sessionToken);
			dispatchBroadcast(app.servicePackage, 50016);
			break;
		case 6:
			titleView.setText(R.string.social_info);
			requestService.setRelativeRequest(app.userId, relativeId, 6, app.sessionToken);
			dispatchBroadcast(app.servicePackage, 50013);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released once and set to null, so a second pass does not release it again.
		if (dataSource != null) {
			dataSource.releaseResources();
			dataSource = null;
		}
		receiverFilter = null;
		receiver = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// close() sets the result before finishing. Returning true consumes the key, so the
		// default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This must stay paired with unregisterReceiver in onStop. Unregistering a receiver that
		// was never registered throws IllegalArgumentException.
		registerReceiver(receiver, receiverFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}
}
