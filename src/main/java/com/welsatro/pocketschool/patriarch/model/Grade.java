/*
 * Response object carrying an update message, code and URL alongside Entity's fields.
 */
package com.welsatro.pocketschool.patriarch.model;

public final class Grade extends Entity {
	public String updateMsg;
	public int updateCode;
	public String updateUrl;
}
