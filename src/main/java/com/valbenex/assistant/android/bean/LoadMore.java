/*
 * One page of results: items holds the entries of this page, and total_count the count reported
 * for the whole list.
 */
package com.valbenex.assistant.android.bean;

import java.util.List;

/**
 * One page of a paged list.
 */
public class LoadMore<T> {

    private int total_count;
    private List<T> items;

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }
}
