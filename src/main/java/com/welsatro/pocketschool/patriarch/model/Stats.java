/*
 * Holds an integer category and a long period, each read and written through plain getters and
 * setters.
 */
package com.welsatro.pocketschool.patriarch.model;

public final class Stats {
    private int category;
    private long period;

    public final int getCategory() {
        return category;
    }

    public final void setCategory(int value) {
        category = value;
    }

    public final void setPeriod(long value) {
        period = value;
    }

    public final long getPeriod() {
        return period;
    }
}
