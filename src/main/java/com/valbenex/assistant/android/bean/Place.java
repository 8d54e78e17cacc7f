/*
 * Describes one place of a trip day: its names, description, category, coordinates, photos and the
 * transit used to reach it. Place and its Image array are Serializable, so a Place can be put in
 * an intent extra. TRANSIT matches the JSON value to a constant by name.
 */
package com.valbenex.assistant.android.bean;

import java.io.Serializable;

/**
 * A place of a trip day.
 */
public class Place implements Serializable {

    private String name;
    private String en_name;
    private String desc;
    private String category;
    private double lat;
    private double lng;
    /**
     * Each element's toString gives its url.
     */
    private Image[] images;
    private TRANSIT transit;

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

    public TRANSIT getTransit() {
        return transit;
    }

    public void setTransit(TRANSIT transit) {
        this.transit = transit;
    }

    /**
     * How the trip reaches this place. The constant names are the JSON values.
     */
    public enum TRANSIT {
        /**
         * Keep the lowercase snake_case names, since renaming a constant breaks its match with the
         * JSON value.
         */
        by_ship,
        by_train,
        by_plane,
        by_public,
        by_rent_car,
        by_chartered_car,
        by_inter_bus
    }
}
