/*
 * Describes one preparation task: its text, a link, the day range it spans counted from arrival,
 * whether it is done, and an ICON kind. done has a setter, so the checked state can be changed on
 * the object.
 */
package com.valbenex.assistant.android.bean;

import java.io.Serializable;

/**
 * A preparation task of a trip; start_day and end_day count from the arrival day (1 = first day).
 */
public class PrepareTask implements Serializable {

    private int id;
    private String content;
    private String link;
    /**
     * Days count from 1 on the arrival day: start_day 1 is the arrival day itself, and start_day 3
     * is the third day.
     */
    private int start_day;
    private int end_day;
    private boolean done;
    private ICON icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getStart_day() {
        return start_day;
    }

    public void setStart_day(int start_day) {
        this.start_day = start_day;
    }

    public int getEnd_day() {
        return end_day;
    }

    public void setEnd_day(int end_day) {
        this.end_day = end_day;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public ICON getIcon() {
        return icon;
    }

    public void setIcon(ICON icon) {
        this.icon = icon;
    }

    /**
     * The kind of task. The constant names are the JSON values.
     */
    public enum ICON {
        /**
         * The names mirror the JSON values, so they cannot be renamed. The first seven share their
         * names with the constants of Place.TRANSIT.
         */
        by_train,
        by_public,
        by_inter_bus,
        by_rent_car,
        by_chartered_car,
        by_plane,
        by_ship,
        house,
        visa,
        event
    }
}
