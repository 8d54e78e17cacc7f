/*
 * Holds one numbered day of a trip with its date text, its weekday text and the places visited
 * that day, in array order.
 */
package com.valbenex.assistant.android.bean;

import java.io.Serializable;

/**
 * One day of a trip.
 */
public class Schedule implements Serializable {

    private int id;
    private int day;
    private String date;
    private String wday;
    /**
     * Java serialization of a Schedule also writes this array, so every Place in it must itself be
     * Serializable or writing fails.
     */
    private Place[] places;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWday() {
        return wday;
    }

    public void setWday(String wday) {
        this.wday = wday;
    }

    public Place[] getPlaces() {
        return places;
    }

    public void setPlaces(Place[] places) {
        this.places = places;
    }
}
