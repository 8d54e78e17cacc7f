/*
 * Holds a trip summary on top of the filter parameters inherited from TripFilterParams: identity,
 * state and step, cover and icon URLs, arrival and push scheduling values, task progress, planner,
 * countries and counters. It only stores values, with getters returning the stored references.
 * Being Serializable, it can be written out whole only when every non-transient field type,
 * including Planner and SimpleCountry, is serializable as well.
 */
package com.valbenex.assistant.android.bean;

import java.io.Serializable;

public class SimpleTrip extends TripFilterParams implements Serializable {

    private String uuid;
    /**
     * Null until set; the STATE enum below lists the stages in order.
     */
    private STATE state;
    private String step;
    /**
     * Countdown is a long while the other timing values are ints or strings; no unit is fixed
     * here.
     */
    private long countdown;
    private String title;
    private String horizontal_cover_url;
    private String vertical_cover_url;
    private String arrive_date;
    /**
     * Next push time as text, with its day and offset held separately in next_push_day and
     * next_push_in.
     */
    private String next_push_time;
    private int next_push_day;
    private int next_push_in;
    private int before_arrive;
    /**
     * Progress as a float; nothing here clamps it to a range.
     */
    private float task_complete_percent;
    private String url;
    private String icon_url;
    private Planner planner;
    private int arrival_days;
    /**
     * getCountries returns this same array, so changes made through it alter this trip.
     */
    private SimpleCountry[] countries;
    private int liked_poi_count;
    private int ticket_id;
    private String share_url;
    /**
     * Defaults to false until setRead is called.
     */
    private boolean read;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public STATE getState() {
        return state;
    }

    public void setState(STATE state) {
        this.state = state;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public long getCountdown() {
        return countdown;
    }

    public void setCountdown(long countdown) {
        this.countdown = countdown;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHorizontal_cover_url() {
        return horizontal_cover_url;
    }

    public void setHorizontal_cover_url(String horizontal_cover_url) {
        this.horizontal_cover_url = horizontal_cover_url;
    }

    public String getVertical_cover_url() {
        return vertical_cover_url;
    }

    public void setVertical_cover_url(String vertical_cover_url) {
        this.vertical_cover_url = vertical_cover_url;
    }

    public String getArrive_date() {
        return arrive_date;
    }

    public void setArrive_date(String arrive_date) {
        this.arrive_date = arrive_date;
    }

    public String getNext_push_time() {
        return next_push_time;
    }

    public void setNext_push_time(String next_push_time) {
        this.next_push_time = next_push_time;
    }

    public int getNext_push_day() {
        return next_push_day;
    }

    public void setNext_push_day(int next_push_day) {
        this.next_push_day = next_push_day;
    }

    public int getNext_push_in() {
        return next_push_in;
    }

    public void setNext_push_in(int next_push_in) {
        this.next_push_in = next_push_in;
    }

    public int getBefore_arrive() {
        return before_arrive;
    }

    public void setBefore_arrive(int before_arrive) {
        this.before_arrive = before_arrive;
    }

    public float getTask_complete_percent() {
        return task_complete_percent;
    }

    public void setTask_complete_percent(float task_complete_percent) {
        this.task_complete_percent = task_complete_percent;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public Planner getPlanner() {
        return planner;
    }

    public void setPlanner(Planner planner) {
        this.planner = planner;
    }

    public int getArrival_days() {
        return arrival_days;
    }

    public void setArrival_days(int arrival_days) {
        this.arrival_days = arrival_days;
    }

    public SimpleCountry[] getCountries() {
        return countries;
    }

    public void setCountries(SimpleCountry[] countries) {
        this.countries = countries;
    }

    public int getLiked_poi_count() {
        return liked_poi_count;
    }

    public void setLiked_poi_count(int liked_poi_count) {
        this.liked_poi_count = liked_poi_count;
    }

    public int getTicket_id() {
        return ticket_id;
    }

    public void setTicket_id(int ticket_id) {
        this.ticket_id = ticket_id;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Stages in declaration order making, preparing, started, returned, so ordinal and compareTo
     * follow that order; for example preparing has ordinal 1.
     */
    public enum STATE {
        making, //制定
        preparing, //准备
        started, //出发
        returned
    }

}
