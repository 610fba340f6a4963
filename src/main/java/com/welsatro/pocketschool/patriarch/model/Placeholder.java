package com.welsatro.pocketschool.patriarch.model;

/**
 * Final class with no fields and no methods.
 */
public final class Placeholder {
	// no instance fields
}
