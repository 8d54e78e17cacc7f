/*
 * Holds a tour's summary for a list: title, date text, icon address, its country and planner, plus
 * the gift offered on it with two counters. Nothing here is computed from the fields; every value
 * is read as sent.
 */
package com.valbenex.assistant.android.bean;

/**
 * A tour with its gift.
 */
public class Tour {

    private int id;
    private String title;
    private String date;
    private String icon_url;
    /**
     * A SimpleCountry's toString gives its id rather than its name, so display code must call
     * getName().
     */
    private SimpleCountry country;
    private Planner planner;
    private String gift_title;
    private String gift_image_url;
    /**
     * Only the two counts are stored, and any remainder has to be worked out by the caller; for
     * example, a total of 10 with 3 taken leaves 7.
     */
    private int gift_total;
    private int gift_taken;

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public SimpleCountry getCountry() {
        return country;
    }

    public void setCountry(SimpleCountry country) {
        this.country = country;
    }

    public Planner getPlanner() {
        return planner;
    }

    public void setPlanner(Planner planner) {
        this.planner = planner;
    }

    public String getGift_title() {
        return gift_title;
    }

    public void setGift_title(String gift_title) {
        this.gift_title = gift_title;
    }

    public String getGift_image_url() {
        return gift_image_url;
    }

    public void setGift_image_url(String gift_image_url) {
        this.gift_image_url = gift_image_url;
    }

    public int getGift_total() {
        return gift_total;
    }

    public void setGift_total(int gift_total) {
        this.gift_total = gift_total;
    }

    public int getGift_taken() {
        return gift_taken;
    }

    public void setGift_taken(int gift_taken) {
        this.gift_taken = gift_taken;
    }
}
