/*
 * Shows the logged-in user's profile as read-only text. Name, sex, school, grade, class, address
 * and phone are copied from the login info's detail when login info is present. A receiver for the
 * modifypersoninfo action is created in onCreate and registered only from onStart to onStop. The
 * back button, the handler and the success dialog each get this activity through their own
 * listener or handler class.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatro.pocketschool.patriarch.service.PocketSchoolPatriarchReciver;
import com.welsatro.pocketschool.patriarch.service.WebServiceApi;

public class ModifyPersonInfoActivity extends Activity
{
	
	MyApplication app = null;
	private WebServiceApi service = null;

	/** 显示信息Toast */
	private Toast toast = null;

	/** 进度条对话框 */
	ProgressDialog progressDialog = null;
	
	private TextView nameView = null;
	private TextView sexView = null;
	private TextView addressView = null;
	private TextView phoneView = null;	
	private TextView schoolNameView;
	private TextView gradeNameView;
	private TextView classNameView;
	
	private RelativeLayout topBar = null;

	private Button backButton = null;
	private TextView titleView = null;
	
	private PocketSchoolPatriarchReciver receiver;
	private IntentFilter receiverFilter;
	
	
	/**
	 * 关闭进度条对话框
	 */
	void dismissProgressDialog()
	{
		// Cancel runs only on a dialog that exists and is showing.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.cancel();
		}
	}
	
	/**
	 * 结束Activity，显式的回收资源
	 */
	final public void close()
	{
		app = null;
		service = null;
		
		addressView = null;
		phoneView  = null;
		
		toast = null;
		backClickListener = null;
		progressDialog = null;
		schoolNameView = null;
		gradeNameView = null;
		classNameView = null;

		finish();
	}

	
	/**
	 * 显示提示信息
	 */
	public final synchronized void showToast(String content)
	{
		// Null or blank text is ignored, and any toast still on screen is cancelled first so
		// messages replace each other.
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

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android rejects the
		// request.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.patriarch_personinfo_layout);
		app = ((MyApplication) getApplication());
		service = app.getRequestService();
		
		//侦听系统消息
		receiver = new PocketSchoolPatriarchReciver();
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("com.welsatro.pocketschool.patriarch.modifypersoninfo");
		
		
		topBar = (RelativeLayout) findViewById(R.id.personinfo_top_include);
		backButton = (Button) topBar.findViewById(R.id.top_back_btn);
		titleView = (TextView) topBar.findViewById(R.id.top_name_tv);
		titleView.setText("个人信息");
		topBar.findViewById(R.id.top_right_btn).setVisibility(View.GONE);
		
		nameView = ((TextView) findViewById(R.id.personinfo_name_tv));
		sexView = ((TextView) findViewById(R.id.personinfo_sex_tv));
		addressView = ((TextView) findViewById(R.id.personinfo_address_tv));
		phoneView = ((TextView) findViewById(R.id.personinfo_phone_tv));	
		
		schoolNameView = (TextView)findViewById(R.id.personinfo_schollname_tv);
		gradeNameView = (TextView)findViewById(R.id.personinfo_gradename_tv);
		classNameView = (TextView)findViewById(R.id.personinfo_classname_tv);
		// The views are filled only when loginInfo exists; otherwise they keep the text from the
		// layout.
		if(app.loginInfo != null){
			nameView.setText(app.loginInfo.detail.name);
			sexView.setText(app.loginInfo.detail.sex);
			
			schoolNameView.setText(app.loginInfo.detail.schoolName);
			gradeNameView.setText(app.loginInfo.detail.gradeName);
			classNameView.setText(app.loginInfo.detail.className);
			
			addressView.setText(app.loginInfo.detail.address);	
			phoneView.setText(app.loginInfo.detail.phone);		
		}
		
		// backClickListener is set by a field initializer, so it is already assigned when onCreate
		// attaches it.
		backButton.setOnClickListener(backClickListener);
	}
	
	
	/**
	 * 监听器
	 */
	private OnClickListener backClickListener = new ModifyPersonInfoClickListener(this);
	
	/**
	 * This is the id of the success dialog, the only id onCreateDialog builds; every other id
	 * returns null.
	 */
	final private int dialogId = 3000;
	
	/** 消息处理 */
	public Handler handler = new ModifyPersonInfoHandler(this);
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		
		Builder builder = null;
		switch (id) {
		// The dialog is not cancelable, so the user must press the button handled by
		// ModifyPersonInfoDialogListener; Android caches it after it is first created.
		case dialogId:
						
			builder = new android.app.AlertDialog.Builder(this)
	        .setTitle("提示")
	        .setMessage("修改用户信息成功，请重新登入！")
	        .setPositiveButton("确定", new ModifyPersonInfoDialogListener(this))
	        .setCancelable(false);
			
			break;		
			
		default:
			break;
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
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Registration here is paired with removal in onStop, so the receiver listens only while
		// the screen is started.
		registerReceiver(receiver, receiverFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		unregisterReceiver(receiver);
	}
	
}
