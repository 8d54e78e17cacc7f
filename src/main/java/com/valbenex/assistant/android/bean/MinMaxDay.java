/*
 * Pairs the list of possible trip lengths, in days, with the largest of them, as returned for a
 * choice of countries.
 */
package com.valbenex.assistant.android.bean;

import java.util.List;

/**
 * The trip lengths possible for the chosen countries; max_day is 0 when there is none.
 */
public class MinMaxDay {

    private int max_day;
    private List<Integer> days;

    public int getMax_day() {
        return max_day;
    }

    public void setMax_day(int max_day) {
        this.max_day = max_day;
    }

    public List<Integer> getDays() {
        return days;
    }

    public void setDays(List<Integer> days) {
        this.days = days;
    }
}
