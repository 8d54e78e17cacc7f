/*
 * Shows image groups in a four-column grid, using a bare RecyclerView built in code instead of an
 * inflated layout. Subclasses supply the groups through getPics and choose single or multiple
 * selection through isMulti. onCreateView loads the groups first and then runs initToolbar,
 * initViews and initEvents, because the adapter and the span lookup both read mPicsList. Listeners
 * can be set before or after the view exists: they are stored, then handed to the adapter when
 * initViews creates it, or straight away if it already exists.
 */
package com.valbenex.assistant.android.frag.album;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.adapter.AbstractRecycleViewAdapter;
import com.valbenex.assistant.android.adapter.SelectGroupPicAdapter;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.framework.BaseFrag;
import com.valbenex.assistant.android.view.decoration.AlbumGridDecoration;

import java.util.List;

public abstract class BasePicFrag extends BaseFrag {

    private RecyclerView mRecyclerView;
    /**
     * Each inner list is one group. It is filled by getPics in onCreateView and filled again by
     * notifyDataSetChanged.
     */
    protected List<List<Image>> mPicsList;
    private SelectGroupPicAdapter mAdapter;
    /**
     * Both listeners are kept here so that ones set before initViews still reach the adapter it
     * creates.
     */
    private AbstractRecycleViewAdapter.OnItemClickListener mItemClickListener;
    private OnSelectedChangeListener mChangeListener;

    @Override
    public int createViewById() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createViewById returns 0 because the root view is created here instead of being
        // inflated.
        mRootView = new RecyclerView(getActivity());
        mRecyclerView = (RecyclerView) mRootView;
        // Turning off child clipping lets item views draw outside their own bounds within the
        // list.
        mRecyclerView.setClipChildren(false);
        mPicsList = getPics();
        initToolbar();
        initViews();
        initEvents();
        return mRootView;
    }

    @Override
    protected void initViews() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        gridLayoutManager.setSpanSizeLookup(mSpanSizeLookup);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new AlbumGridDecoration((int) getResources().getDimension(R.dimen.ablum_select_pic_divider)) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the last adapter position gets an extra bottom offset of tabs_bar_height.
                // mAdapter is assigned below, but offsets are only asked for during layout, after
                // setAdapter has run.
                if (parent.getChildAdapterPosition(view) == (mAdapter.getItemCount() - 1))
                    outRect.bottom = (int) getContext().getResources().getDimension(R.dimen.tabs_bar_height);
            }
        });
        mAdapter = new SelectGroupPicAdapter(mPicsList, isMulti());
        if (mItemClickListener != null) {
            mAdapter.setOnItemClickListener(mItemClickListener);
        }
        if (mChangeListener != null) {
            mAdapter.setCheckedChangeListener(mChangeListener);
        }
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Each group takes one leading position that spans all four columns, followed by its images at
     * one span each. Example with groups of sizes [3, 2]: position 0 gives 4; position 2 becomes
     * 1, which is below 3, so it gives 1; position 4 becomes 3, minus 3 is 0, then -1 in the
     * second group, so it gives 4. Positions past every group give 1.
     */
    GridLayoutManager.SpanSizeLookup mSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            int count = 1;
            for (List<Image> images : mPicsList) {
                --position;
                if (position < 0) {
                    count = 4;
                    break;
                }
                if (position < images.size()) {
                    break;
                }
                position -= images.size();
            }
            return count;
        }
    };

    /**
     * Reloads the groups from getPics and tells the adapter to refresh, but only after initViews
     * has created the adapter.
     */
    public void notifyDataSetChanged() {
        mPicsList = getPics();
        if (mAdapter != null) {
            mAdapter.notifyDataChanged();
        }
    }

    protected abstract boolean isMulti();

    public abstract List<List<Image>> getPics();


    /**
     * Hands the mapping to the adapter, so initViews must already have run or this throws.
     */
    public int getRealPosition(int position) {
        return mAdapter.getRealPosition(position);
    }


    public void setOnSelectedChangeListener(OnSelectedChangeListener l) {
        mChangeListener = l;
        if (mAdapter != null) {
            mAdapter.setCheckedChangeListener(mChangeListener);
        }
    }

    public void setOnItemClickListener(AbstractRecycleViewAdapter.OnItemClickListener l) {
        mItemClickListener = l;
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(l);
        }
    }


    /**
     * Called with the image and its new selection state.
     */
    public interface OnSelectedChangeListener {
        void onChangeListener(Image image, boolean selected);
    }
}
