/*
 * Holds the thumbnail address of one suggested cover picture plus a selection flag. The flag
 * starts false until setSelected is called, and as a plain field it is also written when the
 * object is serialized.
 */
package com.valbenex.assistant.android.bean.album;

import java.io.Serializable;

/**
 * A recommended cover image (GET album_story/recommend_images). selected is the local choice
 * of the list, not part of the JSON.
 */
public class RecImage implements Serializable {

    private String thumbnail;
    private boolean selected;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
