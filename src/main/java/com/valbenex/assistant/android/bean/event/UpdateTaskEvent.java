/*
 * Carries a flag named mChangedDate, which the no-argument constructor sets to false.
 */
package com.valbenex.assistant.android.bean.event;

public class UpdateTaskEvent {
    public boolean mChangedDate;

    public UpdateTaskEvent(boolean changed) {
        mChangedDate = changed;
    }

    public UpdateTaskEvent() {
        mChangedDate = false;
    }


}
