/*
 * Wraps a single photo url. It is Serializable so arrays of it can travel in intent extras, and
 * toString returns the url itself.
 */
package com.valbenex.assistant.android.bean;

import java.io.Serializable;

/**
 * A photo of a place or POI.
 */
public class Image implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The url: POIDetailActivity reads its "imgs" extra as Object[] and uses toString() as the url.
     */
    @Override
    public String toString() {
        return url;
    }
}
