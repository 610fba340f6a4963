/*
 * Response object holding a count and an untyped list of entries.
 */
package com.welsatro.pocketschool.patriarch.model;

import java.util.LinkedList;

public final class Group extends Entity {
	public int count;
	public LinkedList entries;
}
