/*
 * Reports whether the device has an active network connection that is available, and logs the
 * outcome.
 */
package com.welsatro.pocketschool.patriarch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

/**
 * 检查网络状态
 * 
 */
public final class NetworkUtils {
	/** 参数context为创建某个Activity的上下文； 返回值为：boolean，表示当前网络是否可用 */
	public static boolean isNetworkAvailable(Context context) {
		// Stays false when there is no ConnectivityManager or no active network.
		boolean flag = false; // 存放最终返回的结果值；
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectMgr != null && connectMgr.getActiveNetworkInfo() != null) {
			// 下面的这句代码：检查当前的网络连接是否可用，如果可用返回true
			flag = connectMgr.getActiveNetworkInfo().isAvailable();
		}
		if (!flag) {
			Log.v("----CheckNetwork() 检查网络------", "无网络可用...");
		} else {
			Log.v("----CheckNetwork() 检查网络------", "有网络可用...");
		}
		return flag;
	}
}
