/*
 * Response object carrying a class name and a typed list of Contact entries.
 */
package com.welsatro.pocketschool.patriarch.model;

import java.util.LinkedList;

public final class Bulletin extends Entity {
    public String className;
    public LinkedList<Contact> items;
}
