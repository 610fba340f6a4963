/*
 * Shows the app version, wires the back and update buttons to AboutClickListener, and hosts the
 * update flow. Dialog 7000 offers the URL from app.updateInfo; startDownload shows a percent
 * dialog and starts AboutDownloadThread; downloadFile streams a URL into a file while posting
 * progress steps to progressHandler. The handler and listener helpers are built in the constructor
 * with this activity. A broadcast receiver for the about action is registered only between onStart
 * and onStop, and clearAndFinish drops references before finishing.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatro.pocketschool.patriarch.service.PocketSchoolPatriarchReciver;
import com.welsatro.pocketschool.patriarch.service.WebServiceApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AboutActivity extends Activity {

	public AboutActivity(){
		 // Dialog ids 7000/7001 match the cases in onCreateDialog; message ids 10000-10002 are
		 // what this class's handlers receive.
		 updateDialogId = 7000;
		 downloadFailDialogId = 7001;
		 messageHandler = new AboutHandler(this);
	     clickListener = new AboutClickListener(this);
	     doneMsgId = 10000;
	     progressMsgId = 10001;
	     failMsgId = 10002;
	     progressHandler = new AboutUpdateHandler(this);
	}
	
	 private RelativeLayout topBar = null;
	
	    private Button backButton = null;
	    private TextView titleView = null;
	    
	    private Button updateButton = null;
	    private TextView versionView = null;

	 /**
	  * Does nothing when no dialog exists or it isn't showing.
	  */
	 static void dismissProgressDialog(AboutActivity activity) {
		 if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			 activity.progressDialog.cancel();
		 }
	 }

	 /**
	  * The spinner is created on first use and reused after that; later calls only change its
	  * message, and show is skipped if it is already visible.
	  */
	 static void showProgressDialog(AboutActivity activity, String message) {
		 if (activity.progressDialog == null) {
			 activity.progressDialog = new ProgressDialog(activity);
			 activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			 activity.progressDialog.setTitle("进度提示");
			 activity.progressDialog.setIndeterminate(false);
			 activity.progressDialog.setCancelable(true);
		 }
		 activity.progressDialog.setMessage(message);
		 if (!activity.progressDialog.isShowing()) {
			 activity.progressDialog.show();
		 }
	 }

	 /**
	  * Asks the service, through its broadcast action, to handle request 50015, naming this
	  * screen's about action as receiver_action.
	  */
	 static void sendServiceBroadcast(AboutActivity activity) {
		 Intent intent = new Intent("com.welsatro.pocketschool.patriarch.service");
		 Bundle bundle = new Bundle();
		 bundle.putInt("what", 50015);
		 bundle.putString("receiver_action", "com.welsatro.pocketschool.patriarch.about");
		 intent.putExtras(bundle);
		 activity.sendBroadcast(intent);
	 }

	 /**
	  * Clearing the flag ends downloadFile's read loop after the chunk it has just read.
	  */
	 static void stopDownloading(AboutActivity activity) {
		 activity.downloading = false;
	 }
	
	 protected void onCreate(Bundle bundle)
	    {
	        super.onCreate(bundle);
	        // requestFeature has to run before setContentView, or Android throws.
	        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.patriarch_about_layout);
	        app = (MyApplication)getApplication();
	        appService = app.getRequestService();
	        
	        receiver = new PocketSchoolPatriarchReciver();
	        receiverFilter = new IntentFilter();
	        receiverFilter.addAction("com.welsatro.pocketschool.patriarch.about");
	        topBar = (RelativeLayout)findViewById(R.id.about_top_include);
	       
		   backButton = (Button)topBar.findViewById(R.id.top_back_btn);
		   titleView = (TextView)topBar.findViewById(R.id.top_name_tv);
		   titleView.setText("关于掌校通");
		   View rightButton = topBar.findViewById(R.id.top_right_btn);
		   rightButton.setVisibility(View.GONE);
	        
	        updateButton = (Button)findViewById(R.id.about_update_btn);
	        versionView = (TextView)findViewById(R.id.about_version_tv);
	        // app is checked only after all views and listeners are set; if it is null, the screen
	        // toasts, sets RESULT_CANCELED and finishes.
	        if(app != null){
	        	versionView.setText("家长版" + app.appVersion);
	        }
	        
	        backButton.setOnClickListener(clickListener);
	        updateButton.setOnClickListener(clickListener);
	        if(app == null){
	        	showToast("加载失败！");
	        	setResult(RESULT_CANCELED);
	        	clearAndFinish();
	        }

	    }
	
	 /**
	  * Id 7000 builds the update prompt and 7001 the download-failure notice; any other id returns
	  * null.
	  */
	 protected Dialog onCreateDialog(int id)
	    {
	        AlertDialog.Builder builder = null;
	        switch(id)
	        {
	        case 7000: 
	        	// s stays null without a non-empty update URL, leaving the dialog with no message;
	        	// updateCode 1 adds a must-upgrade line before the URL.
	        	String s = null;
	        	if(app != null && app.updateInfo != null && app.updateInfo.updateUrl != null && app.updateInfo.updateUrl.length() > 0){
	        		downloadUrl = app.updateInfo.updateUrl; 
	        		if(app.updateInfo.updateCode == 1){
	        			s = "您好，程序必须升级后才可继续使用\n您好,检查到您的程序需要版本更新,下载地址:" + downloadUrl;
	        		}else{
	        			s = "您好,检查到您的程序需要版本更新,下载地址:" + downloadUrl;
	        		}
	           
	        	}
	            // setCancelable(false) means the dialog closes only through OK or Cancel.
	            builder = (new AlertDialog.Builder(this)).setTitle("程序更新:").setMessage(s).setPositiveButton("确定", new AboutDismissDialogListener(this)).setNegativeButton("取消", new AboutResultDialogListener(this)).setCancelable(false);
	            break;
	        case 7001: 
	            builder = new AlertDialog.Builder(this);
	            builder.setTitle("抱歉，下载失败 ");
	            builder.setPositiveButton("确定", new AboutDeleteFileListener(this));
	            break;
	        }
	        if(builder != null){
	        	return builder.create();
	        }
	        return null;
	    }
	 
	   public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
	        switch(keyCode){
	        case KeyEvent.KEYCODE_BACK:
	            // Back goes through clearAndFinish so references are released; other keys use the
	            // default handling.
	            clearAndFinish();
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	   
	   
	    /**
	     * Releases views, service, app, toast and dialog references, then finishes; the receiver
	     * and filter are released in onDestroy.
	     */
	    public final void clearAndFinish(){
	    	 this.topBar = null;
	    	 this.backButton = null;
	    	 this.titleView = null;
	    	 
	    	 this.updateButton = null;
	    	 this.versionView = null;
	    	
	    	 this.clickListener = null;
	    	 this.appService = null;
	    	 this.app = null;
	    	 this.toast = null;
	    	 this.progressDialog = null;
	    	 this.downloadUrl = null;
	    	 this.updateMessage = null;
	    	
	    	 finish();
	    }
	    
	 
	    WebServiceApi appService;
	    MyApplication app;
	    private PocketSchoolPatriarchReciver receiver;
	    private IntentFilter receiverFilter;
	    private Toast toast;
	    /**
	     * Blank or null messages are ignored. Any earlier toast is cancelled and replaced, so
	     * messages don't queue up, and each one is shown long and centred.
	     */
	    public final synchronized void showToast(String msg){
	    	if(msg == null || msg.trim().length() <= 0){return;}
	    	if(toast == null){
	    		toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
	    		toast.setGravity(Gravity.CENTER, 0, 0);
	    	}else{
	    		toast.cancel();
	    		toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
	    		toast.setGravity(Gravity.CENTER, 0, 0);
	    	}
	    	toast.show();
	    }
	    
	    @Override
	    protected void onStart() {
	    	super.onStart();
	    	// Paired with unregistering in onStop, so the receiver hears about-screen broadcasts
	    	// only while the screen is visible.
	    	registerReceiver(receiver, receiverFilter);
	    }
	  
	    @Override
	    protected void onStop() {
	    	super.onStop();
	    	unregisterReceiver(receiver);
	    }
	  
	  protected void onDestroy(){
	    	super.onDestroy();
	    	receiverFilter = null;
	    	receiver = null;
	    }
	  
	  
		/**
		 * Spinner shared by showProgressDialog and dismissProgressDialog; nulled in
		 * clearAndFinish.
		 */
		ProgressDialog progressDialog = null;
	    public final void startDownload()
	    {
	    	downloadDialog = new ProgressDialog(this);
	        // A maximum of 100 matches the percent values downloadFile posts.
	        downloadDialog.setMax(100);
	        downloadDialog.setTitle("下载安装包");
	        downloadDialog.setIndeterminate(false);
	        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        downloadDialog.setCancelable(false);
	        downloadDialog.setButton("取消", new AboutCancelDownloadListener(this));
	        downloadDialog.show();
	        // Set before the thread starts so downloadFile's read loop does not stop at once.
	        downloading = true;
	        downloadTask = new AboutDownloadThread(this);
	        downloadTask.start();
	    }
	    AboutDownloadThread downloadTask;
	    /**
	     * Returns the bytes written, which is a partial count if downloading was cleared, or -1 on
	     * any exception. If closing fails, an unchecked exception is thrown instead of returning.
	     */
	    public final long downloadFile(String urlPath, File saveFile)
	    {
	        long updateTotalSize = 0;
	        long downloadCount = 0;
	        HttpURLConnection conn = null;
	        InputStream inputStream = null;
	        FileOutputStream outputStream = null;
	        try
	        {
	            URL url = new URL(urlPath);
	            conn = (HttpURLConnection)url.openConnection();
	            conn.setRequestProperty("User-Agent", "PacificHttpClient");
	            conn.setConnectTimeout(10000);
	            conn.setReadTimeout(20000);
	            // -1 when the server sends no length, which makes every percent below zero.
	            updateTotalSize = conn.getContentLength();
	            Log.e("download", (new StringBuilder("updateTotalSize=")).append(updateTotalSize).toString());
	            // Only 404 is rejected here; other error statuses fail when getInputStream throws.
	            if(conn.getResponseCode() == 404){
	            	throw new Exception("conection net 404！");
	            }
	            inputStream = conn.getInputStream();
	            outputStream = new FileOutputStream(saveFile);
	            byte buffer[] = new byte[1024 * 10];
	            int readsize = 0;
	            int pre = 0;
	            // downloading is tested after each read, so a cancel discards only the chunk just
	            // read.
	            while((readsize = inputStream.read(buffer)) != -1 && downloading){
	            	outputStream.write(buffer, 0, readsize);
	                downloadCount += readsize;
	                // Example: 1,000,000 bytes in 10,240-byte chunks gives 1% after the first
	                // chunk and 2% after the second.
	                int diff = updateTotalSize > 0 ? (int)((downloadCount * 100L) / updateTotalSize) : 0;
	                // progress is reported in steps of ten percent
	                if(pre != 0 && (diff - 10) <= pre){
	                	continue;
	                }
	                Log.e("ddownload", "downloadCount=" + pre);
	                // The first chunk always posts 10. After that, a step is posted only when the
	                // percent exceeds pre + 10, and pre rises by just 10 however far the percent
	                // jumped. So 21% posts 20, 31% posts 30, and the last step possible is 90.
	                // With an unknown length, only the first 10 is posted.
	                pre += 10;
	                Message msg = new Message();
	                msg.what = progressMsgId;
	                msg.arg1 = pre;
	                progressHandler.sendMessage(msg);
	            }
	        }
	        catch(Exception ex)
	        {
	            ex.printStackTrace();
	            // Bytes already written are left in saveFile.
	            downloadCount = -1;
	        } finally{
	        try{
	        if(conn != null){
	        	conn.disconnect();
	        }
	        if(inputStream != null){
	        	inputStream.close();
	        }
	        if(outputStream != null){
	        	outputStream.close();
	        }
	        }catch(IOException closeEx){
	        	// Throwing from finally replaces the return value, so callers see an exception,
	        	// not a count.
	        	throw rethrowUnchecked(closeEx);
	        }
	      }
	        return downloadCount;
	    }   
	    
	    private View.OnClickListener clickListener;
	    /**
	     * Set only when dialog 7000 is built with a non-empty update URL.
	     */
	    String downloadUrl = null;
	    ProgressDialog downloadDialog;
	    File apkFile;
	    /**
	     * volatile so a change made on another thread is seen by the download loop without
	     * locking.
	     */
	    volatile boolean downloading;
	    public final int updateDialogId;
	    public final int downloadFailDialogId;
		public Handler messageHandler;
		private final int doneMsgId;
		private final int progressMsgId;
		private final int failMsgId;
	    Handler progressHandler;
	    String updateMessage;

	    // lets a checked exception propagate without a throws clause
	    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
	    	throw (T) thrown;
	    }
}
