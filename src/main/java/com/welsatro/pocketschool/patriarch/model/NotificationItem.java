/*
 * One notice, letter or chat message kept as public fields with no logic; the status ints and
 * boolean flags read 0 and false until something assigns them.
 */
package com.welsatro.pocketschool.patriarch.model;

// 通知、信件、聊天信息
public final class NotificationItem {
	public int id; // 服务器信息id (Fid/Id)
	public String title;
	public String fromUser;
	public String sendTime;
	public String content;
	public int typeStatus;
	public int auditStatus;
	public int receiptStatus;
	public int status;
	public int isSender;
	public String annex; // 附件地址
	public boolean latest;
	public boolean silent;
}
