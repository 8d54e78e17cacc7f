/*
 * A RelativeLayout whose first child can be dragged up or down with ViewDragHelper, also from a
 * touch that starts in the bottom edge zone, and springs back to (0,0) when released. Once the
 * drag passes a sixth of the child's height, the listener is told to dismiss.
 */
package com.valbenex.assistant.android.view;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.valbenex.assistant.android.Configs;

import java.lang.reflect.Field;

public class AdDragLayout extends RelativeLayout {
    /**
     * Divisor of the child's height: a 600 px child fires the listener past 100 px of travel
     * either way.
     */
    private static final int DISMISS_HEIGHT = 6;

    private ViewDragHelper mDragger;
    private View mDragView;
    private OnDragDismissListener mListener;

    public AdDragLayout(Context context) {
        this(context, null);
    }

    public AdDragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdDragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDragger = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == mDragView;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Runs on each move, so the listener can fire many times in one drag once past the
                // threshold.
                if (Math.abs(top) > child.getHeight() / DISMISS_HEIGHT) {
                    if (mListener != null) {
                        mListener.onDragDismiss();
                    }
                }
                return top;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                if (releasedChild == mDragView) {
                    // Settling is animated; invalidate makes computeScroll step it until it
                    // finishes.
                    mDragger.settleCapturedViewAt(0, 0);
                    AdDragLayout.this.invalidate();
                }
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                // Edge drags capture the child even when the touch did not start on it.
                mDragger.captureChildView(mDragView, pointerId);
            }
        });
        mDragger.setEdgeTrackingEnabled(ViewDragHelper.EDGE_BOTTOM);
        initDragSize();
    }


    private void initDragSize() {
        try {
            // The edge zone has no setter, so ViewDragHelper's private field is set by reflection
            // to half the screen height; if that fails, the default edge size stays.
            Class<?> clazz = mDragger.getClass();
            Field field = clazz.getDeclaredField("mEdgeSize");
            field.setAccessible(true);
            field.set(mDragger, Configs.SCREEN_HEIGHT / 2);
        } catch (Exception e) {
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragger.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragger.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to the drag helper.
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragger.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is draggable; until inflation finishes no child can be captured.
        mDragView = getChildAt(0);
    }


    public interface OnDragDismissListener {
        void onDragDismiss();
    }

    public void setOnDragDismissListener(OnDragDismissListener listener) {
        mListener = listener;
    }
}
