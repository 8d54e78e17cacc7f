/*
 * View that draws a 270-degree arc with a round 3 dp stroke and turns it by deriving the start
 * angle from the uptime clock, with no Animator. onMeasure asks for a 40 dp square unless the
 * parent constrains it. onDraw centres a square in the padded area, insets it by half the stroke,
 * and schedules the next frame while the view is shown.
 */
package com.valbenex.assistant.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Loading indicator: an arc that turns once a second while the view is shown.
 */
public class ValbenexProgressView extends View {

    /**
     * Milliseconds per full turn. The angle comes from uptime modulo this value, so the arc keeps
     * the same pace however often frames are drawn.
     */
    private static final long TURN_DURATION = 1000L;
    private static final int DEFAULT_SIZE_DP = 40;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mArcRect = new RectF();

    public ValbenexProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.parseColor("#3ACBC1"));
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP,
                getResources().getDisplayMetrics());
        // resolveSize keeps 40 dp for UNSPECIFIED, takes the spec size for EXACTLY, and takes the
        // smaller of the two for AT_MOST, so AT_MOST 30 px gives 30.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke width keeps the thick line inside the square, so it is not clipped at
        // the view's edges.
        float inset = mPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mArcRect.set(left + inset, top + inset, left + size - inset, top + size - inset);
        // Example: at an uptime of 12250 ms the remainder is 250, which gives a start angle of 90
        // degrees.
        float start = 360f * (SystemClock.uptimeMillis() % TURN_DURATION) / TURN_DURATION;
        canvas.drawArc(mArcRect, start, 270f, false, mPaint);
        // The next frame is asked for only while the indicator can be seen.
        if (isShown()) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
