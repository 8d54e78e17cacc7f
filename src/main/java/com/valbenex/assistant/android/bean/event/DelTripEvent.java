/*
 * Holds the SimpleTrip it refers to in a public field set by the constructor.
 */
package com.valbenex.assistant.android.bean.event;

import com.valbenex.assistant.android.bean.SimpleTrip;

/**
 * 删除行程的事件
 */
public class DelTripEvent {
    public SimpleTrip trip;

    public DelTripEvent(SimpleTrip trip) {
        this.trip = trip;
    }
}
