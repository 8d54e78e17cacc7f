/*
 * RecyclerView decoration that reserves space after items in getItemOffsets and, when a colour was
 * given, paints a filled band below each child in onDraw. hasDivider, used by both, picks the
 * items that get the gap: all of them when lastDivider is set, otherwise every item but the
 * adapter's last. isHorizontal reads the orientation from a LinearLayoutManager or
 * StaggeredGridLayoutManager; any other manager counts as vertical.
 */
package com.valbenex.assistant.android.view.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Leaves a gap of dividerSize pixels between the items of a list, after each item in the list's
 * direction, which is read from its layout manager. A vertical list gets the gap filled with color
 * (colour 0 leaves it empty). With lastDivider not 0 the last item gets the gap after it too.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private int mDividerSize;
    private boolean mLastDivider;
    /**
     * Null when the colour is 0; onDraw then returns at once and the gap shows whatever lies
     * behind it.
     */
    private Paint mPaint;

    public DividerItemDecoration(int color, int dividerSize, int lastDivider) {
        mDividerSize = dividerSize;
        mLastDivider = lastDivider != 0;
        if (color != 0) {
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(color);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            // Example: with 5 items and lastDivider 0, items 0 to 3 get the gap and item 4 gets
            // none.
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (isHorizontal(parent)) {
            // A horizontal list gets the gap on the right of each item, a vertical list below it.
            outRect.set(0, 0, mDividerSize, 0);
        } else {
            outRect.set(0, 0, 0, mDividerSize);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mPaint == null) {
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The band starts under the child's bottom margin and follows its translationY, so it
            // moves with items that are animating.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                    top + mDividerSize, mPaint);
        }
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        if (mLastDivider) {
            return true;
        }
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // A view whose adapter position is NO_POSITION, such as one being removed, gets no
        // divider, and neither does any item when the adapter is missing or empty.
        return position != RecyclerView.NO_POSITION && position < count - 1;
    }

    private boolean isHorizontal(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL;
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) manager).getOrientation() == StaggeredGridLayoutManager.HORIZONTAL;
        }
        return false;
    }
}
