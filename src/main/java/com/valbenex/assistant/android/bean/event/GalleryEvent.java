/*
 * Carries a gallery position as a public int, set at construction.
 */
package com.valbenex.assistant.android.bean.event;

public class GalleryEvent {

    public int position;

    public GalleryEvent(int position) {
        this.position = position;
    }
}
