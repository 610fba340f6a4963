package com.welsatro.pocketschool.patriarch.model;

public final class Record extends Entity {
	public int kind;
	public String text;
	public String note;
    public CustomerInfo detail;
}
