/*
 * ViewPager that refuses to intercept a gesture whose ACTION_DOWN falls on a chosen descendant,
 * leaving the whole gesture to that child. isOnChild performs the hit test in screen coordinates
 * and is package-private, so CustomNestedScrollView shares it.
 */
package com.valbenex.assistant.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that leaves to one child (set with setChildId, e.g. a map) the gestures that start
 * on it, so dragging that child does not turn the page.
 */
public class EventViewPager extends ViewPager {

    private int mChildId = View.NO_ID;
    private boolean mChildGesture;

    public EventViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildId(int viewId) {
        mChildId = viewId;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Sampled at the down only; the flag holds for the moves and the up of that gesture.
            mChildGesture = isOnChild(this, mChildId, ev);
        }
        return !mChildGesture && super.onInterceptTouchEvent(ev);
    }

    /**
     * True when the event's screen point lies on the shown part of the descendant with that id.
     */
    static boolean isOnChild(View parent, int childId, MotionEvent ev) {
        if (childId == View.NO_ID) {
            return false;
        }
        View child = parent.findViewById(childId);
        Rect rect = new Rect();
        // Compares raw screen coordinates with the child's global visible rect, so the parents'
        // scrolling and clipping are taken into account. A child that is missing, not shown or
        // clipped entirely never matches.
        return child != null && child.isShown() && child.getGlobalVisibleRect(rect)
                && rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }
}
