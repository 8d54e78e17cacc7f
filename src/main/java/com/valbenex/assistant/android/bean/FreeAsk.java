/*
 * Wraps the ticket list of the tickets response under its items key.
 */
package com.valbenex.assistant.android.bean;

import java.util.List;

/**
 * The user's tickets (GET tickets).
 */
public class FreeAsk {

    private List<Ticket> items;

    public List<Ticket> getItems() {
        return items;
    }

    public void setItems(List<Ticket> items) {
        this.items = items;
    }
}
