package com.welsatro.pocketschool.patriarch.model;

public final class Session {
    
	public boolean remember = true;
	public String account = null;
	public String name = null;
	public String token = null;
}
