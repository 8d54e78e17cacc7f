/*
 * Groups everything shown for one ticket: the trip it concerns, its planner and the list of
 * AskMessage items. The values are held exactly as received, with no logic.
 */
package com.valbenex.assistant.android.bean;

import java.util.List;

/**
 * The messages of one ticket.
 */
public class TicketMessage {

    private SimpleTrip trip;
    private Planner planner;
    private List<AskMessage> items;

    public SimpleTrip getTrip() {
        return trip;
    }

    public void setTrip(SimpleTrip trip) {
        this.trip = trip;
    }

    public Planner getPlanner() {
        return planner;
    }

    public void setPlanner(Planner planner) {
        this.planner = planner;
    }

    public List<AskMessage> getItems() {
        return items;
    }

    public void setItems(List<AskMessage> items) {
        this.items = items;
    }
}
