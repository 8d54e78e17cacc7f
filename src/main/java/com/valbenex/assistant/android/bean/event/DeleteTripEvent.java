/*
 * Carries the SimpleTrip to delete in a public field that the constructor sets.
 */
package com.valbenex.assistant.android.bean.event;

import com.valbenex.assistant.android.bean.SimpleTrip;

public class DeleteTripEvent {
    public SimpleTrip trip;
    public DeleteTripEvent(SimpleTrip trip){
        this.trip=trip;
    }
}
