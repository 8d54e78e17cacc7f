/*
 * Links one ticket id and title to a SimpleTrip and a Planner, with a count of unread messages. It
 * is Serializable, which also needs Planner to be serializable when written out.
 */
package com.valbenex.assistant.android.bean;

import java.io.Serializable;

public class Ticket implements Serializable {
    
    private int id;
    private String title;
    private SimpleTrip trip;
    private Planner planner;
    /**
     * Defaults to 0 until set.
     */
    private int unread_message_count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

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

    public int getUnread_message_count() {
        return unread_message_count;
    }

    public void setUnread_message_count(int unread_message_count) {
        this.unread_message_count = unread_message_count;
    }
}
