/*
 * Holds one suggested place name. The no-argument constructor must stay, because declaring
 * Location(String) removes the default constructor that reflection-based readers need.
 */
package com.valbenex.assistant.android.bean.album;

/**
 * A place name suggested for a story (GET places/location_search).
 */
public class Location {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Location() {
    }

    public Location(String name) {
        this.name = name;
    }
}
