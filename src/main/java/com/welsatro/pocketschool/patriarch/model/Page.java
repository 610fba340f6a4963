package com.welsatro.pocketschool.patriarch.model;

import java.util.LinkedList;

public final class Page extends Entity
{
	public int pageIndex;
	public int pageSize;
	public LinkedList<Contact> items;
}
