/*
 * Holds the current account, school and password, all null at start, and a ringing flag that
 * starts true.
 */
package com.welsatro.pocketschool.patriarch.model;

public final class Session {
    
	public boolean ringing = true;
	public String account = null;
	public String school = null;
	public String password = null;
}
