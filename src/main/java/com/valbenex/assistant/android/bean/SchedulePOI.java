/*
 * Describes one point of interest inside a schedule place: names in two languages, a category,
 * coordinates, pictures, a start time and whether the user liked it. It holds data only, and being
 * Serializable it takes its images along when written.
 */
package com.valbenex.assistant.android.bean;

import java.io.Serializable;

/**
 * A POI of a schedule place; start_time is "HH:mm".
 */
public class SchedulePOI implements Serializable {

    private int id;
    private String name;
    private String en_name;
    private String desc;
    private String category;
    /**
     * lat and lng are primitives, so a point sent without coordinates reads as 0.0, which cannot
     * be told apart from a real zero.
     */
    private double lat;
    private double lng;
    private Image[] images;
    private String start_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEn_name() {
        return en_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public Image[] getImages() {
        return images;
    }

    public void setImages(Image[] images) {
        this.images = images;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    /**
     * Defaults to false until setIs_like is called.
     */
    private boolean is_like;

    public boolean is_like() {
        return is_like;
    }

    public void setIs_like(boolean is_like) {
        this.is_like = is_like;
    }
}
