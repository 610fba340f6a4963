package com.welsatro.pocketschool.patriarch.model;

public final class Profile {
    public int rank;
    public String name;
    public String address;
}
