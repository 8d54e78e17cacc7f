/*
 * A staggered grid layout manager whose smooth scrolls move the target item to the horizontal
 * center, not just until it is visible. It reuses the parent's scroll and replaces only the
 * scroller that performs the animation.
 */
package com.valbenex.assistant.android.view.layoutmanager;

import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class SmoothToCenterManager extends StaggeredGridLayoutManager {
    public SmoothToCenterManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void scrollToPositionWithOffset(int position, int offset) {
        super.scrollToPositionWithOffset(position, offset);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int
            position) {
        // The parent call starts its own scroller. startSmoothScroll below stops it and replaces
        // it with the centering scroller.
        super.smoothScrollToPosition(recyclerView, state, position);
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller
                (recyclerView.getContext()) {

            private static final int SNAP_TO_CENTER = 2;

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Only the x component is set, so the scroll direction is horizontal. It points
                // forward when the target lies after the first attached child and backward
                // otherwise.
                final int firstChildPos = getFirstChildPosition();
                final int direction = (targetPosition > firstChildPos) ? 1 : -1;
                return new PointF(direction, 0);
            }

            private int getFirstChildPosition() {
                final int childCount = getChildCount();
                // With no attached children this reports position 0, so any target above 0 scrolls
                // forward.
                return childCount == 0 ? 0 : SmoothToCenterManager.this.getPosition(
                        SmoothToCenterManager.this.getChildAt(0));
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int
                    snapPreference) {
                int finalDistance = 0;
                // 2 differs from the library's start (-1), any (0) and end (1) preferences, so
                // only this scroller's own preference takes the centering branch.
                if (snapPreference == SNAP_TO_CENTER) {
                    // Averaging the start and end alignment distances centers the view
                    int startDiff = super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd,
                            SNAP_TO_START);
                    int endDiff = super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd,
                            SNAP_TO_END);
                    // Example: a view at 100..200 in a box at 0..400 gives startDiff -100 and
                    // endDiff 200. The average of 50 moves the view to 150..250, whose center of
                    // 200 matches the box center.
                    finalDistance = (startDiff + endDiff) / 2;
                } else {
                    finalDistance = super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd,
                            snapPreference);
                }
                return finalDistance;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                // Snap the target view to the horizontal center
                return SNAP_TO_CENTER;
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                final int MIN_DURATION = 100;
                // The 100 ms floor keeps very short distances from finishing too fast to be seen.
                return Math.max(super.calculateTimeForScrolling(dx), MIN_DURATION);
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
