/*
 * Response object carrying a verification code string.
 */
package com.welsatro.pocketschool.patriarch.model;

public final class Tag extends Entity {
	public String verificationCode;
}
