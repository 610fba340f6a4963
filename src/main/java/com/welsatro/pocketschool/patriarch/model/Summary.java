/*
 * Response object wrapping a single NotifGroup.
 */
package com.welsatro.pocketschool.patriarch.model;

public final class Summary extends Entity {
	public NotifGroup group ;
}
