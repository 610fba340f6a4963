/*
 * Plain data holder for one contact: public fields with no behaviour, where count holds unread
 * messages and messages holds that contact's notification items.
 */
package com.welsatro.pocketschool.patriarch.model;

import java.util.LinkedList;

// 联系人
public final class Contact {
	public String account;
	public String name;
	public String phone;
	public String roleName;
	public String courseName;
	public String word;
	public String pinyin;
	public int online;
	public int sex;
	public int count; // 未读信息数
	public LinkedList<NotificationItem> messages;
}
