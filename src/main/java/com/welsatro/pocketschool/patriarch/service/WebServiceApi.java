/*
 * Builds GET request URLs for the school web services and hands each one to an XmlServiceClient
 * method that returns a parsed model object. Callers first call a set...Request method, which
 * stores parameters in instance fields, then the matching request method, which joins those fields
 * into requestUrl and fetches it. Every endpoint shares the same fields, and they are only
 * overwritten, never cleared, so any parameter a setter does not touch keeps its last value.
 * Because requestUrl and the parameters are plain fields, a setter and its request must run as a
 * pair on one thread with no other pair in between.
 */
package com.welsatro.pocketschool.patriarch.service;

import android.util.Log;

import com.welsatro.pocketschool.patriarch.model.Bulletin;
import com.welsatro.pocketschool.patriarch.model.Entity;
import com.welsatro.pocketschool.patriarch.model.Folder;
import com.welsatro.pocketschool.patriarch.model.Grade;
import com.welsatro.pocketschool.patriarch.model.Group;
import com.welsatro.pocketschool.patriarch.model.LatestNotice;
import com.welsatro.pocketschool.patriarch.model.Message2;
import com.welsatro.pocketschool.patriarch.model.Page;
import com.welsatro.pocketschool.patriarch.model.Record;
import com.welsatro.pocketschool.patriarch.model.Roster;
import com.welsatro.pocketschool.patriarch.model.Settings;
import com.welsatro.pocketschool.patriarch.model.Summary;
import com.welsatro.pocketschool.patriarch.model.Tag;
import com.welsatro.pocketschool.patriarch.parser.XmlServiceClient;
import com.welsatro.pocketschool.patriarch.ui.MyApplication;
import com.welsatro.pocketschool.patriarch.util.UrlCodec;

public final class WebServiceApi {
	/**
	 * Fixed root used only by requestSchoolIp, so the school address can be fetched before
	 * serverUrl is known.
	 */
	private String baseUrl = "http://203.0.113.10/services/";

	/**
	 * School-specific root for every other request. It stays null until setServerUrl or
	 * setServerAddress is called, and Java string concatenation would then start each URL with the
	 * text null.
	 */
	private String serverUrl = null;

	/**
	 * The last URL built; each request method overwrites it before sending.
	 */
	private String requestUrl;

	private XmlServiceClient httpClient;

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	// 拼接学校服务器地址
	public void setServerAddress(String ip, String port) {
		StringBuilder builder = new StringBuilder();
		builder.append("http://");
		builder.append(ip);
		builder.append(":" + port);
		builder.append("/services/");
		serverUrl = builder.toString();
		builder.delete(0, builder.length());
	}

	public WebServiceApi() {
		httpClient = new XmlServiceClient();
	}

	private int flag = 0;

	private String account;
	private String password;
	private String newValue;
	private String phone;
	private String address;
	private String toPhone;
	private int relativeId;
	private int classId;
	private String title;
	private String content;
	/**
	 * Different endpoints send this under different query names (Type, OptionFlg, Status,
	 * teacherOrStu, TypeStruts, StatusType), so its meaning depends on which request follows the
	 * setter.
	 */
	private int optionFlag;
	private String currentVersion;
	private String deviceToken;
	/**
	 * Read only by requestDoingNow, as Status, and set only by setDoingNowRequest.
	 */
	private int status;
	private int messageId;

	public void setAccount(String account) {
		this.account = account;
	}

	// 01登录
	public void setLoginRequest(String username, String password,
			String currentVersion, String deviceToken) {
		this.account = username;
		this.password = password;
		this.currentVersion = currentVersion;
		// Type is fixed at 1 here, and the 1 stays in optionFlag for any later request that reads
		// it without resetting it.
		this.optionFlag = 1;
		this.deviceToken = deviceToken;
	}

	public Record requestLogin() {
		// Only account and password are URL-encoded; currentVersion and deviceToken go in as
		// given, so they must not contain characters such as & or =. The logged copy swaps the
		// exact encoded password segment for ***, while requestUrl itself is sent unchanged.
		requestUrl = serverUrl + "LoginWebservice/reqAuthorization?Account="
				+ UrlCodec.urlEncode(account, "UTF-8") + "&Password="
				+ UrlCodec.urlEncode(password, "UTF-8") + "&CurrVersion="
				+ currentVersion + "&Type=" + optionFlag + "&DeviceToken="
				+ deviceToken;
		// printurl
		if (MyApplication.isRunning) {
			// 日志中隐藏密码
			Log.e("getLoginResult", requestUrl.replace("&Password="
					+ UrlCodec.urlEncode(password, "UTF-8") + "&CurrVersion=", "&Password=***&CurrVersion="));
		}
		return httpClient.getLoginResult(requestUrl);
	}

	// 02版本更新
	public void setVersionRequest(String cVersion, String deviceToken) {
		this.currentVersion = cVersion;
		this.optionFlag = 1;
		this.deviceToken = deviceToken;
	}

	public Grade requestVersionCompare() {
		// VersionType is fixed at 2, while Type comes from the optionFlag of 1 set by
		// setVersionRequest.
		requestUrl = serverUrl + "ServiceInfoWebservice/versionCompare?"
				+ "CurrVersion=" + currentVersion + "&Type=" + optionFlag
				+ "&DeviceToken=" + deviceToken + "&VersionType=2";
		// printurl
		if (MyApplication.isRunning) {
			Log.e("getCompareVersion", requestUrl);
		}
		return httpClient.getCompareVersionResult(requestUrl);
	}

	// 03业务消息
	public void setAccountRequest(String username, String phone,
			String deviceToken) {
		// Leaves optionFlag as it was, so requestAllNotify sends whatever OptionFlg value an
		// earlier setter left.
		this.account = username;
		this.phone = phone;
		this.deviceToken = deviceToken;
	}

	public LatestNotice requestAllNotify() {
		requestUrl = serverUrl + "ServiceInfoWebservice/getAllNotify?Phone="
				+ phone + "&OptionFlg=" + optionFlag + "&DeviceToken="
				+ deviceToken;
		// printurl
		if (MyApplication.isRunning) {
			Log.e("getAllNotify", requestUrl);
		}
		return httpClient.getAllNotify(requestUrl);
	}

	// 04系统消息
	public void setRelativeRequest(String username, int relativeId, int status,
			String deviceToken) {
		this.phone = username;
		this.relativeId = relativeId;
		this.deviceToken = deviceToken;
		// The status argument is kept in optionFlag and is sent as Status.
		this.optionFlag = status;
	}

	public LatestNotice requestSystemNotify() {
		requestUrl = serverUrl + "ServiceInfoWebservice/getSystemNotify?Phone="
				+ phone + "&RelativeId=" + relativeId + "&Status=" + optionFlag
				+ "&DeviceToken=" + deviceToken;
		// printurl
		if (MyApplication.isRunning) {
			Log.e("getSystemNotify", requestUrl);
		}
		return httpClient.getAllNotify(requestUrl);
	}

	// 05学校消息
	public void setRelativeTokenRequest(String username, int relativeId,
			String deviceToken) {
		// Leaves optionFlag untouched, yet requestSchoolNotify still sends it as Status.
		this.phone = username;
		this.relativeId = relativeId;
		this.deviceToken = deviceToken;
	}

	public LatestNotice requestSchoolNotify() {
		requestUrl = serverUrl + "ServiceInfoWebservice/getSchoolNotify?Phone="
				+ phone + "&RelativeId=" + relativeId + "&Status=" + optionFlag
				+ "&DeviceToken=" + deviceToken;
		// printurl
		if (MyApplication.isRunning) {
			Log.e("getSchoolNotify", requestUrl);
		}
		// System, school and class notices all go through getAllNotify, so each returns a
		// LatestNotice.
		return httpClient.getAllNotify(requestUrl);
	}

	// 06班级消息
	public void setPhoneRelativeRequest(String username, int relativeId,
			String deviceToken) {
		this.phone = username;
		this.relativeId = relativeId;
		this.deviceToken = deviceToken;
	}

	public LatestNotice requestClassNotify() {
		requestUrl = serverUrl + "ServiceInfoWebservice/getClassNotify?Phone="
				+ phone + "&RelativeId=" + relativeId + "&DeviceToken="
				+ deviceToken;
		// printurl
		if (MyApplication.isRunning) {
			Log.e("getClassNotify", requestUrl);
		}
		return httpClient.getAllNotify(requestUrl);
	}

	/**
	 * Sets the same four fields as setRelativeRequest.
	 */
	public void setPhoneRequest(String username, int relativeId, int statusType,
			String deviceToken) {
		this.phone = username;
		this.relativeId = relativeId;
		this.deviceToken = deviceToken;
		this.optionFlag = statusType;
	}

	/**
	 * Stores the username in account and the phone in phone separately; type goes to optionFlag.
	 */
	public void setPhoneTypeRequest(String username, String phone, int type) {
		this.account = username;
		this.phone = phone;
		this.optionFlag = type;
	}

	public Bulletin requestPersonLetter() {
		// optionFlag is sent as teacherOrStu here.
		requestUrl = serverUrl
				+ "ServiceInfoWebservice/getPersonLetter2?ClassId=" + classId
				+ "&Phone=" + phone + "&teacherOrStu=" + optionFlag
				+ "&DeviceToken=" + deviceToken;
		// printurl
		if (MyApplication.isRunning) {
			Log.e("getPersonLetter", requestUrl);
		}
		return httpClient.getPersonLetter(requestUrl);
	}

	public void setPhoneOptionRequest(String phone, String deviceToken,
			int optionFlag) {
		this.phone = phone;
		this.deviceToken = deviceToken;
		this.optionFlag = optionFlag;
	}

	public Summary requestPersonDetailLetter() {
		// phone is sent as FromPhone and toPhone as ToPhone; toPhone is filled only by
		// setMessageRequest or setChatRequest.
		requestUrl = serverUrl
				+ "ServiceInfoWebservice/getMyLetter?FromPhone=" + phone
				+ "&ToPhone=" + toPhone + "&ClassId=" + classId
				+ "&RelativeId=" + relativeId + "&DeviceToken=" + deviceToken;
		// printurl
		if (MyApplication.isRunning) {
			Log.e("getPersonDetailLetter", requestUrl);
		}
		return httpClient.getPersonDetailLetter(requestUrl);
	}

	/**
	 * status and type go to separate fields: requestDoingNow sends status as Status and type,
	 * through optionFlag, as TypeStruts.
	 */
	public void setDoingNowRequest(String username, int status, int type,
			String deviceToken) {
		this.account = username;
		this.optionFlag = type;
		this.deviceToken = deviceToken;
		this.status = status;
	}

	public Entity requestLogout() {
		// Sends phone rather than account, so a setter that fills phone must run first.
		requestUrl = serverUrl + "LoginWebservice/loginOut?Phone=" + phone
				+ "&DeviceToken=" + deviceToken;
		// printurl
		if (MyApplication.isRunning) {
			Log.e("getLogout", requestUrl);
		}
		return httpClient.getXmlBaseReturn(requestUrl);
	}

	public void setNotifyOptionRequest(String username, int optionFlag,
			String deviceToken) {
		this.account = username;
		this.deviceToken = deviceToken;
		this.optionFlag = optionFlag;
	}

	public Entity requestModifyUserInfo() {
		// Address is URL-encoded, but NewPhone is sent raw from newValue, the same field
		// setPasswordRequest writes.
		requestUrl = serverUrl + "PersonalManageWebService/modifyInfo?Phone="
				+ phone + "&NewPhone=" + newValue + "&Address="
				+ UrlCodec.urlEncode(address, "UTF-8") + "&DeviceToken="
				+ deviceToken;
		// printurl
		if (MyApplication.isRunning) {
			Log.e("getModifyUserInfo", requestUrl);
		}
		return httpClient.getXmlBaseReturn(requestUrl);
	}

	public void setTokenRequest(String username, String deviceToken) {
		this.account = username;
		this.deviceToken = deviceToken;
	}

	public void setUserTokenRequest(String username, String deviceToken) {
		this.account = username;
		this.deviceToken = deviceToken;
	}

	public void setPhoneTokenRequest(String phone, String deviceToken) {
		this.phone = phone;
		this.deviceToken = deviceToken;
	}

	public void setPasswordRequest(String username, String password,
			String newPassword, String deviceToken) {
		this.account = username;
		this.password = password;
		this.deviceToken = deviceToken;
		// newPassword shares the newValue field with the NewPhone parameter of
		// requestModifyUserInfo.
		this.newValue = newPassword;
	}

	public Entity requestModifyPassword() {
		// All three credentials are URL-encoded, and the log line rebuilds the same encoded
		// segment so replace can find it and mask it.
		requestUrl = serverUrl + "PersonalManageWebService/reqModifyPwd?"
				+ "UserName=" + UrlCodec.urlEncode(account, "UTF-8") + "&PassWord="
				+ UrlCodec.urlEncode(password, "UTF-8") + "&NewPassWord="
				+ UrlCodec.urlEncode(newValue, "UTF-8") + "&DeviceToken=" + deviceToken;
		// printurl
		if (MyApplication.isRunning) {
			// 日志中隐藏密码
			Log.e("getModifyPassword", requestUrl.replace("&PassWord="
					+ UrlCodec.urlEncode(password, "UTF-8") + "&NewPassWord="
					+ UrlCodec.urlEncode(newValue, "UTF-8") + "&DeviceToken=",
					"&PassWord=***&NewPassWord=***&DeviceToken="));
		}
		return httpClient.getXmlBaseReturn(requestUrl);
	}

	public Group requestHomeWorkDetail() {
		// Sends phone and relativeId; the last setter to write them decides which homework is
		// requested.
		requestUrl = serverUrl + "ServiceInfoWebservice/getHomeWorkDetail?"
				+ "Phone=" + phone + "&RelativeId=" + relativeId
				+ "&DeviceToken=" + deviceToken;
		// printurl
		if (MyApplication.isRunning) {
			Log.e("getHomeWorkDetail", requestUrl);
		}
		return httpClient.getHomeWorkDetail(requestUrl);
	}

	// 18个人信下发
	public void setMessageRequest(String username, String toPhone,
			String content, String deviceToken) {
		// toPhone and content feed both requestSendLetter and requestChat; content is URL-encoded
		// when sent.
		this.account = username;
		this.toPhone = toPhone;
		this.content = content;
		this.deviceToken = deviceToken;
	}

	public Entity requestSendLetter() {
		// FromPhone comes from phone, not from the username that setMessageRequest stores in
		// account, and toPhone is sent unchanged as ToPhoneArray.
		requestUrl = serverUrl
				+ "ServiceInfoWebservice/sendPersonLetterBySelectClass?"
				+ "FromPhone=" + phone + "&ToPhoneArray=" + toPhone + "&Title="
				+ UrlCodec.urlEncode(title, "UTF-8") + "&Content="
				+ UrlCodec.urlEncode(content, "UTF-8") + "&OptionFlg="
				+ optionFlag + "&ClassId=" + classId + "&DeviceToken="
				+ deviceToken;
		// printurl
		if (MyApplication.isRunning) {
			Log.e("getSendLetter", requestUrl);
		}
		return httpClient.getXmlBaseReturn(requestUrl);
	}

	public void setNotifyQueryRequest(String username, int messageId,
			int status, String deviceToken) {
		this.account = username;
		this.deviceToken = deviceToken;
		this.messageId = messageId;
		this.optionFlag = status;
	}

	public Entity requestReceipt() {
		// optionFlag, set from the status argument of setNotifyQueryRequest, is sent as
		// TypeStruts.
		requestUrl = serverUrl
				+ "ServiceInfoWebservice/reqInformationReceipt?UserName="
				+ account + "&Messageid=" + messageId + "&TypeStruts="
				+ optionFlag + "&DeviceToken=" + deviceToken;
		// printurl
		if (MyApplication.isRunning) {
			Log.e("getInfomationReceipt", requestUrl);
		}
		return httpClient.getXmlBaseReturn(requestUrl);
	}

	// 21推送时间获取
	public Settings requestTimePush() {
		// Needs nothing beyond serverUrl.
		requestUrl = serverUrl
				+ "ServiceITimePushService/loadFindTimePush";

		// printurl
		if (MyApplication.isRunning) {
			Log.e("setTime", requestUrl);
		}
		return httpClient.getTimePush(requestUrl);
	}

	public Folder requestDoingNow() {
		// account is sent as Username.
		requestUrl = serverUrl + "ServiceInfoWebservice/reqCoursesAndDoing?"
				+ "Username=" + account + "&Status=" + status
				+ "&TypeStruts=" + optionFlag + "&DeviceToken=" + deviceToken;
		// printurl
		if (MyApplication.isRunning) {
			Log.e("getDoingNow", requestUrl);
		}
		return httpClient.getDoingNowResult(requestUrl);
	}

	public Roster requestAllContactors() {
		// account is sent under the name Phone and optionFlag as StatusType, so the contact list
		// returned depends on the flag set beforehand.
		requestUrl = serverUrl + "ServiceInfoWebservice/getBooksDetailNoGrade?"
				+ "Phone=" + account +"&StatusType="
				+ optionFlag +"&DeviceToken=" + deviceToken;
		// printurl
		if (MyApplication.isRunning) {
			Log.e("getAllContactors", requestUrl);
		}
		return httpClient.getAllContactorsResult(requestUrl);
	}
	
	public Page requestRecentContacts() {
		requestUrl = serverUrl + "ServiceInfoWebservice/getHistoryNotify?"
				+ "Phone=" + account +"&DeviceToken=" + deviceToken;
		// printurl
		if (MyApplication.isRunning) {
			Log.e("getRecentlyContact", requestUrl);
		}
		return httpClient.getRecentlyContactResult(requestUrl);
	}

	// 23服务器IP读取
	public Message2 requestSchoolIp() {
		// Reads only baseUrl and account, so it works before any server address is set but needs a
		// setter that fills account.
		requestUrl = baseUrl + "LoginWebservice/reqGetSchoolIPAddr?UserName="
				+ account;
		// printurl
		if (MyApplication.isRunning) {
			Log.e("getSeverIP", requestUrl);
		}
		return httpClient.getSeverIPResult(requestUrl);
	}

	// 25 验证码获取
	public Tag requestVerificationCode() {
		requestUrl = serverUrl + "LoginWebservice/reqVerificationCode?"
				+ "UserName=" + account + "&Phone=" + phone + "&DeviceToken="
				+ deviceToken;
		// printurl
		if (MyApplication.isRunning) {
			Log.e("getVerificationCode", requestUrl);
		}
		return httpClient.getVerificationCodeResult(requestUrl);
	}

	// 26设备绑定
	public Entity requestPhoneBinding() {
		// Sends no DeviceToken, and Type comes from optionFlag.
		requestUrl = serverUrl + "LoginWebservice/reqPhoneBind?" + "UserName="
				+ account + "&Phone=" + phone + "&Type=" + optionFlag;
		// printurl
		if (MyApplication.isRunning) {
			Log.e("getPhoneBinding", requestUrl);
		}
		return httpClient.getXmlBaseReturn(requestUrl);
	}

	// 27忘记密码
	public Entity requestForgetPassword() {
		requestUrl = serverUrl + "LoginWebservice/reqForgetPwd?" + "Phone="
				+ phone + "&DeviceToken=" + deviceToken;
		// printurl
		if (MyApplication.isRunning) {
			Log.e("getForgetPassword", requestUrl);
		}
		return httpClient.getXmlBaseReturn(requestUrl);
	}

	// 32P2P聊天消息下发
	public Entity requestChat() {
		// Only content is URL-encoded; account is the sender and toPhone the receiver.
		requestUrl = serverUrl + "ServiceInfoWebservice/p2pChat?"
				+ "SenderPhone=" + account + "&ReceivePhone=" + toPhone
				+ "&Content=" + UrlCodec.urlEncode(content, "UTF-8")
				+ "&DeviceToken=" + deviceToken;
		// printurl
		if (MyApplication.isRunning) {
			Log.e("getChatResult", requestUrl);
		}
		return httpClient.getXmlBaseReturn(requestUrl);
	}

	/**
	 * Fills the fields requestChatContent reads. requestChat also needs content, which only
	 * setMessageRequest sets.
	 */
	public void setChatRequest(String username, String toPhone,
			int relativeId, String deviceToken) {
		this.account = username;
		this.toPhone = toPhone;
		this.relativeId = relativeId;
		this.deviceToken = deviceToken;
	}

	// 28聊天内容获取
	public Summary requestChatContent() {
		requestUrl = serverUrl + "ServiceInfoWebservice/getP2PChat?"
				+ "FromPhone=" + account + "&ToPhone=" + toPhone
				+ "&RelativeId=" + relativeId + "&DeviceToken=" + deviceToken;
		// printurl
		if (MyApplication.isRunning) {
			Log.e("getPersonDetailLetter", requestUrl);
		}
		// Parsed with the same client method as requestPersonDetailLetter, so both return a
		// Summary.
		return httpClient.getPersonDetailLetter(requestUrl);
	}
}
