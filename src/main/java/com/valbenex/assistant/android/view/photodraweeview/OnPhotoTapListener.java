package com.valbenex.assistant.android.view.photodraweeview;

import android.view.View;

/**
 * Listener for taps that land on the photo, as distinct from OnViewTapListener.
 */
public interface OnPhotoTapListener {
    /**
     * A callback to receive where the user taps on a photo.
     *
     * @param view View the user tapped.
     * @param x X position of the tap on the photo.
     * @param y Y position of the tap on the photo.
     */
    public void onPhotoTap(View view, float x, float y);
}
