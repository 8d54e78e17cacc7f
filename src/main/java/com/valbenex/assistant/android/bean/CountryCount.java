/*
 * Holds a count of trips available to the user together with two lists of SimpleCountry, one of
 * countries and one of available countries. It has no logic: getters return the stored lists as
 * they are, so they are null when never set.
 */
package com.valbenex.assistant.android.bean;

import java.util.List;

public class CountryCount {
    private int user_available_trip_count;
    private List<SimpleCountry> countries;
    private List<SimpleCountry> available_countries;

    public int getUser_available_trip_count() {
        return user_available_trip_count;
    }

    public void setUser_available_trip_count(int user_available_trip_count) {
        this.user_available_trip_count = user_available_trip_count;
    }

    public List<SimpleCountry> getCountries() {
        return countries;
    }

    public void setCountries(List<SimpleCountry> countries) {
        this.countries = countries;
    }

    public List<SimpleCountry> getAvailable_countries() {
        return available_countries;
    }

    public void setAvailable_countries(List<SimpleCountry> available_countries) {
        this.available_countries = available_countries;
    }
}
