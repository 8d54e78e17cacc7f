/*
 * Holds the Trip it refers to in a public field set by the constructor.
 */
package com.valbenex.assistant.android.bean.event;

import com.valbenex.assistant.android.bean.Trip;

/**
 * 更新定制行程的事件
 */
public class RefreshCustomEvent {
    public Trip trip;

    public RefreshCustomEvent(Trip trip) {
        this.trip = trip;
    }
}
