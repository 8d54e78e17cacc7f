/*
 * Wraps the list of Tour items that the tour listing returns under the key items.
 */
package com.valbenex.assistant.android.bean;

import java.util.List;

/**
 * The tours (GET tours).
 */
public class Tours {

    private List<Tour> items;

    public List<Tour> getItems() {
        return items;
    }

    public void setItems(List<Tour> items) {
        this.items = items;
    }
}
