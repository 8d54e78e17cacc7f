/*
 * Carries one POI card from the server plus three local schedule fields. compareTo orders cards by
 * day alone, so sorting a list groups the cards by day with unscheduled ones (day 0) first.
 * toString yields the bare id, for joining cards into a request parameter. Being Serializable, a
 * card can travel in an intent extra.
 */
package com.valbenex.assistant.android.bean;

import java.io.Serializable;

/**
 * A POI card of the customise/like flow. day, dayPlaceIndex and placePoiIndex are set locally
 * (0 = not in the schedule) and are not part of the JSON.
 */
public class CustomPOI implements Serializable, Comparable<CustomPOI> {

    private int id;
    private String name;
    private String en_name;
    private String desc;
    private String category;
    private String location;
    private String image_url;
    private double lat;
    private double lng;
    /**
     * 0 until the card is placed in a day; compareTo sorts by this value.
     */
    private int day;
    /**
     * Local index fields like day, also 0 by default. Nothing in this class reads them.
     */
    private int dayPlaceIndex;
    private int placePoiIndex;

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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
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

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getDayPlaceIndex() {
        return dayPlaceIndex;
    }

    public void setDayPlaceIndex(int dayPlaceIndex) {
        this.dayPlaceIndex = dayPlaceIndex;
    }

    public int getPlacePoiIndex() {
        return placePoiIndex;
    }

    public void setPlacePoiIndex(int placePoiIndex) {
        this.placePoiIndex = placePoiIndex;
    }

    /**
     * Natural order is by day, ascending.
     */
    @Override
    public int compareTo(CustomPOI another) {
        // Only day is compared: days 2 and 5 give -1. Equal days give 0 even for different POIs,
        // and Collections.sort keeps such cards in their previous order because it is stable.
        return day < another.day ? -1 : (day == another.day ? 0 : 1);
    }

    /**
     * The id: lists of POIs are joined by toString() into the liked_poi_ids parameter.
     */
    @Override
    public String toString() {
        // A card with id 42 yields "42".
        return String.valueOf(id);
    }
}
