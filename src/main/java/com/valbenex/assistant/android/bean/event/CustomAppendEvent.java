/*
 * Wraps one SimpleTrip in a mutable event object, so the trip can be read back or replaced after
 * construction.
 */
package com.valbenex.assistant.android.bean.event;

import com.valbenex.assistant.android.bean.SimpleTrip;

public class CustomAppendEvent {

    private SimpleTrip mTrip;

    public CustomAppendEvent(SimpleTrip trip) {
        this.mTrip = trip;
    }

    public SimpleTrip getTrip() {
        return mTrip;
    }

    public void setTrip(SimpleTrip trip) {
        this.mTrip = trip;
    }
}
