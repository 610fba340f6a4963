/*
 * Lets the user change the password. The three entry fields and the modify button go through
 * ModifyPasswordClickListener, and sendModifyPasswordBroadcast sends code 50009 to the service
 * with modifypwd as the reply action. The receiver for modifypwd is created in onCreate but
 * registered only between onStart and onStop, so replies arrive only while the screen is visible.
 * ModifyPasswordHandler and the prompt dialog's listener are each given this activity to act on
 * results.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatro.pocketschool.patriarch.service.PocketSchoolPatriarchReciver;
import com.welsatro.pocketschool.patriarch.service.WebServiceApi;

public class ModifyPasswordActivity extends Activity
{
	
	MyApplication app = null;
	WebServiceApi service = null;

	/** 显示信息Toast */
	private Toast toast = null;

	/** 进度条对话框 */
	ProgressDialog progressDialog = null;
	
	EditText oldPwdEdit = null;
	EditText newPwdEdit = null;
	EditText confirmPwdEdit = null;
	
	private Button modifyButton = null;
	
	private RelativeLayout topBar = null;

	private Button backButton = null;
	private TextView titleView = null;
	
	private PocketSchoolPatriarchReciver receiver;
	private IntentFilter receiverFilter;
	
	
	/**
	 * 结束Activity，显式的回收资源
	 */
	final public void close()
	{
		app = null;
		service = null;

		oldPwdEdit = null;
		newPwdEdit = null;
		confirmPwdEdit = null;
		modifyButton = null;

		topBar = null;
		backButton = null;
		titleView = null;
		
		toast = null;
		progressDialog = null;

		finish();
	}

	
	/**
	 * 显示提示信息
	 */
	public final synchronized void showToast(String content)
	{
		// Null or blank text is ignored, and a toast still showing is cancelled so the new one
		// replaces it.
		if (content != null && content.trim().length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, content, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
			} else
			{
				toast.cancel();
				toast = Toast.makeText(this, content, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
			}
			toast.show();
		}
	}
	
	/**
	 * 关闭进度条对话框
	 */
	void dismissProgressDialog()
	{
		// Nothing happens when the dialog was never built or is already hidden.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.cancel();
		}
	}
	
	/**
	 * 显示进度条对话框
	 */
	void showProgressDialog(String message)
	{
		// A single spinner dialog is built on first use and then reused. Later calls only change
		// its message and show it if it is hidden, so repeated calls never stack dialogs.
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("进度提示");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing())
		{
			progressDialog.show();
		}
	}
	
	/**
	 * 向服务发送 50009 广播
	 */
	void sendModifyPasswordBroadcast()
	{
		Intent broadcastIntent = new Intent("com.welsatro.pocketschool.patriarch.service");
		Bundle bundle = new Bundle();
		// The reply comes back on modifypwd, which the receiver listens for only while the
		// activity is started.
		bundle.putInt("what", 50009);
		bundle.putString("receiver_action", "com.welsatro.pocketschool.patriarch.modifypwd");
		broadcastIntent.putExtras(bundle);
		sendBroadcast(broadcastIntent);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android rejects the
		// request.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.patriarch_modifypassword);
		app = ((MyApplication) getApplication());
		service = app.getRequestService();
		
		//侦听系统消息
		receiver = new PocketSchoolPatriarchReciver();
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("com.welsatro.pocketschool.patriarch.modifypwd");		
		
		topBar = (RelativeLayout) findViewById(R.id.modifypassword_top_include);
		backButton = (Button) topBar.findViewById(R.id.top_back_btn);
		titleView = (TextView) topBar.findViewById(R.id.top_name_tv);
		titleView.setText("密码修改");
		topBar.findViewById(R.id.top_right_btn).setVisibility(View.GONE);
		
		oldPwdEdit = ((EditText) findViewById(R.id.modifypassword_oldpwd_et));
		newPwdEdit = ((EditText) findViewById(R.id.modifypassword_newpwd_et));
		confirmPwdEdit = ((EditText) findViewById(R.id.modifypassword_confirmpwd_et));
		modifyButton = ((Button) findViewById(R.id.modifypassword_modifypwd_btn));
		
		// clickListener is set by a field initializer, so it already exists when onCreate attaches
		// it to both buttons.
		modifyButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
	}
	
	
	/**
	 * 监听器
	 */
	private OnClickListener clickListener = new ModifyPasswordClickListener(this);
	
	/**
	 * This is the id passed to showDialog for the prompt built in onCreateDialog.
	 */
	public final int dialogPromptId = 3000;
	
	
	/** 消息处理 */
	public Handler handler = new ModifyPasswordHandler(this);
	
	String promptMessage;
	
	/**
	 * Android keeps the dialog after it is first created, so promptMessage is read only the first
	 * time the prompt is shown.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		
		Builder builder = null;
		
		//弹出提醒
		if(dialogPromptId == id){
			
			builder = new android.app.AlertDialog.Builder(this)
	        .setTitle("友情提示")
	        .setMessage(promptMessage)
	        .setPositiveButton("确定",new ModifyPasswordDialogListener(this))
	        .setCancelable(true);			
		}
		
		return builder != null ? builder.create() : null;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		receiver = null;
		receiverFilter = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back reports RESULT_CANCELED to the caller before close finishes the activity.
			setResult(RESULT_CANCELED);
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Registration here is paired with removal in onStop, so the receiver is registered
		// exactly while the activity is started.
		registerReceiver(receiver, receiverFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		unregisterReceiver(receiver);
	}
	
}
