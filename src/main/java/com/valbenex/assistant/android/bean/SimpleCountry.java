/*
 * Holds a country's id, name and group names; toString yields only the id, so a list of these can
 * be turned straight into a list of ids.
 */
package com.valbenex.assistant.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A country.
 */
public class SimpleCountry implements Serializable {

    private int id;
    private String name;
    private List<String> groups;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    /**
     * The id: lists of countries are joined by toString() into the country_ids parameter.
     */
    @Override
    public String toString() {
        // For example, countries with ids 3 and 7 give "3" and "7", and an id that was never set
        // gives "0".
        return String.valueOf(id);
    }
}
