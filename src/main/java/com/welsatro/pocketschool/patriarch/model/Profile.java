/*
 * Holds a week number together with a send time and content text.
 */
package com.welsatro.pocketschool.patriarch.model;

public final class Profile {
    public int week;
    public String sendTime;
    public String content;
}
