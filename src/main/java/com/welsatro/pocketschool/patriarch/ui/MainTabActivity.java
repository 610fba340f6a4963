/*
 * Hosts the three-tab main screen and coordinates login state, shutdown and app updates through
 * broadcasts. onCreate starts the background service, registers a receiver for the maintab action,
 * sends the user to LoginActivity when no school code is set, offers an update when the login info
 * asks for one, and builds the tabs. Every outgoing broadcast carries an int "what" code and a
 * "receiver_action" naming where replies should go. exitApp saves contacts and the latest
 * notification, sends code 40000 to each tab action, then finishes; logout sends update and
 * service broadcasts before calling it. downloadFile streams an update package on DownloadThread
 * and posts coarse progress to downloadHandler.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.Toast;

import com.welsatro.pocketschool.patriarch.model.Contact;
import com.welsatro.pocketschool.patriarch.database.ContactDatabase;
import com.welsatro.pocketschool.patriarch.database.LatestNotificationDatabase;
import com.welsatro.pocketschool.patriarch.service.PocketSchoolPatriarchReciver;
import com.welsatro.pocketschool.patriarch.service.WebServiceApi;
import com.welsatro.pocketschool.patriarch.util.FileUtils;
import com.welsatro.pocketschool.patriarch.util.SettingsPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 主Activity
 */
public class MainTabActivity extends TabActivity
{
	
	/**
	 * Sends a code to the service action, with replies addressed to the main action rather than
	 * the maintab action this activity registers for.
	 */
	final void sendServiceBroadcast(int type)
	{
		Intent broadcastIntent = new Intent("com.welsatro.pocketschool.patriarch.service");
		final Bundle bundle = new Bundle();
		bundle.putInt("what", type);
		bundle.putString("receiver_action", "com.welsatro.pocketschool.patriarch.main");
		broadcastIntent.putExtras(bundle);
		sendBroadcast(broadcastIntent);
		broadcastIntent = null;
	}
	
	/**
	 * 向各Tab页发送广播 40000
	 */
	private void sendTabBroadcasts()
	{
		// One broadcast goes to each tab action, including guanzhu even though onCreate builds no
		// tab for it; each broadcast names main as the reply action.
		sendMainBroadcast("com.welsatro.pocketschool.patriarch.main", 40000);
		
		sendMainBroadcast("com.welsatro.pocketschool.patriarch.contactors", 40000);
		
		sendMainBroadcast("com.welsatro.pocketschool.patriarch.guanzhu", 40000);
		
		sendMainBroadcast("com.welsatro.pocketschool.patriarch.set", 40000);		
	}
	
	/**
	 * Saves session data and closes the screen. onCreate also calls it before any tab exists,
	 * which is why each save is guarded by null checks on app and its fields. Contacts are
	 * replaced wholesale: rows for the school code are deleted, then every item in settingsData is
	 * reinserted, so an empty or null list leaves no stored contacts for that code.
	 */
	final void exitApp()
	{
		//把联系人存入数据库
		if (app != null && app.schoolCode != null)
		{
			ContactDatabase contactDatabase = new ContactDatabase(MainTabActivity.this);				
			contactDatabase.deleteByLoginAccount(app.schoolCode);

			if(app.settingsData != null && app.settingsData.items != null && app.settingsData.items.size() > 0)
			{
				for (Contact contact : app.settingsData.items)
				{
					contactDatabase.insertContact(contact, app.schoolCode);
				}	
			}		
		
			contactDatabase.release();
			contactDatabase.close();
		}
		
		//保存最新的通知到数据库
		if (app != null && app.schoolCode != null && app.classInfo != null)
		{
			LatestNotificationDatabase latestNoticeDatabase = new LatestNotificationDatabase(MainTabActivity.this);
			latestNoticeDatabase.saveLatest(app.schoolCode, app.classInfo);
			latestNoticeDatabase.release();			
		}		
		
		// The broadcasts go out before the view fields are cleared and finish is called; when
		// reached from logout, each tab action receives 40000 a second time.
		sendTabBroadcasts();
		
		tabHost = null;
		tabWidget = null;
		homeTab = null;
		contactsTab = null;
		guanzhuTab = null;
		setTab = null;
		finish();
	}	
	
	
	/**
	 * Builds one tab indicator: an outer layout of the given size holding a horizontally centred
	 * view that is a fifth of the display wide, with the selector as its background. On a
	 * 720-pixel display called with width 240, the outer box is 240 wide and the image 144 wide.
	 */
	private View createTabView(int tabResId, int width, int height)
	{
		RelativeLayout rlLayout = new RelativeLayout(this);
		rlLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		rlLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		Display display =getWindowManager().getDefaultDisplay(); 
	    int screenWidth = display.getWidth()/5;
		

		RelativeLayout.LayoutParams rrlayoutPara = new RelativeLayout.LayoutParams(screenWidth, height);
		View iv = new View(this);
		iv.setLayoutParams(rrlayoutPara);
		iv.setBackgroundResource(tabResId);
		
		rlLayout.addView(iv);
		
		return rlLayout;
	}
	
	TabHost tabHost = null;
	TabWidget tabWidget = null;
	
	View homeTab;//首页
	View contactsTab;//通讯录
	View guanzhuTab;//关注
	View setTab;//设置
	
	/**
	 * Sends a code to the update service action and names maintab as the reply action, which is
	 * the action onCreate registers this activity's receiver for, so replies come back here. It
	 * fills app from the application if it is still null.
	 */
	public final void sendUpdateBroadcast(int msgType)
	{
		if(app==null){
			app = ((MyApplication) getApplication());
		}
		
		Intent broadcastIntent = new Intent("com.welsatro.pocketschool.patriarch.update.service");
		Bundle bundle = new Bundle();
		bundle.putInt("what", msgType);
		bundle.putString("receiver_action", "com.welsatro.pocketschool.patriarch.maintab");
		broadcastIntent.putExtras(bundle);
		sendBroadcast(broadcastIntent);
		broadcastIntent = null;
	}
	
	/**
	 * Works like sendServiceBroadcast but targets any action while still naming main as the reply
	 * action; sendTabBroadcasts uses it with code 40000.
	 */
	final void sendMainBroadcast(String action, int type)
	{
		Intent broadcastIntent = new Intent(action);
		final Bundle bundle = new Bundle();
		bundle.putInt("what", type);
		bundle.putString("receiver_action", "com.welsatro.pocketschool.patriarch.main");
		broadcastIntent.putExtras(bundle);
		sendBroadcast(broadcastIntent);
		broadcastIntent = null;
	}
	
	/**
	 * 发送 50025 广播，receiverAction 为接收结果的action
	 */
	void sendActionBroadcast(String action, String receiverAction)
	{
		Intent broadcastIntent = new Intent(action);
		final Bundle bundle = new Bundle();
		bundle.putInt("what", 50025);
		bundle.putString("receiver_action", receiverAction);
		broadcastIntent.putExtras(bundle);
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Created by a field initializer, so it exists before onCreate runs.
	 */
	public Handler uiHandler = new LogoutHandler(this);
	private Toast toast;
	/**
	 * Shows a long, centred toast. Null or blank messages are ignored, and a toast still showing
	 * from this activity is cancelled first so new messages replace old ones instead of queueing.
	 */
	private synchronized void showToast(String message)
	{
		if (message != null && message.trim().length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
			} else
			{
				toast.cancel();
				toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
			}
			toast.show();
		}
	}
	
	/**
	 * Ends the session from the back or home key. It marks the update check as done, sends 50021
	 * to the update service and 40000 to every tab action and to the service, then hands off to
	 * exitApp to save and finish. It reads app without a null check, so it relies on onCreate
	 * having set it.
	 */
	final public void logout()
	{
		app.updateChecked = true;
		
		sendUpdateBroadcast(50021);
		
		sendTabBroadcasts();
		sendServiceBroadcast(40000);
		exitApp();	
	}
	
	
	
	//更新登录用户信息
	public final void updateUserInfo()
	{
		// Only a logged-in session, marked by a non-null school code, sends anything.
		// setPhoneTokenRequest is called on the service first, and the 40001 broadcast follows.
		if(app != null && app.schoolCode != null){//登录过才请求更新
			service.setPhoneTokenRequest(app.schoolCode, app.sessionToken);
			sendServiceBroadcast(40001);
		}	
	}
	
	
	
	/**
	 * Clears the restart flag and stores a null URL through the static SettingsPrefs helpers.
	 */
	public final void resetSettings()
	{
		SettingsPrefs settings = new SettingsPrefs();
		SettingsPrefs.clearRestartFlag(this);
		SettingsPrefs.saveUrl(this, null);
	}
	
	
	/**
	 * The order of steps matters here. The receiver is registered before the login check, so
	 * onDestroy can unregister it even when this method returns early to open LoginActivity. With
	 * no school code, exitApp has nothing to save and only sends its broadcasts, and the tab
	 * building below is skipped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabhost_layout);
		
		Intent startIntent = new Intent();
		startIntent.setAction("com.welsatro.pocketschool.patriarch.service.start");
		startService(startIntent);
		
		app = ((MyApplication) getApplication());
		service = app.getRequestService();

		Intent startIntent2 = new Intent();
		startIntent2.setAction("com.welsatro.pocketschool.patriarch.service.start");
		startService(startIntent2);
		
		/*
		 * 启动广播接收器*/
		receiver = new PocketSchoolPatriarchReciver();
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("com.welsatro.pocketschool.patriarch.maintab");
		registerReceiver(receiver, receiverFilter);		
		
		
		
		// 如果没有登录需要重新登入
		if (app != null && app.schoolCode == null)
		{
			Intent intent = new Intent(MainTabActivity.this, LoginActivity.class);
			intent.putExtra("isNeedAutoLogin", true);
			startActivity(intent);
			exitApp();
			return;
		}
		
		
		//开始更新
			if (app != null && app.loginInfo != null && app.loginInfo.updateCode != 4){
				if (FileUtils.isSdcardMounted()){//检测SDcard是否可以用
					showDialog(updateDialogId);//弹出更新提醒
				}else{
					showToast("程序升级需要SD卡！");
				}
			}		
		//结束更新	
		
		Resources res = getResources();
		tabHost = getTabHost();
		tabHost.setup();
		
		tabWidget=getTabWidget();
		Display display =getWindowManager().getDefaultDisplay(); 
        // Each indicator gets a third of the display width, one third per tab, so on a 720-pixel
        // display each is 240 wide; the height comes from the tab widget's layout params.
        int screenWidth = display.getWidth()/3 ;
        int screenHeight=tabWidget.getLayoutParams().height; 
		 
		homeTab = createTabView(R.drawable.tab_home_selector, 
									screenWidth, screenHeight);
		contactsTab = createTabView(R.drawable.tab_lianxi_selector, 
									screenWidth, screenHeight);
		
		setTab = createTabView(R.drawable.tab_set_selector, 
									screenWidth, screenHeight);		
	
		TabSpec tabSpecHome = tabHost.newTabSpec("首页")
										.setIndicator(homeTab)
										.setContent(new Intent(this, MainActivity.class));			
		
		tabHost.addTab(tabSpecHome);		
		
		TabSpec tabSpecContactors = tabHost.newTabSpec("通讯录")
										.setIndicator(contactsTab)
										.setContent(new Intent(this, ContactorsActivity.class));
		tabHost.addTab(tabSpecContactors);	
		
		TabSpec tabSpecSet = tabHost.newTabSpec("设置")
										.setIndicator(setTab)
										.setContent(new Intent(this, SetCenterActivity.class));
		tabHost.addTab(tabSpecSet);
		
		
		// Tab switches are handled by MainTabChangeListener, which is given this activity.
		tabHost.setOnTabChangedListener(new MainTabChangeListener(this));
	}
	
	/**
	 * 监听返回键和Home键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and home both end the session through logout and report the key as handled. Any
		// other key returns false without calling super.
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
	    case KeyEvent.KEYCODE_HOME:
	    	logout();
        	return true;
        default:
        	return false;
        }
	}

	private PocketSchoolPatriarchReciver receiver;
	private IntentFilter receiverFilter;
	WebServiceApi service;
	MyApplication app;
	private ProgressDialog progressDialog = null;
	File cacheFile;
	/**
	 * Set by showDownloadDialog just before the thread starts.
	 */
	DownloadThread downloadThread;//下载线程
	
	/**
	 * downloadFile's read loop checks this flag on the download thread, and clearing it stops the
	 * transfer after the current chunk.
	 */
	boolean downloading;
	ProgressDialog downloadDialog;//下载进度条对话框
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate, which always happens before any early return,
		// so the receiver is registered whenever this runs.
		this.unregisterReceiver(receiver);
		Log.e("onDestroy","----------MainTabActivity onDestroy----------------");
		receiverFilter = null;
		receiver = null;
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	/**
	 * These are the dialog ids for showDialog; onCreateDialog returns null for any other id.
	 */
	public final int updateDialogId = 3000;//版本更新
	public final int downloadFailedDialogId = 3001;//下载失败
	public final int promptDialogId = 3002;//提示对话框
	String updateUrl = null;
	/**
	 * These are the what codes for downloadHandler messages; in this file, progress messages carry
	 * the reported percent step in arg1.
	 */
	private final int msgDownloadDone = 10000;//下载完成
	private final int msgDownloadProgress = 10001;//下载进度更新
	private final int msgDownloadFailed = 10002;//下载异常
	String promptMessage ;
	
	/**
	 * Android caches each dialog after it is first created, so updateUrl and promptMessage are
	 * read only the first time their id is shown. The update dialog cannot be dismissed with back,
	 * and it shows the login info's update URL only when that URL is non-empty.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Builder builder = null;
		switch (id)
		{
			case updateDialogId:
				if(app != null && app.loginInfo != null && app.loginInfo.updateUrl != null && app.loginInfo.updateUrl.length() > 0){
					updateUrl = app.loginInfo.updateUrl;
				}
				
				builder = new AlertDialog.Builder(this)
				.setTitle("程序更新:")
				.setMessage("您好,检查到您的程序需要版本更新,下载地址:" + updateUrl)
				.setPositiveButton("确定", new DismissFinishListener(this))
				.setNegativeButton("取消", new TabDismissDialogListener(this))
				.setCancelable(false);
				break;
				
			case downloadFailedDialogId:
				builder = new AlertDialog.Builder(this);
				builder.setTitle("抱歉，下载失败 ");
				builder.setPositiveButton("确定", new DeleteDownloadConfirmListener(this));
				break;
				
			case promptDialogId:
				builder = new android.app.AlertDialog.Builder(this)
		        .setTitle("友情提示")
		        .setMessage(promptMessage)
		        .setPositiveButton("确定",new ReLoginDialogListener(this))
		        .setCancelable(true);
				break;
		}
		return builder != null ? builder.create() : null;
	}
	
	/**
	 * 显示下载Dialog
	 */
	public final void showDownloadDialog()
	{
		// Shows a 0 to 100 horizontal progress dialog that only its cancel button can close, then
		// starts DownloadThread. downloading is set before the thread starts because
		// downloadFile's loop stops as soon as the flag is false.
		downloadDialog = new ProgressDialog(this);
		downloadDialog.setMax(100);
		downloadDialog.setTitle("下载安装包");
		downloadDialog.setIndeterminate(false);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setCancelable(false);
		
		downloadDialog.setButton("取消",new CancelDownloadListener(this));
		downloadDialog.show();
		
		//start download update
		downloading = true;
		downloadThread = new DownloadThread(this);
		downloadThread.start();
	}
	
	/**
	 * 下载更新包到指定文件，返回已下载的字节数
	 */
	public final long downloadFile(String url, File file)
	{
		// Returns the number of bytes written, or 0 when any exception occurs, such as a 404, a
		// timeout (10 s to connect, 20 s to read) or a write error. If downloading is cleared
		// mid-transfer, the loop stops and the partial count is returned without being zeroed. The
		// target file is written from the start.
		long downSize = 0;  
	    HttpURLConnection connection = null;
	    InputStream inputstream = null;
	    FileOutputStream fous = null;
	    try {
	        connection = (HttpURLConnection) (new URL(url).openConnection());
	        connection.setRequestProperty("User-Agent", "PacificHttpClient");
	        connection.setConnectTimeout(10 * 1000);
	        connection.setReadTimeout(20 * 1000);
	        // getContentLength gives -1 when the server sends no length; the percent then stays 0.
	        int updateTotalSize = connection.getContentLength();
	        Log.e("download", "updateTotalSize=" + updateTotalSize);
	        if (connection.getResponseCode() == 404) {
	        	throw new Exception("conection net 404！");
	        }
	        	        
	        inputstream = connection.getInputStream();	        	        	        
	        fous = new FileOutputStream(file);	        
	        byte buffer[] = new byte[1024 * 10];
	        int readsize = 0;
	        int downloadCount = 0;  
	        int count = 0;//读写进度	        
	        while ((readsize = inputstream.read(buffer)) != -1 && downloading) {
	        	fous.write(buffer, 0, readsize);//写入文件
	            downSize = downSize + readsize;
	            //当前下载值  
	            count = updateTotalSize > 0 ? (int) (downSize * 100 / updateTotalSize) : 0;//获取当前下载百分比	            
	            // Reported progress moves in steps of 10 and trails the real percentage. The first
	            // chunk always reports 10, and each later report needs the percent to exceed the
	            // last report by more than 10. For a 1,000,000-byte file with 10 KB reads, 10 is
	            // sent after the first read, 20 once the percent reaches 21, then 30 at 31, and so
	            // on. With no known length, only the first 10 is ever sent.
	            if (downloadCount == 0 || count - downloadCount > 10) {
	                Log.e("ddownload", "downloadCount="+downloadCount);  
	                downloadCount += 10;//进度每次增加10
	                Message message = new Message();
	                message.what = msgDownloadProgress;
	                message.arg1 = downloadCount;	                
	            	downloadHandler.sendMessage(message);
	            }	                              
	        } 
	        
	    } catch (Exception exception) {
	        exception.printStackTrace();
	        downSize = 0;//下载失败或不完整
	    } finally {
	        // Each resource is closed separately, so a failure closing one does not skip the
	        // others.
	        if (connection != null) {
	            connection.disconnect(); // 关闭连接  
	        }
	        if (inputstream != null) {
	            try {
	                inputstream.close();
	            } catch (IOException exception) {
	                exception.printStackTrace();
	            }
	        }
	        if (fous != null) {
	            try {
	                fous.close();
	            } catch (IOException exception) {
	                exception.printStackTrace();
	            }
	        }
	    }	    
	    return downSize;  
	}
	
	/**
	 * It is created on the main thread as a field initializer, so messages posted from the
	 * download thread are handled on the UI thread, where the progress dialog can be updated.
	 */
	Handler downloadHandler = new DownloadHandler(this);
}
