/*
 * Holds the address, description text and place name of one review photo as plain strings, with
 * getters and setters only; it is Serializable, so all three fields travel with it.
 */
package com.valbenex.assistant.android.bean;

import java.io.Serializable;

/**
 * A photo of a review.
 */
public class ReviewImage implements Serializable {

    private String image_url;
    private String desc;
    private String place;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }
}
