package com.welsatro.pocketschool.patriarch.model;

public final class Stats {
    private int count;
    private long timestamp;

    public final int getCount() {
        return count;
    }

    public final void setCount(int value) {
        count = value;
    }

    public final void setTimestamp(long value) {
        timestamp = value;
    }

    public final long getTimestamp() {
        return timestamp;
    }
}
