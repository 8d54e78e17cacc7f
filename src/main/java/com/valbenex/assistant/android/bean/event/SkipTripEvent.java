/*
 * Carries a day number, which TravelOverViewFrag posts when a day row is tapped.
 */
package com.valbenex.assistant.android.bean.event;

public class SkipTripEvent {
    public int day;
    public SkipTripEvent(int dayIndex){
        day=dayIndex;
    }
}
