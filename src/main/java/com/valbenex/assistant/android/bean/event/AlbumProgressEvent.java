/*
 * Carries an album progress value as a public int.
 */
package com.valbenex.assistant.android.bean.event;

public class AlbumProgressEvent {

    public int progress;

    public AlbumProgressEvent(int progress) {
        this.progress = progress;
    }
}
