/*
 * Describes one trip planner for display: id, name, avatar and cover urls, subtitle, bio, a short
 * description and a destination. It is Serializable, so a whole Planner can be passed in an intent
 * extra.
 */
package com.valbenex.assistant.android.bean;

import java.io.Serializable;

/**
 * A trip planner. bio is HTML.
 */
public class Planner implements Serializable {

    private int id;
    private String name;
    private String avatar_url;
    private String cover_url;
    private String sub_title;
    /**
     * HTML markup, so it needs an HTML renderer such as Html.fromHtml or a WebView rather than
     * plain setText.
     */
    private String bio;
    private String desc;
    private String destination;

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

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }
}
