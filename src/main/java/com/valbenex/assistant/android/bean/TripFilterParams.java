/*
 * Holds a trip search filter and turns it into request parameter maps: setters fill the fields,
 * then toRequestParams or firstRequestParams builds a new HashMap from their current values. The
 * class is Serializable, so the whole filter can be passed along, and most string fields have
 * setters but no getters, so they reach callers only through these maps.
 */
package com.valbenex.assistant.android.bean;

import java.io.Serializable;
import java.util.HashMap;

public class TripFilterParams implements Serializable {
    private int days;

    public void setUser_num(String user_num) {
        this.user_num = user_num;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnglish_level(String english_level) {
        this.english_level = english_level;
    }

    public void setTravel_experience(String travel_experience) {
        this.travel_experience = travel_experience;
    }

    private boolean self_drive;
    private String country_ids;
    private String user_num;
    private String price;
    private String label;
    private String english_level;
    private String travel_experience;

    public void setCountry_ids(String country_ids) {
        this.country_ids = country_ids;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public boolean isSelf_drive() {
        return self_drive;
    }

    public void setSelf_drive(boolean self_drive) {
        this.self_drive = self_drive;
    }

    /**
     * Sends only days, self_drive and country_ids, plus a fixed create flag of false; unset
     * strings go in as null values, which HashMap accepts.
     */
    public HashMap toRequestParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("days", days);
        params.put("self_drive", self_drive);
        params.put("country_ids", country_ids);
        params.put("create", false);
        return params;
    }

    /**
     * Carries all eight filter fields and no create flag; each call builds a new map, so later
     * setter calls don't change maps already returned.
     */
    public HashMap firstRequestParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("country_ids", country_ids);
        params.put("days", days);
        params.put("self_drive", self_drive);
        params.put("user_num", user_num);
        params.put("price", price);
        params.put("label", label);
        params.put("english_level", english_level);
        params.put("travel_experience", travel_experience);
        return params;
    }
}
