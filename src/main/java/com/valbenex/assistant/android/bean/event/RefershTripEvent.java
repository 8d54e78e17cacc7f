/*
 * Carries a uuid string for a trip refresh, set at construction.
 */
package com.valbenex.assistant.android.bean.event;

public class RefershTripEvent{
    public String uuid;

    public RefershTripEvent(String uuid) {
        this.uuid = uuid;
    }
}
