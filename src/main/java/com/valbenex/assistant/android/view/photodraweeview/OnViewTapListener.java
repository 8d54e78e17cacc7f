package com.valbenex.assistant.android.view.photodraweeview;

import android.view.View;

/**
 * Listener for taps on the view as a whole.
 */
public interface OnViewTapListener {
    /**
     * Callback for when the view is tapped.
     *
     * @param view View the user tapped.
     * @param x The X coordinate of where the user tapped.
     * @param y The Y coordinate of where the user tapped.
     */
    public void onViewTap(View view, float x, float y);
}
