/*
 * Zoomable image view built on a Fresco drawee; all zoom and pan live in mMatrix, which onDraw
 * applies before the hierarchy draws the fitted image. Each touch event goes to a
 * ScaleGestureDetector for pinches, a GestureDetectorCompat for taps and double taps, and
 * onDragEvent for drags and flings. Each of these changes mMatrix and then calls
 * checkMatrixBounds, which pulls the image back inside the view and records in mScrollEdge which
 * horizontal edge has been reached; onDrag reads that to hand gestures to the parent. Zoom
 * animations and flings run as posted runnables, and cancelFling stops a fling on the next touch
 * or on detach.
 */
package com.valbenex.assistant.android.view.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.OverScroller;

import com.facebook.drawee.drawable.ScalingUtils;
import com.valbenex.assistant.android.view.AutoResizeDraweeView;

/**
 * A Fresco image view that can be zoomed with a pinch or a double tap and moved with a drag or a
 * fling. The image is fitted to the view; update(width, height) tells the view the size of the
 * image it shows and resets the zoom. While the image is not zoomed, or a drag reaches its left or
 * right edge, the parent (a pager) is allowed to take the gesture.
 */
public class PhotoDraweeView extends AutoResizeDraweeView implements OnScaleDragGestureListener {

    /**
     * Scale limits relative to the fitted image. A double tap cycles 1, 1.75, 3 and back to 1; a
     * pinch may go below 1 until the fingers lift.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;
    /**
     * Length of a double-tap zoom or a snap-back zoom, in milliseconds.
     */
    private static final long ZOOM_DURATION = 200L;

    /**
     * Which horizontal sides of the view the image's edges have reached; EDGE_BOTH also covers an
     * image no wider than the view.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    /**
     * Zoom and pan applied on top of the fitted image; the identity matrix means the image is
     * fitted and centred.
     */
    private final Matrix mMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    /**
     * Scratch array for getScale, so reading the scale allocates nothing.
     */
    private final float[] mMatrixValues = new float[9];

    /**
     * Stays at -1 until update is called; until then getDisplayRect treats the whole view as the
     * image.
     */
    private int mImageWidth = -1;
    private int mImageHeight = -1;
    private int mScrollEdge = EDGE_BOTH;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetectorCompat mGestureDetector;
    private VelocityTracker mVelocityTracker;
    private float mLastTouchX;
    private float mLastTouchY;
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    private boolean mIsDragging;
    /**
     * Distance in pixels the finger must travel before a move counts as a drag, taken from
     * ViewConfiguration.
     */
    private float mTouchSlop;
    private float mMinimumVelocity;

    private FlingRunnable mFlingRunnable;

    public PhotoDraweeView(Context context) {
        super(context);
        // FIT_CENTER must match the fit that getDisplayRect computes, or the bounds checks would
        // work on the wrong rect.
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // Skips NaN and infinite factors, which would otherwise spoil every later value in
                // mMatrix.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                PhotoDraweeView.this.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                PhotoDraweeView.this.onScaleEnd();
            }
        });
        mGestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap counts as a click on the parent (a gallery pager closes on it).
                if (getParent() instanceof View && ((View) getParent()).isClickable()) {
                    ((View) getParent()).performClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Example: at scale 1.2 a double tap zooms to 1.75, at 2 it zooms to 3, and at 3
                // it returns to 1, each time centred on the tapped point.
                if (scale < MID_SCALE) {
                    zoomTo(MID_SCALE, e.getX(), e.getY());
                } else if (scale < MAX_SCALE) {
                    zoomTo(MAX_SCALE, e.getX(), e.getY());
                } else {
                    zoomTo(MIN_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /**
     * The size of the image shown, in pixels. The zoom goes back to the fitted image.
     */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        mImageWidth = imageInfoWidth;
        mImageHeight = imageInfoHeight;
        // With the matrix back at identity the image is fitted, and checkMatrixBounds recomputes
        // mScrollEdge for the new size.
        mMatrix.reset();
        checkMatrixBounds();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // The hierarchy draws the fitted image; concatenating mMatrix first applies the zoom and
        // pan to it, and the save and restore leave the canvas unchanged for later drawing.
        canvas.concat(mMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size changes the fitted rect, so the zoom starts again from identity.
        mMatrix.reset();
        checkMatrixBounds();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        ViewParent parent = getParent();
        if (action == MotionEvent.ACTION_DOWN) {
            // Keeps the gesture until a drag shows that the parent should have it.
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            // A new touch stops a running fling, so the finger takes over.
            cancelFling();
        }
        // All three handlers see every event; onDrag ignores moves while a pinch is in progress,
        // so a pinch and a drag never move the image at the same time.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        onDragEvent(event);
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    private void onDragEvent(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                // One tracker per gesture, recycled on ACTION_UP or ACTION_CANCEL.
                mActivePointerId = event.getPointerId(0);
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(mActivePointerId);
                // When the tracked pointer is missing from this event, the first pointer is used
                // instead.
                if (index < 0) {
                    index = 0;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                float dx = x - mLastTouchX;
                float dy = y - mLastTouchY;
                if (!mIsDragging) {
                    // Example: with a touch slop of 16 px, a move of (10, 12) has a length of
                    // about 15.6 and is not yet a drag; a move of (12, 12), about 17, starts one.
                    mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                }
                if (mIsDragging) {
                    onDrag(dx, dy);
                    // The reference point moves only while dragging, so the first drag step
                    // includes the distance covered before the slop was crossed.
                    mLastTouchX = x;
                    mLastTouchY = y;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // When the active finger lifts, the drag goes on with another one.
                int pointerIndex = MotionEventCompat.getActionIndex(event);
                if (event.getPointerId(pointerIndex) == mActivePointerId) {
                    // With two fingers down, the remaining finger is at index 1 or 0; its position
                    // becomes the new reference, so the image does not jump.
                    int newIndex = pointerIndex == 0 ? 1 : 0;
                    mActivePointerId = event.getPointerId(newIndex);
                    mLastTouchX = event.getX(newIndex);
                    mLastTouchY = event.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                // Only a real drag can end in a fling; a tap leaves the matrix as it is.
                if (mIsDragging && mVelocityTracker != null) {
                    mLastTouchX = event.getX();
                    mLastTouchY = event.getY();
                    mVelocityTracker.addMovement(event);
                    // A unit of 1000 gives pixels per second, the same unit as mMinimumVelocity.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float vX = mVelocityTracker.getXVelocity();
                    float vY = mVelocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity) {
                        // The velocity is negated because the scroller moves a scroll offset
                        // (minus the image's left edge), which runs opposite to the finger.
                        onFling(mLastTouchX, mLastTouchY, -vX, -vY);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // ACTION_UP falls through to here, so both ways a gesture ends release the tracker
                // and the pointer id.
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (mScaleDetector.isInProgress()) {
            return;
        }
        // Translates first, then checkMatrixBounds takes back any part of the move that would open
        // a gap at an edge and updates mScrollEdge.
        mMatrix.postTranslate(dx, dy);
        checkMatrixBounds();
        invalidate();
        // At an edge (or with nothing to move) a sideways drag goes to the parent pager.
        ViewParent parent = getParent();
        if (parent != null) {
            // Example: at EDGE_LEFT a drag with dx +3 (the finger moving right, past the image's
            // left edge) hands the gesture to the parent, while dx -3 keeps panning the image.
            // Moves smaller than 1 px in either direction never release it.
            if (mScrollEdge == EDGE_BOTH
                    || (mScrollEdge == EDGE_LEFT && dx >= 1f)
                    || (mScrollEdge == EDGE_RIGHT && dx <= -1f)) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // Kept in mFlingRunnable, so the next ACTION_DOWN or a detach can stop it.
        mFlingRunnable = new FlingRunnable();
        mFlingRunnable.fling(getWidth(), getHeight(), (int) velocityX, (int) velocityY);
        post(mFlingRunnable);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // The image grows only below MAX_SCALE and shrinks only above half of MIN_SCALE. At scale
        // 3 a factor of 1.1 is ignored but 0.9 is applied; at 0.5 only factors above 1 apply.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE / 2 || scaleFactor > 1f)) {
            mMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkMatrixBounds();
            invalidate();
        }
    }

    @Override
    public void onScaleEnd() {
        // When the pinch ends below the fitted size, the zoom animates back to it around the view
        // centre.
        if (getScale() < MIN_SCALE) {
            zoomTo(MIN_SCALE, getWidth() / 2f, getHeight() / 2f);
        }
    }

    private float getScale() {
        mMatrix.getValues(mMatrixValues);
        float scaleX = mMatrixValues[Matrix.MSCALE_X];
        float skewY = mMatrixValues[Matrix.MSKEW_Y];
        // The length of the matrix's first column, which equals MSCALE_X when the matrix holds
        // only scales and translations.
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    private void zoomTo(float targetScale, float focusX, float focusY) {
        // The zoom runs from the current scale, starting when the posted runnable first runs.
        post(new ZoomRunnable(getScale(), targetScale, focusX, focusY));
    }

    /**
     * Where the image is drawn now, in view coordinates; null before the sizes are known.
     */
    private RectF getDisplayRect() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }
        if (mImageWidth <= 0 || mImageHeight <= 0) {
            mDisplayRect.set(0, 0, viewWidth, viewHeight);
        } else {
            // The hierarchy fits the image to the view and centres it.
            float fit = Math.min((float) viewWidth / mImageWidth, (float) viewHeight / mImageHeight);
            // Example: a 1000×500 image in a 500×500 view gives fit 0.5, so a 500×250 rect with
            // its top at 125.
            float w = mImageWidth * fit;
            float h = mImageHeight * fit;
            float left = (viewWidth - w) / 2f;
            float top = (viewHeight - h) / 2f;
            mDisplayRect.set(left, top, left + w, top + h);
        }
        // Maps the fitted rect through mMatrix; the result lives in the shared mDisplayRect and is
        // overwritten by the next call.
        mMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * Keeps the image on screen: centred on an axis where it is smaller than the view, otherwise
     * with no gap at its edges.
     */
    private void checkMatrixBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;
        int viewHeight = getHeight();
        // Example: in a 500-high view, a 600-high rect with its top at 20 leaves a gap above it,
        // so deltaY is -20. A rect 500 high or less is centred instead.
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        int viewWidth = getWidth();
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
            // EDGE_BOTH is also set when the image fits the width, so any sideways drag can go to
            // the pager.
            mScrollEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
            mScrollEdge = EDGE_LEFT;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            mScrollEdge = EDGE_RIGHT;
        } else {
            mScrollEdge = EDGE_NONE;
        }
        // A single translate moves both axes after the checks.
        mMatrix.postTranslate(deltaX, deltaY);
    }

    private void cancelFling() {
        if (mFlingRunnable != null) {
            mFlingRunnable.cancel();
            mFlingRunnable = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the scroller before detaching; a run that was already posted then finds it
        // finished and stops.
        cancelFling();
        super.onDetachedFromWindow();
    }

    private class ZoomRunnable implements Runnable {
        private final float mFocusX;
        private final float mFocusY;
        private final long mStartTime;
        private final float mZoomStart;
        private final float mZoomEnd;

        ZoomRunnable(float currentZoom, float targetZoom, float focusX, float focusY) {
            mFocusX = focusX;
            mFocusY = focusY;
            mStartTime = SystemClock.uptimeMillis();
            mZoomStart = currentZoom;
            mZoomEnd = targetZoom;
        }

        @Override
        public void run() {
            // Progress is linear over ZOOM_DURATION: 100 ms into a zoom from 1 to 1.75 gives scale
            // 1.375.
            float t = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) ZOOM_DURATION);
            float scale = mZoomStart + t * (mZoomEnd - mZoomStart);
            // Applied as a ratio to the current scale, because postScale multiplies whatever
            // mMatrix already holds.
            float deltaScale = scale / getScale();
            mMatrix.postScale(deltaScale, deltaScale, mFocusX, mFocusY);
            checkMatrixBounds();
            invalidate();
            if (t < 1f) {
                // Repeats on the next animation frame until t reaches 1, ending exactly at the
                // target scale.
                ViewCompat.postOnAnimation(PhotoDraweeView.this, this);
            }
        }
    }

    private class FlingRunnable implements Runnable {
        private final OverScroller mScroller = new OverScroller(getContext());
        private int mCurrentX;
        private int mCurrentY;

        void cancel() {
            mScroller.forceFinished(true);
        }

        void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            // The scroll offset is minus the rect's left and top edges: offset 0 puts the image's
            // left edge at the view's left, and maxX puts its right edge at the view's right.
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            int minX;
            int maxX;
            int minY;
            int maxY;
            // Example: a 1500-wide rect in a 1000-wide view allows X offsets from 0 to 500; an
            // image no wider than the view keeps X pinned at its start.
            if (viewWidth < rect.width()) {
                minX = 0;
                maxX = Math.round(rect.width() - viewWidth);
            } else {
                minX = maxX = startX;
            }
            if (viewHeight < rect.height()) {
                minY = 0;
                maxY = Math.round(rect.height() - viewHeight);
            } else {
                minY = maxY = startY;
            }
            mCurrentX = startX;
            mCurrentY = startY;
            if (startX != maxX || startY != maxY) {
                mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        @Override
        public void run() {
            if (mScroller.isFinished()) {
                return;
            }
            if (mScroller.computeScrollOffset()) {
                int newX = mScroller.getCurrX();
                int newY = mScroller.getCurrY();
                // Moves mMatrix by the change since the last frame; the subtraction turns the
                // change in scroll offset back into image movement.
                mMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
                checkMatrixBounds();
                invalidate();
                mCurrentX = newX;
                mCurrentY = newY;
                // Reposts on every frame while computeScrollOffset reports motion; cancel makes
                // isFinished true, which ends the chain at the next run.
                ViewCompat.postOnAnimation(PhotoDraweeView.this, this);
            }
        }
    }
}
