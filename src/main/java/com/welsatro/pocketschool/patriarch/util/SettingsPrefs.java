package com.welsatro.pocketschool.patriarch.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welsatro.pocketschool.patriarch.model.Session;

/**
 * 应用程序配置文件工具类
 * 
 */
public final class SettingsPrefs {

	public final String prefsName;

	public SettingsPrefs() {
		this.prefsName = "system_setting_data";
	}

	/**
	 * 获取Preference设置
	 * 
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		// The file name is repeated here rather than read from prefsName, so the two must be
		// changed together.
		return context.getSharedPreferences(
				"system_setting_data", Context.MODE_PRIVATE);
	}

	/**
	 * 保存 url
	 */
	public static void saveUrl(Context context, String url) {
		SharedPreferences.Editor prefs = getSharedPreferences(context).edit();
		prefs.putString("URL", url);
		// commit() writes synchronously on the calling thread.
		prefs.commit();
	}
	
	/**
	 * 获取保存的url
	 *
	 */
	public static String getUrl(Context context){
		SharedPreferences prefs = getSharedPreferences(context);
		return prefs.getString("URL", null);
	}

	/**
	 * 保存session
	 */
	public static void saveLoginInfo(Context context, Session session) {
		SharedPreferences.Editor prefs = getSharedPreferences(context).edit();
		prefs.putString("account", session.account);
		// The password is stored under the key "password"; existing saved data depends on these key
		// names staying the same.
		prefs.putString("password", session.password);
		prefs.putString("school", session.school);
		// ringing is stored under "isRinging"; getLoginInfo defaults it to true when nothing is
		// saved yet.
		prefs.putBoolean("isRinging", session.ringing);
		prefs.commit();
	}

	/**
	 * 获取Session
	 */
	public static Session getLoginInfo(Context context) {
		// Never returns null; with nothing saved, the string fields are null and ringing is true.
		Session session = new Session();
		SharedPreferences prefs = getSharedPreferences(context);
		session.account = prefs.getString("account", null);
		session.password = prefs.getString("password", null);
		session.school = prefs.getString("school", null);
		session.ringing = prefs.getBoolean("isRinging", true);
		return session;
	}

	/**
	 * 清除重启服务标记
	 */
	public static void clearRestartFlag(Context context) {
		SharedPreferences.Editor prefs = getSharedPreferences(context).edit();
		prefs.putBoolean("isRestartUpdateService", false);
		prefs.commit();
	}
}
