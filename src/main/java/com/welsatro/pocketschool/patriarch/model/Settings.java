/*
 * Holds a status code, a remark that can be set but is never read here, and a list of items.
 */
package com.welsatro.pocketschool.patriarch.model;

import java.util.ArrayList;
import java.util.List;

public final class Settings {
    
    private int status;
    private String statusRemark;
    private List items;

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int value) {
        status = value;
    }

    public final void setStatusRemark(String value) {
        statusRemark = value;
    }

    /**
     * Creates the list lazily, so this never returns null and repeated calls return the same list.
     */
    public final List getItems() {
        if (items == null)
            items = new ArrayList();
        
        return items;
    }
}
