/*
 * Extends SimpleTrip with the list of Schedule days and adds nothing else.
 */
package com.valbenex.assistant.android.bean;

import java.util.List;

/**
 * A full trip: the summary plus its days.
 */
public class Trip extends SimpleTrip {

    private List<Schedule> schedules;

    public List<Schedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<Schedule> schedules) {
        this.schedules = schedules;
    }
}
