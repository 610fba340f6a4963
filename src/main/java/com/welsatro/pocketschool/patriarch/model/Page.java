/*
 * Response object with an item count, a total message count and a list of Contact.
 */
package com.welsatro.pocketschool.patriarch.model;

import java.util.LinkedList;

public final class Page extends Entity
{
	public int itemCount;
	public int msgTotalCount;
	public LinkedList<Contact> items;
}
