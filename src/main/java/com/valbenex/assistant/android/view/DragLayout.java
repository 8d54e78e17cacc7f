/*
 * FrameLayout that paints a floating bitmap over its children at the position held in mDragLeft
 * and mDragTop. setDragDrawable shows it, addTranslate shifts it by deltas and hideDragDrawable
 * clears it. Every change calls invalidate so that dispatchDraw repaints. The layout never
 * recycles the bitmap.
 */
package com.valbenex.assistant.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Draws a picture of the view being dragged above its children, so the picture can follow the
 * finger across lists. The picture is placed with setDragDrawable, moved with addTranslate and
 * removed with hideDragDrawable.
 */
public class DragLayout extends FrameLayout {

    private Bitmap mDragBitmap;
    private float mDragLeft;
    private float mDragTop;
    /**
     * Bitmap filtering smooths the picture when it is drawn at fractional positions from the float
     * offsets.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Slightly see-through, so what lies under the dragged picture stays visible.
        mPaint.setAlpha(200);
    }

    /**
     * Shows the bitmap with its top-left corner at (x, y).
     */
    public void setDragDrawable(Bitmap bitmap, int x, float y) {
        mDragBitmap = bitmap;
        mDragLeft = x;
        mDragTop = y;
        invalidate();
    }

    /**
     * Moves the picture by the finger's movement since the last call.
     */
    public void addTranslate(float dx, float dy) {
        mDragLeft += dx;
        mDragTop += dy;
        invalidate();
    }

    public void hideDragDrawable() {
        mDragBitmap = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children draw first, so the drag picture lands on top of them.
        super.dispatchDraw(canvas);
        // A bitmap that its owner has recycled is skipped instead of drawn.
        if (mDragBitmap != null && !mDragBitmap.isRecycled()) {
            canvas.drawBitmap(mDragBitmap, mDragLeft, mDragTop, mPaint);
        }
    }
}
