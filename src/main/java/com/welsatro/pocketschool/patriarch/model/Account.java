/*
 * Holds one saved sign-in: its row id, account name, password and school.
 */
package com.welsatro.pocketschool.patriarch.model;

public final class Account {
	public int id;
	public String account;
	public String password;
	public String school;
}
