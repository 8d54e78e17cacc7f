package com.valbenex.assistant.android.view.photodraweeview;

/**
 * Listener for zoom gestures. It reports each scale change together with the point the zoom is
 * centred on.
 */
public interface OnScaleChangeListener {
    /**
     * A callback to receive the current scale multiplier, and the focal points.  Can be used
     * to see when the user is zooming in and out.
     *
     * @param scaleFactor the scaling factor (less than 1 for zoom out, greater than 1 for zoom in).
     * @param focusX focal point X position
     * @param focusY focal point Y position
     */
    public void onScaleChange(float scaleFactor, float focusX, float focusY);
}
