/*
 * Shows the homework page in a WebView under a fixed title. The page address comes from the
 * intent's "url" extra and is loaded with JavaScript enabled. The right button is hidden, and the
 * back button is handled by HomeWordPageClickListener.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

/***
 * 回家作业
 * 
 * 
 */
public class HomeWordPageActivity extends Activity {
	/***
	 * webview浏览器
	 */
	private WebView webView = null;
	/***
	 * 后退
	 */
	private Button backButton = null;
	/**
	 * 右按钮
	 */
	private Button rightButton = null;
	/**
	 * 标题
	 */
	private TextView titleView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The title feature is requested just above, before this call sets the content.
		setContentView(R.layout.homewordpage_layout);

		backButton = (Button) findViewById(R.id.top_back_btn);
		// 后退事件
		backButton.setOnClickListener(new HomeWordPageClickListener(this));

		rightButton = (Button) findViewById(R.id.top_right_btn);
		// 不需要显示
		rightButton.setVisibility(View.GONE);

		// 标题
		titleView = (TextView) findViewById(R.id.top_name_tv);
		titleView.setText("回家作业");

		// 获得上一个页面获得的信息
		String url = getIntent().getStringExtra("url");
		Log.d("debug", "---------url---------" + url);
		// webview
		webView = (WebView) findViewById(R.id.webview);
		// 是否支持javascript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

}
