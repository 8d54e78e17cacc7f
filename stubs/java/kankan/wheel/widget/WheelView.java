// Stand-in for android-wheel's (kankan) WheelView: a vertical column showing the current item in
// the middle with its neighbours above and below (rows of 40dp); a vertical drag moves one item per
// row height, and a fling moves on further.
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {
    /**
     * Fixed at five rows; kankan's WheelView lets setVisibleItems change the count, with five as
     * its default.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int ROW_HEIGHT_DP = 40;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final View[] mRows = new View[VISIBLE_ITEMS];
    private final int mRowHeight;
    private final int mMinFlingVelocity;

    private float mLastY;
    private float mDragged;
    private VelocityTracker mVelocityTracker;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            render();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRowHeight = (int) (ROW_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        render();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Moves to index if the adapter has it; listeners hear of a real change.
     */
    public void setCurrentItem(int index) {
        if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        render();
        for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.remove(listener);
    }

    private void render() {
        removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        int half = VISIBLE_ITEMS / 2;
        for (int slot = 0; slot < VISIBLE_ITEMS; slot++) {
            int index = mCurrentItem - half + slot;
            View row;
            if (index >= 0 && index < count) {
                row = mAdapter.getItem(index, mRows[slot], this);
                mRows[slot] = row;
                row.setAlpha(index == mCurrentItem ? 1f : 0.4f);
            } else {
                // A plain View fills the slot, where kankan asks the adapter's getEmptyItem.
                row = new View(getContext());
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, mRowHeight));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mAdapter == null) {
            return super.onTouchEvent(event);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mDragged = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mDragged += event.getY() - mLastY;
                mLastY = event.getY();
                int steps = (int) (mDragged / mRowHeight);
                if (steps != 0) {
                    mDragged -= steps * mRowHeight;
                    moveBy(-steps);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getYVelocity();
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    moveBy((int) (-velocity / (mRowHeight * 10)));
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    private void moveBy(int delta) {
        int count = mAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // Clamped to the ends; kankan's wheel can wrap around instead when set cyclic.
        setCurrentItem(Math.max(0, Math.min(count - 1, mCurrentItem + delta)));
    }
}
