/*
 * Event holding one SimpleTrip in a public field, assigned only by the constructor.
 */
package com.valbenex.assistant.android.bean.event;

import com.valbenex.assistant.android.bean.SimpleTrip;

public class PrepareTripEvent {
    public SimpleTrip trip;

    public PrepareTripEvent(SimpleTrip simpleTrip) {
        this.trip = simpleTrip;
    }

}
