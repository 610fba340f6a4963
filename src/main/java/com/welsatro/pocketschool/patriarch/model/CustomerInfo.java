/*
 * Mutable record of the logged-in user's details, session id, school and class, kept in public
 * fields with no behaviour; int fields start at zero until assigned.
 */
package com.welsatro.pocketschool.patriarch.model;

// 登入用户信息
public final class CustomerInfo {
	public String name;
	public int role;
	public String address;
	public String sex;
	public String phone;
	public String schoolName;
	public String schoolAddress;
	public String sessionId;
	public String gradeName;
	public String className;
	public int classId;
	public String account;
	public String headerTeacherName;
	public int pendingCount;
}
