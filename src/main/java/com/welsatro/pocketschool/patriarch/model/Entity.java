package com.welsatro.pocketschool.patriarch.model;

public class Entity
{
    public String label;
    public int priority;
}
