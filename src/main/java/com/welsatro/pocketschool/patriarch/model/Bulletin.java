package com.welsatro.pocketschool.patriarch.model;

import java.util.LinkedList;

public final class Bulletin extends Entity {
    public String title;
    public LinkedList<Contact> items;
}
