/*
 * NestedScrollView that asks EventViewPager.isOnChild, at each ACTION_DOWN, whether the touch
 * landed on the registered child. If it did, the view declines to intercept for the rest of that
 * gesture, so the child gets every event. With no id set it behaves as a plain NestedScrollView.
 */
package com.valbenex.assistant.android.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * NestedScrollView that leaves to one child (set with setChildId, e.g. a map) the gestures that
 * start on it, so panning that child does not scroll the page.
 */
public class CustomNestedScrollView extends NestedScrollView {

    private int mChildId = View.NO_ID;
    private boolean mChildGesture;

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildId(int viewId) {
        mChildId = viewId;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Decided once per gesture, at the down; the moves and the up that follow reuse the
            // flag until the next down.
            mChildGesture = EventViewPager.isOnChild(this, mChildId, ev);
        }
        return !mChildGesture && super.onInterceptTouchEvent(ev);
    }
}
