/*
 * Response object with an update message, code and URL, plus a CustomerInfo detail.
 */
package com.welsatro.pocketschool.patriarch.model;

public final class Record extends Entity {
	public int updateCode;
	public String updateMsg;
	public String updateUrl;
    public CustomerInfo detail;
}
