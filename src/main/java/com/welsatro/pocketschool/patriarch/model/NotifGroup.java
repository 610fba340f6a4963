/*
 * Pairs a count with a list of NotificationItem. The count is stored separately and need not equal
 * the list size.
 */
package com.welsatro.pocketschool.patriarch.model;

import java.util.LinkedList;

public final class NotifGroup {
	public int count;
	public LinkedList<NotificationItem> items ;
}
