/*
 * The activity shows a login form prefilled from saved login info and, when the launching intent
 * allows it and the network is up, starts logging in at once by broadcasting a request to a
 * service and showing a spinner. Each request is a broadcast carrying a "what" code and the action
 * to reply on; replies reach the receiver registered for that action between onStart and onStop,
 * and loginHandler holds a LoginMessageHandler for login outcomes. Saved accounts are loaded from
 * a local database into a dropdown popup list. An update package can be downloaded on a worker
 * thread that reports progress through a handler, and leaving the screen saves the typed fields
 * and drops view and data references before finishing.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welsatro.pocketschool.patriarch.adapter.AccountAdapter;
import com.welsatro.pocketschool.patriarch.database.AccountDatabase;
import com.welsatro.pocketschool.patriarch.model.Account;
import com.welsatro.pocketschool.patriarch.model.Record;
import com.welsatro.pocketschool.patriarch.model.Session;
import com.welsatro.pocketschool.patriarch.service.PocketSchoolPatriarchReciver;
import com.welsatro.pocketschool.patriarch.service.WebServiceApi;
import com.welsatro.pocketschool.patriarch.util.NetworkUtils;
import com.welsatro.pocketschool.patriarch.util.SettingsPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

public class LoginActivity extends Activity {
	ProgressDialog progressDialog = null;
	EditText accountEdit = null;
	EditText passwordEdit = null;
	private Button loginButton = null;
	private Button forgetPasswordButton;
	RelativeLayout loginLayout = null;

	String autoAccount = null;
	String autoPassword = null;
	public SettingsPrefs settings;
	public Session session;
	public PopupWindow accountPopup = null;
	
	
	public View accountChangeView;
	public ListView accountListView;
	public int selectedAccount = 0;
	
	AccountDatabase database;
	/**
	 * Public message codes, numbered apart from the 10000-range download codes and the 7000-range
	 * dialog ids below.
	 */
	public final int msgAccountPicked = 20000;
	public final int msgAccountDeleted = 20001;
	boolean autoLogin = true;
	/** 查到学校服务器地址后:真则登录,假则找回密码 */
	boolean loginRequested = true;
	private final int requestPhoneBinding = 30000;
	/** 登录成功,失败过程进行的消息处理 */
	public Handler loginHandler = new LoginMessageHandler(this);
	
	

	MyApplication app;
	WebServiceApi webService;
	
	ImageButton moreAccountButton;
	EditText schoolEdit;
	
	RelativeLayout loginRoot;
	
	
	Record record;
	LinkedList accounts;
	AccountAdapter accountAdapter;
	Account account;
	/**
	 * 发送指定请求
	 * 
	 * @param what 消息类型
	 */
	void sendRequest(int what) {
		// The reply action put in the bundle matches the action added to the filter in onCreate,
		// so the service's answer returns to this screen's receiver.
		Intent intent = new Intent("com.welsatro.pocketschool.patriarch.service");
		Bundle bundle = new Bundle();
		// 向服务发送消息
		bundle.putInt("what", what);
		// 服务返回消息监听ACTION
		bundle.putString("receiver_action", "com.welsatro.pocketschool.patriarch.login");
		intent.putExtras(bundle);
		// The request is a plain broadcast, so it is only delivered if some receiver is registered
		// for this action.
		sendBroadcast(intent);
	}

	/** 关闭进度提示框 */
	void cancelProgress() {
		// The isShowing check makes this a no-op when the spinner was never created or is already
		// closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	ProgressDialog downloadDialog;
	/**
	 * One spinner dialog is created lazily and reused, so repeated calls only replace its message
	 * and call show only when it is not already visible.
	 */
	final void showProgress(String info) {
		if(progressDialog != null) {
			
		} else {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("进度提示");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
		} 
		progressDialog.setMessage(info);
		if(! progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	
	Handler downloadHandler = new UpdateMessageHandler(this);
	/**
	 * The loop in downloadFile reads this on every chunk, so clearing it through onCancelLoad
	 * stops the transfer after the current read; volatile lets a write from another thread be seen
	 * there.
	 */
	volatile boolean downloading;
	
	File cacheFile;
	private final int msgDownloadDone = 10000;
	private final int msgProgress = 10001;
	private final int msgDownloadError = 10002;
	
	LoginDataThread downloadThread;
	private final int dialogError = 7000;
	public final int dialogUpdate = 7001;
	public final int dialogDownloadFail = 7002;
	String updateUrl = null;
	String dialogMessage = null;
	
	/**
	 * The dialog is not cancelable, so only its Cancel button (LoginCancelListener) can stop the
	 * download; its maximum of 100 matches the percent values posted by downloadFile.
	 */
	public final void startDownload() {
		downloadDialog = new ProgressDialog(this);
		downloadDialog.setMax(100);
		downloadDialog.setTitle("下载安装包");
		downloadDialog.setIndeterminate(false);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setCancelable(false);
		downloadDialog.setButton("取消", new LoginCancelListener(this));
		downloadDialog.show();
		// The flag must be set before the thread starts, or the read loop would break on its first
		// chunk.
		downloading = true;
		downloadThread = new LoginDataThread(this);
		downloadThread.start();
	}
	
	/** 取消下载 */
	final void onCancelLoad() {
		downloading = false;
	}
	
	/**
	 * 下载指定地址文件到指定位置
	 * 
	 * @param _dest 本地存储文件
	 * @return 已下载的字节数,出错时为 -1
	 */
	public final long downloadFile(String url,File _dest) {
		HttpURLConnection urlCon = null;
		InputStream in = null;
		FileOutputStream out = null;
		long totals = 0;
		try {
			urlCon = (HttpURLConnection) new URL(url).openConnection();
			urlCon.setRequestProperty("User-Agent", "PacificHttpClient");
			urlCon.setConnectTimeout(10000);
			// 读取超时的时间设置
			urlCon.setReadTimeout(20000);
			// getContentLength returns -1 when the server sends no length, and then the percent
			// stays 0.
			int updateTotalSize = urlCon.getContentLength();
			Log.e("download","updateTotalSize="+updateTotalSize);
			// A 404 is thrown into the catch below, so the method returns -1; other error codes
			// make getInputStream throw, with the same result.
			if (urlCon.getResponseCode() == 404)
				throw new Exception("conection net 404！");
			in = urlCon.getInputStream();
			out = new FileOutputStream(_dest);
			final int maxBytes = 10240;
			byte[] bs = new byte[maxBytes];
			int numRead;
			int downloadCount = 0;
			int count = 0;
			while ((numRead = in.read(bs)) != -1) {
				if(downloading) {
					out.write(bs, 0, numRead);
					totals += numRead;
					count = updateTotalSize > 0 ? (int) (totals * 100 / updateTotalSize) : 0;
					// With a 1,000,000-byte file, the first chunk gives count 1 and posts 10;
					// count 21 then posts 20 and count 31 posts 30. With unknown size only the
					// first chunk posts.
					if (downloadCount == 0 || count - 10 > downloadCount) {
						Log.e("ddownload","downloadCount="+downloadCount);
						downloadCount += 10;
						Message msg = new Message();
						msg.what = msgProgress;
						msg.arg1 = downloadCount;
						downloadHandler.sendMessage(msg);
					}					
				} else {
					// A cancelled download leaves a partial file and returns the bytes written so
					// far, not -1.
					break;
				}
			}
			// The finally block still runs after this return, closing the connection and both
			// streams.
			return totals;
		} catch (Exception e) {
			e.printStackTrace();
			// -1 marks failure and is returned by the last line once cleanup is done.
			totals = -1;
		} finally {
			if (urlCon != null)
				urlCon.disconnect();
			if (in != null)
				try {
					in.close();
				} catch (IOException e1) {
				}
			if (out != null)
				try {
					out.close();
				} catch (IOException e1) {
				}
		}
		return totals;
	}
	
	/**
	 * Closes the account database, saves the current fields as login info, drops view, listener
	 * and data references, then finishes the activity.
	 */
	public final void releaseAndFinish() {
		if(database != null) {
			database.release();
			database.close();
			database = null;
		}
		
		// 判断账号是否为空,为空则不记住
		String account = accountEdit.getText().toString().trim();
		if (account != null && account.length() > 0) {
			// createLoginInfo copies whatever the three fields hold at this moment, whether or not
			// a login has succeeded.
			SettingsPrefs.saveLoginInfo(LoginActivity.this, createLoginInfo());
		}
		toast = null;
		accountEdit = null;
		passwordEdit = null;
		loginButton = null;
		forgetPasswordButton = null;
		loginLayout = null;
		autoAccount = null;
		autoPassword = null;
		moreAccountButton = null;
		loginRoot = null;
		loginListener = null;
		dropDownListener= null;
		schoolEdit = null;
		if(database != null) {
			database.close();
			database.release();
			database = null;
		}
		// The adapter is released before its reference is dropped.
		if(accountAdapter != null) {
			accountAdapter.release();
			accountAdapter = null;
		}
		accountPopup = null;
		accountChangeView = null;
		accountListView = null;
		if(accounts != null) {
			accounts.clear();
			accounts = null;
		}
		this.account = null;
		updateUrl = null;
		finish();
	}
	/** 当前输入的登录信息 */
	final Session createLoginInfo() {
		if (session == null) {
			session = new Session();
		}
		session.account = accountEdit.getText().toString().trim();
		session.password = passwordEdit.getText().toString().trim();
		session.school = schoolEdit.getText().toString().trim();
		return session;
	}
	private Toast toast;
	/**
	 * Blank messages are ignored; an earlier toast is cancelled first so a new message replaces it
	 * instead of waiting in the queue.
	 */
	public final synchronized void showToast(String msg) {
		if (msg != null && msg.trim().length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, msg,Toast.LENGTH_LONG);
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
	 * Both listeners are built at field initialisation with this activity, wired to the buttons in
	 * onCreate and nulled in releaseAndFinish.
	 */
	public View.OnClickListener dropDownListener = new LoginDropDownListener(this);
	
	public View.OnClickListener loginListener = new LoginButtonListener(this);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity result, on the auto-login path, swaps the loading background for
		// the login one and reveals the form.
		if(autoLogin) {
			loginRoot.setBackgroundResource(R.drawable.loginbg);
			if(loginLayout.getVisibility() != View.VISIBLE) {
				loginLayout.setVisibility(View.VISIBLE);	
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				// Without extras the field keeps its default of true; extras without the key turn
				// it to false.
				autoLogin = bundle.getBoolean("isNeedAutoLogin",false);
			}
		}
		setContentView(R.layout.patriarch_login_layout);

		// 获取app相关引用
		app = (MyApplication) this.getApplication();
		// 获取请求服务
		webService = app.getRequestService();

		// 获取本地保存的登录信息
		settings = new SettingsPrefs();
		session = SettingsPrefs.getLoginInfo(LoginActivity.this);
		// The sound setting is read from the stored login info, so it comes from the same
		// preferences as the credentials.
		app.soundEnabled = session.ringing;

		// 创建BroadcastReceiver对象
		receiver = new PocketSchoolPatriarchReciver();
		filter = new IntentFilter();
		filter.addAction("com.welsatro.pocketschool.patriarch.login");
		database = new AccountDatabase(this);
		accounts = database.loadAccounts();
		// The accounts are loaded once at startup; the database object is kept so releaseAndFinish
		// can close it.
		database.release();
		accountAdapter = new AccountAdapter(this);
		accountAdapter.setAccounts(accounts);
		try {
			// 获取当前程序版本
			app.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			// dialogMessage is set before showDialog because onCreateDialog reads it for the error
			// dialog.
			dialogMessage = "版本信息获取有误,请重试!";
			showDialog(dialogError);
			e1.printStackTrace();
		}
		
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		app.sessionToken = tm.getDeviceId();
		
		loginRoot = (RelativeLayout) findViewById(R.id.login_rl);
		loginLayout = (RelativeLayout) findViewById(R.id.main_login_layout);
		// The form starts hidden and is shown only by the branches below or on return from another
		// activity.
		loginLayout.setVisibility(View.INVISIBLE);
		accountEdit = (EditText) findViewById(R.id.login_account_et);
		passwordEdit = (EditText) findViewById(R.id.login_password_et);
		loginButton = (Button) findViewById(R.id.login_login_btn);
		moreAccountButton = (ImageButton) findViewById(R.id.login_more_account_ib);
		forgetPasswordButton = (Button) findViewById(R.id.login_forgetpassword_btn);
		schoolEdit = (EditText) findViewById(R.id.main_login_school_et);
		accountChangeView = getLayoutInflater().inflate(R.layout.accountchange_layout, null);
		accountListView = (ListView) accountChangeView.findViewById(R.id.accountchange_account_lv);
		accountListView.setAdapter(accountAdapter);
		
		accountPopup = new PopupWindow(accountChangeView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so the popup reacts to touches outside it and can be
		// dismissed that way.
		accountPopup.setBackgroundDrawable(new ColorDrawable(0));
		accountPopup.setOutsideTouchable(true);
        accountPopup.update();
        
        
		if(session != null) {
			// Fields are prefilled only when all three stored values are non-null.
			if(session.account != null && session.password != null && session.school != null) {
				accountEdit.setText(session.account);
				passwordEdit.setText(session.password);
				schoolEdit.setText(session.school);
			}
		}
		loginButton.setOnClickListener(loginListener);
		
		// The same listener serves both buttons, so it has to tell them apart by the clicked view.
		forgetPasswordButton.setOnClickListener(loginListener);
		moreAccountButton.setOnClickListener(dropDownListener);
		if (autoLogin) {
			if(!NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
				// On this branch the form stays hidden and only the error dialog appears.
				dialogMessage = "网络异常，请检查网络！";
				showDialog(dialogError);
			} else {
				// Auto-login needs all three stored values non-empty; the school is given to the
				// web service before the request is broadcast, and the spinner stays up until the
				// reply is handled.
				if (session.account != null && session.account.length() > 0
						&& session.password != null && session.password.length() > 0 && 
							session.school != null && session.school.length() > 0) {
					loginRoot.setBackgroundResource(R.drawable.autoloadingbg);
					autoAccount = session.account;
					autoPassword = session.password;
					webService.setAccount(session.school);
					sendRequest(50031);
					showProgress("...");
				} else {
					loginLayout.setVisibility(View.VISIBLE);
				}
			}
		} else {
			loginLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder= null;

		switch(id) {
		case dialogError:
			if(dialogMessage != null) {
				builder = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle("注 意")
				.setMessage(dialogMessage)
				.setPositiveButton("确定", new DialogListener(LoginActivity.this))
				.setCancelable(false);
			}
			break;
		case dialogUpdate:
			if(app != null) {
				if(app.loginInfo != null) {
					// An empty or missing URL leaves updateUrl at its previous value.
					if(app.loginInfo.updateUrl != null && app.loginInfo.updateUrl.length() > 0) {
						updateUrl = app.loginInfo.updateUrl;
					}
				}	
			}
			builder = new AlertDialog.Builder(
					LoginActivity.this).setTitle("程序更新:").setMessage(
					"您好,检查到您的程序需要版本更新,下载地址:" + updateUrl).setPositiveButton("确定",
					new LoginRetryListener(LoginActivity.this))
					.setNegativeButton("取消", new UpdateCancelListener(LoginActivity.this)).setCancelable(false);
			break;
		case dialogDownloadFail:
			builder = new AlertDialog.Builder(LoginActivity.this);
			builder.setTitle("抱歉，下载失败 ");
			builder.setPositiveButton("确定", new LoginClearCacheListener(LoginActivity.this));
			break;
		default:
			break;
		}
		if (builder != null)
			return builder.create();
		return null;
	}
	
	
	private PocketSchoolPatriarchReciver receiver;
	private IntentFilter filter;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the references are dropped here; registration itself is paired in onStart and
		// onStop.
		filter = null;
		receiver = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		// Returning true consumes the back key, so the default handling does not run after the
		// request is sent and releaseAndFinish has finished the activity.
		case KeyEvent.KEYCODE_BACK:
			sendRequest(40002);
			releaseAndFinish();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// 注册广播接收器
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);// 移除监听
	}
	
	
}
