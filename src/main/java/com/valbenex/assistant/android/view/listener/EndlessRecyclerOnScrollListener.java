/*
 * Scroll listener that requests each page once by tracking the last known item count and a loading
 * flag. Each onScrolled call first resets after a shrink, then clears mLoading when the count has
 * grown past mPreviousTotal, and last calls onLoadMore when the list is near its end and not
 * loading. Only a growing item count ends the loading state.
 */
package com.valbenex.assistant.android.view.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when the list is scrolled to within a few items of its end. The page number
 * goes up by one before each call (from startPage, 1 unless given), and no new call comes until
 * the list has grown; a list that shrinks starts over from startPage.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private LinearLayoutManager mLayoutManager;
    private int mStartPage;
    private int mCurrentPage;
    private int mPreviousTotal;
    /**
     * Starts true, so nothing fires until the first page has arrived and raised the count above
     * zero.
     */
    private boolean mLoading = true;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this(layoutManager, 1);
    }

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager, int startPage) {
        mLayoutManager = layoutManager;
        mStartPage = startPage;
        mCurrentPage = startPage;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

        if (totalItemCount < mPreviousTotal) {
            mCurrentPage = mStartPage;
            mPreviousTotal = totalItemCount;
            // A list refilled with its first page may load its next one; an empty one waits for it.
            mLoading = totalItemCount == 0;
        }
        if (mLoading && totalItemCount > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
        }
        // Example: 20 items, 8 on screen and the first visible at 7 give 20 - 8 = 12, which is at
        // most 7 + 5, so the next page is requested.
        if (!mLoading && totalItemCount - visibleItemCount <= firstVisibleItem + VISIBLE_THRESHOLD) {
            // mLoading stays true until the count grows, so scrolling does not request the same
            // page again.
            mCurrentPage++;
            mLoading = true;
            onLoadMore(mCurrentPage);
        }
    }

    public abstract void onLoadMore(int currentPage);
}
