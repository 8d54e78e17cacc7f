/*
 * Holds the detail response of one POI: its names, description, category, location text,
 * coordinates and photos. Unlike CustomPOI, it has no id and no local schedule fields. The photos
 * are Image objects whose toString gives the url.
 */
package com.valbenex.assistant.android.bean;

/**
 * Detail of one POI (GET pois/{id}).
 */
public class CustomPOIDetail {

    private String name;
    private String en_name;
    private String desc;
    private String category;
    private String location;
    private double lat;
    private double lng;
    /**
     * Image is Serializable, so this array can go into an intent extra as it is.
     */
    private Image[] images;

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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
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
}
