package com.welsatro.pocketschool.patriarch.model;

import java.util.ArrayList;
import java.util.List;

public final class Settings {
    
    private int id;
    private String title;
    private List items;

    public final int getId() {
        return id;
    }

    public final void setId(int value) {
        id = value;
    }

    public final void setTitle(String value) {
        title = value;
    }

    public final List getItems() {
        if (items == null)
            items = new ArrayList();
        
        return items;
    }
}
