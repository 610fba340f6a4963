/*
 * Response object holding an untyped list of items alongside Entity's fields.
 */
package com.welsatro.pocketschool.patriarch.model;

import java.util.LinkedList;

public final class Folder extends Entity {
	public LinkedList items;
}
