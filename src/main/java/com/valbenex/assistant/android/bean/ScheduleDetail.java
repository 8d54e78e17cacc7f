/*
 * Extends Place with a location string, a standard description and an array of SchedulePOI, and is
 * Serializable; writing it out also needs Place's fields and SchedulePOI to be serializable.
 */
package com.valbenex.assistant.android.bean;

import java.io.Serializable;

public class ScheduleDetail extends Place implements Serializable {

    private String location;
    private String standard_desc;

    public SchedulePOI[] getPois() {
        return pois;
    }

    public void setPois(SchedulePOI[] pois) {
        this.pois = pois;
    }

    /**
     * getPois returns this same array, so writes to it change this entry; it stays null until set.
     */
    private SchedulePOI pois[];

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStandard_desc() {
        return standard_desc;
    }

    public void setStandard_desc(String standard_desc) {
        this.standard_desc = standard_desc;
    }
}
