package com.welsatro.pocketschool.patriarch.model;

public final class Message2 extends Entity {
    public String subject;
    public String body;
}
