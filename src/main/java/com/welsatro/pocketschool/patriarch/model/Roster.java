/*
 * Response object holding a typed list of Bulletin entries.
 */
package com.welsatro.pocketschool.patriarch.model;

import java.util.LinkedList;

public final class Roster extends Entity {
	public LinkedList<Bulletin> items;
}
