/*
 * ViewPager whose touch handlers catch IllegalArgumentException from the superclass and answer
 * false for the event that raised it, so multi-touch gestures on zoomable pages do not crash the
 * pager.
 */
package com.valbenex.assistant.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for pages that zoom with two fingers. A pinch that ends while the pager follows the
 * other finger can make ViewPager throw "pointerIndex out of range"; that event is dropped.
 */
public class MultiTouchViewPager extends ViewPager {

    public MultiTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The failing event is neither intercepted nor consumed; the next event goes through
            // the normal handling again.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
