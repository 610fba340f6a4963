/*
 * Gathers six notification groups and one single item, each paired with a hide flag. hidden1,
 * hidden3 and hidden6 default to true, and the other flags default to false.
 */
package com.welsatro.pocketschool.patriarch.model;

// 最新通知集合
public final class LatestNotice extends Entity {
    public NotifGroup group1;
    public boolean hidden1 = true;
    public NotifGroup group4;
    public boolean hidden4;
    public NotifGroup group5;
    public boolean hidden5;
    public NotificationItem todayCourse; // 最新通知信息
    public boolean hidden7;
    public NotifGroup group2;
    public boolean hidden2;
    public NotifGroup group3;
    public boolean hidden3 = true;
    public NotifGroup group6;
    public boolean hidden6 = true;
}
