/*
 * Hosts a single card view, supplied by a DragAdapter, that the user can drag freely with
 * ViewDragHelper, tilting it in proportion to its horizontal offset. On release the card settles
 * back to the top-left corner. Whenever the layout is drawn, computeScroll checks whether the
 * card's centre is at least 30% of the layout width away from the layout's centre, and if so
 * ignore() flings it off the nearer side and notifies the DragListener. like() instead shrinks the
 * card while moving it to a given Y. When a fling or like animation ends, the card is removed, and
 * if a refresh was requested meanwhile, the adapter's next view is added. isAnim blocks refreshes
 * and touch handling while these animations run.
 */
package com.valbenex.assistant.android.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.activity.trip.POIDetailActivity;
import com.valbenex.assistant.android.bean.CustomPOI;

/**
 * 一个用来放需要拖拽的View的layout
 */
public class ViewDragLayout extends RelativeLayout {


    /**
     * Degrees of tilt. rotationView scales it so that this much tilt needs an offset of twice the
     * screen width.
     */
    private static final float MAX_ROTATION = 30.0f;
    /**
     * Reused for every ACTION_UP so that no new Rect is allocated per touch.
     */
    private Rect mChildFocusedRect = new Rect();

    public interface DragListener {
        void onIgnoreView();
    }

    public interface DragAdapter<T> {
        View getView();

        void updateView(T t);
    }


    private ViewDragHelper mDragHelper;
    private View mChildView;
    private DragListener mDragListener;
    private DragAdapter mAdapter;
    /**
     * True from the start of a fling or like animation until its end listener runs.
     */
    private boolean isAnim;
    /**
     * Set when refershView() is called during an animation, so the next card is loaded once that
     * animation ends.
     */
    private boolean isNeedRefersh;

    private float mTouchX;
    private float mTouchY;
    /**
     * Taken from the right coordinate in onLayout, which equals the width when the layout starts
     * at x = 0.
     */
    private int mWidth;
    private static final float LATITUDE_OFFSET = 2;
    private float mLatitudeOffset;

    public ViewDragLayout(Context context) {
        this(context, null);
    }

    public ViewDragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewDragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Tolerance for a tap in pixels: 2dp plus 0.5 for rounding, so 6.5px at density 3.
        mLatitudeOffset = getResources().getDisplayMetrics().density * LATITUDE_OFFSET + 0.5f;
        mDragHelper = ViewDragHelper.create(this, 0F, new ViewDragHelper.Callback() {

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the current card can be dragged; any other child is ignored.
                return child == mChildView;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Tilt follows the proposed left edge, and the position itself is passed through
                // unclamped.
                rotationView(left);
                return left;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return top;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // 滑动松手的时候让视图自动滑动到最左上角
                mDragHelper.settleCapturedViewAt(0, 0);
                // Tilt returns to zero over 150 ms while the helper settles the position.
                ObjectAnimator.ofFloat(releasedChild, "rotation", releasedChild.getRotation(), 0).setDuration(150).start();
                // Invalidating makes computeScroll run, which drives continueSettling frame by
                // frame.
                invalidate();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mWidth = r;
    }

    @Override
    public void computeScroll() {
        if (mChildView != null) {

            // Example: with mWidth 1000 and a card width of 1000, the offset is just the card's X,
            // so settling continues while |X| < 300. The first draw at or beyond 300 either way
            // starts ignore() instead.
            if (Math.abs(mChildView.getX() + mChildView.getWidth() / 2 - mWidth / 2) < mWidth * 0.3) {
                if (mDragHelper.continueSettling(true)) {
                    invalidate();
                }
            } else if (!isAnim) {
                // Once past 0.3 the fly-out starts once; isAnim stays set until it ends.
                ignore();
            }
        }
    }

    public void ignore() {
        float endValue;
        // Requires mChildView to be set. A card left of 0 leaves to the left (ending at -width);
        // otherwise it leaves past the right edge.
        if (mChildView.getX() < 0) {
            endValue = -mChildView.getWidth();
        } else {
            endValue = mWidth + mChildView.getWidth();
        }

        ObjectAnimator anim = ObjectAnimator.ofFloat(mChildView, "X", mChildView.getX(), endValue).setDuration(300);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Feeds the animated X into rotationView so the tilt keeps growing as the card
                // flies out.
                rotationView((Float) animation.getAnimatedValue());
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnim = false;
                mChildView = null;
                // Removes all children, not only the card, before a pending refresh adds the next
                // one.
                removeAllViews();
                if (isNeedRefersh) {
                    refershView(true);
                }
            }
        });
        isAnim = true;
        anim.start();
        if (mDragListener != null) {
            // The listener is told as the fling starts, not when it ends.
            mDragListener.onIgnoreView();
        }
    }

    /**
     * Does nothing without a card. endValue puts the card's centre at toY; for example, toY 100
     * with height 400 gives Y = -100.
     */
    public void like(float toY, final Runnable callBack) {
        if (mChildView != null) {
            float endValue = toY - mChildView.getHeight() / 2;
            ObjectAnimator scaleXyAnim = ObjectAnimator.ofFloat(mChildView, "scaleX", mChildView.getScaleX(), 0.1f);
            scaleXyAnim.setDuration(600);
            scaleXyAnim.setInterpolator(new DecelerateInterpolator());
            ObjectAnimator scaleYyAnim = ObjectAnimator.ofFloat(mChildView, "scaleY", mChildView.getScaleY(), 0.1f);
            scaleYyAnim.setDuration(600);
            scaleYyAnim.setInterpolator(new DecelerateInterpolator());
            ObjectAnimator upYAnim = ObjectAnimator.ofFloat(mChildView, "Y", mChildView.getY(), endValue).setDuration(1000);
            final AnimatorSet set = new AnimatorSet();
            set.playTogether(scaleXyAnim, scaleYyAnim);
            // The 600 ms shrink to 10% runs alongside the 1000 ms move, and only the move's end
            // triggers cleanup.
            set.start();
            upYAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mChildView = null;
                    removeAllViews();
                    isAnim = false;
                    if (callBack != null) {
                        // The callback runs after the card is removed and before any pending
                        // refresh adds the next card.
                        callBack.run();
                    }
                    if (isNeedRefersh) {
                        refershView(true);
                    }
                }
            });
            isAnim = true;
            upYAnim.start();

        }
    }

    public boolean isAnim() {
        return isAnim;
    }

    /**
     * Example: with SCREEN_WIDTH 1080, an offset of 540 gives 540 / 1080 / 2 * 30 = 7.5 degrees.
     */
    private void rotationView(float rotation) {
        if (mChildView != null) {
            rotation = rotation / Configs.SCREEN_WIDTH / 2 * MAX_ROTATION;
            mChildView.setRotation(rotation);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mDragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper sees every event first; tap detection below only reads the coordinates.
        mDragHelper.processTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = event.getX();
                mTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // 抬起位置与按下位置几乎相同时视为点击
                if (mChildView != null) {
                    mChildView.getFocusedRect(mChildFocusedRect);
                    // A tap needs the up point to be inside the focused rect and strictly within
                    // mLatitudeOffset of the down point on both axes. The card's tag must be a
                    // CustomPOI.
                    if (mChildFocusedRect.contains((int) event.getX(), (int) event.getY())) {
                        if (mTouchX - mLatitudeOffset < event.getX() && mTouchX + mLatitudeOffset > event.getX()
                                && mTouchY - mLatitudeOffset < event.getY() && mTouchY + mLatitudeOffset > event.getY()) {
                            POIDetailActivity.startAction(getContext(), (CustomPOI) mChildView.getTag());
                        }
                    }
                }

                break;
        }
        // Returning false while animating declines further events of the gesture.
        return !isAnim;
    }

    public void setDragListener(DragListener mDragListener) {
        this.mDragListener = mDragListener;
    }

    public void setDragAdapter(DragAdapter mAdapter) {
        this.mAdapter = mAdapter;
        // The first card is added at once without the scale-in; the adapter must not be null.
        refershView(false);
    }

    public void refershView() {
        if (!isAnim) {
            refershView(true);
        } else {
            // The refresh is deferred; the end listener of ignore() or like() performs it.
            isNeedRefersh = true;
        }
    }

    /**
     * The parameter shadows the field and only controls the scale-in. Existing children are not
     * removed here, so callers at animation end clear the layout first.
     */
    public void refershView(boolean isAnim) {
        isNeedRefersh = false;
        mChildView = mAdapter.getView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The new card fills the width, is centred horizontally and, when animated, grows from 70%
        // to full size over 500 ms.
        params.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mChildView.setLayoutParams(params);
        addView(mChildView);
        if (isAnim) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(mChildView, "scaleX", 0.7f, 1.0f), ObjectAnimator.ofFloat(mChildView, "scaleY", 0.7f, 1.0f));
            set.setDuration(500).start();
        }
    }

    public DragAdapter getAdapter() {
        return mAdapter;
    }
}
