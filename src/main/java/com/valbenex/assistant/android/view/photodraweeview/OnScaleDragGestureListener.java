/*
 * Receives drag deltas, fling start and velocity, scale steps with focus, and scale end.
 */
package com.valbenex.assistant.android.view.photodraweeview;

public interface OnScaleDragGestureListener {

    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX,
                        float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);

    public void onScaleEnd();

}
