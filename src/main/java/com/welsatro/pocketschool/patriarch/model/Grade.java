package com.welsatro.pocketschool.patriarch.model;

public final class Grade extends Entity {
	public String subject;
	public int score;
	public String comment;
}
