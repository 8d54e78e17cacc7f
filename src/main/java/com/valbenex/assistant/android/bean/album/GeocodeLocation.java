/*
 * Holds the parts of an address, from country down to street route, as separate strings with
 * getters and setters only.
 */
package com.valbenex.assistant.android.bean.album;

import java.io.Serializable;

/**
 * The address parts of a point (GET places/place_search). Kept in the story table, so it is
 * Serializable.
 */
public class GeocodeLocation implements Serializable {

    private String country;
    private String province;
    private String city;
    /**
     * Any part may be missing, and its getter then returns null; no part is derived from another.
     */
    private String route;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }
}
