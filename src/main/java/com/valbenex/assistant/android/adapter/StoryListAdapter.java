/*
 * Lists Story items in which items marked local are location headers and the rest are stories. A
 * story row shows a title, an expandable detail, a horizontal strip of selected images and a
 * background chosen from its neighbours. mData and mListener come from the base adapter. Each
 * story's inner image list gets a touch listener that turns a short, nearly still tap into an item
 * click on this list. listenerMap keeps that listener per inner list, so rebinding removes the old
 * one before adding the new one.
 */
package com.valbenex.assistant.android.adapter;

import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.album.Story;
import com.valbenex.assistant.android.view.ExpandableTextView;

import java.util.HashMap;
import java.util.Map;

public class StoryListAdapter extends AbstractRecycleViewAdapter<StoryListAdapter.StoryViewHolder, Story> {


    public static final int TYPE_LOCATION = 1;
    public static final int TYPE_STORY = 2;

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = null;
        // A location row is inflated without a parent, while a story row is inflated against the
        // parent without attaching, so only the story's XML layout params take effect; any other
        // view type passes a null root to the holder.
        if (viewType == TYPE_LOCATION) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, null);
        } else if (viewType == TYPE_STORY) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_story, parent, false);
        }

        return new StoryViewHolder(rootView, viewType);
    }

    @Override
    public void onBindViewHolder(StoryViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        Story story = mData.get(position);

        if (getItemViewType(position) == TYPE_LOCATION) {
            holder.mLocationName.setText(story.getLocation());
            // Only the first row shows the top mark; other rows keep its space with INVISIBLE.
            if (position == 0) {
                holder.mLocationTopMark.setVisibility(View.VISIBLE);
            } else {
                holder.mLocationTopMark.setVisibility(View.INVISIBLE);
            }
        } else if (getItemViewType(position) == TYPE_STORY) {
            // An empty title is cleared and set to the normal style, so a recycled holder shows
            // neither old text nor bold.
            if (TextUtils.isEmpty(story.getTitle())) {
                holder.mStoryTitle.setText("");
                holder.mStoryTitle.setTextAppearance(holder.mStoryTitle.getContext(), R.style.textStyleNormal);
            } else {
                // Both views are made visible again because an earlier bind of this holder may
                // have hidden them.
                holder.mStoryDetail.setVisibility(View.VISIBLE);
                holder.mStoryTitle.setVisibility(View.VISIBLE);
                holder.mStoryTitle.setText(story.getTitle());
                holder.mStoryTitle.setTextAppearance(holder.mStoryTitle.getContext(), R.style.textStyleBold);

            }
            // Title and detail together show both; detail alone hides the title; title alone hides
            // the detail.
            if (TextUtils.isEmpty(story.getDetail())) {
                holder.mStoryDetail.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(story.getTitle())) {
                    holder.mStoryTitle.setVisibility(View.GONE);
                }
                holder.mStoryDetail.setVisibility(View.VISIBLE);
                holder.mStoryDetail.setText(story.getDetail());
            }

            int res = getStoryBackgroundRes(position);
            holder.mStoryContainer.setBackgroundResource(res);
            // The inner adapter belongs to the holder, so new data must be set and notified on
            // every bind.
            holder.mAdapter.setData(story.getSelectedImages());
            holder.mAdapter.notifyDataSetChanged();

            // The previous listener is removed first, so a recycled inner list does not also
            // report clicks for the position it showed before.
            RecyclerView.OnItemTouchListener oldListener = listenerMap.get(holder.mStoryImageRecycleView);
            if (oldListener != null)
                holder.mStoryImageRecycleView.removeOnItemTouchListener(oldListener);
            // a short tap without movement on the image list counts as a click on the story item
            RecyclerView.OnItemTouchListener touchListener = new RecyclerView.SimpleOnItemTouchListener() {

                private VelocityTracker mVelocityTracker;
                private long startTime;
                private int touchSlop = 0;
                private PointF downPoint = new PointF();

                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    // The touch slop is read again on every event before it is compared with
                    // movement.
                    touchSlop = ViewConfiguration.getTouchSlop();
                    switch (MotionEventCompat.getActionMasked(e)) {
                        case MotionEvent.ACTION_DOWN:
                            startTime = System.currentTimeMillis();
                            downPoint.x = e.getRawX();
                            downPoint.y = e.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            long endTime = System.currentTimeMillis();
                            // A tap counts only if the up event comes within 200 ms of the down
                            // and the raw movement on each axis stays within the slop. For
                            // example, with a slop of 8, going from (100, 100) to (104, 102) in
                            // 150 ms is a click. Raw coordinates are used so the inner list's
                            // scrolling does not shift them.
                            if ((endTime - startTime) > 200
                                    || ((Math.abs(downPoint.x - e.getRawX()) > touchSlop) || (Math.abs(downPoint.y - e.getRawY()) > touchSlop))) {
                                startTime = 0;
                                break;
                            } else {
                                startTime = 0;
                            }
                            // Reports this bind's position with the outer item view through the
                            // base adapter's listener.
                            mListener.onItemClick(holder.itemView, position);

                            break;
                    }
                    // Always returns false, so the inner list still receives the gesture and
                    // scrolls normally.
                    return false;
                }
            };
            holder.mStoryImageRecycleView.addOnItemTouchListener(touchListener);
            listenerMap.put(holder.mStoryImageRecycleView, touchListener);
        }
    }

    /**
     * Keyed by inner list instance, so there is one entry per story holder, replaced on each
     * rebind.
     */
    Map<RecyclerView, RecyclerView.OnItemTouchListener> listenerMap = new HashMap<>();

    /**
     * lastFlag is 1 when the previous item is a story, and nextFlag is 2 when a next item exists
     * and is a story. The sum picks the background: 0 standalone, 1 last, 2 first, 3 middle. In
     * [location, story, story, location], position 1 gives 0 + 2, first, and position 2 gives 1 +
     * 0, last. Position must be at least 1, because position - 1 is read.
     */
    public int getStoryBackgroundRes(int position) {


        int lastFlag = (mData.get(position - 1).isLocal()) ? 0 : 1;
        int nextFlag = position + 1 != mData.size() && (!mData.get(position + 1).isLocal()) ? 2 : 0;

        int res = 0;

        switch (lastFlag + nextFlag) {
            case 0:
                res = R.drawable.bg_story_item;
                break;
            case 1:
                res = R.drawable.bg_story_last;
                break;
            case 2:
                res = R.drawable.bg_story_first;
                break;
            case 3:
                res = R.drawable.bg_story_next;
                break;
        }
        return res;
    }

    @Override
    public int getItemViewType(int position) {
        // Items marked local become location rows; all others become story rows.
        if (mData.get(position).isLocal()) {
            return TYPE_LOCATION;
        } else {
            return TYPE_STORY;

        }
    }

    public static class StoryViewHolder extends RecyclerView.ViewHolder {

        public TextView mStoryTitle;
        public ExpandableTextView mStoryDetail;
        public RecyclerView mStoryImageRecycleView;

        public StoryImageAdapter mAdapter;

        public TextView mLocationName;

        public View mLocationTopMark;

        public View mStoryContainer;


        public StoryViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == TYPE_LOCATION) {
                mLocationName = (TextView) itemView.findViewById(R.id.location_name);
                mLocationTopMark = itemView.findViewById(R.id.location_top_mark);

            } else if (viewType == TYPE_STORY) {
                mStoryTitle = (TextView) itemView.findViewById(R.id.story_title);
                mStoryDetail = (ExpandableTextView) itemView.findViewById(R.id.story_detail);
                mStoryImageRecycleView = (RecyclerView) itemView.findViewById(R.id.story_image_list);
                LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
                // Horizontal strip with automatic measuring turned off on its layout manager.
                manager.setAutoMeasureEnabled(false);
                mStoryImageRecycleView.setLayoutManager(manager);
                mStoryImageRecycleView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        // Leaves a 4 px gap to the right of each image.
                        outRect.right = 4;
                    }
                });

                // One image adapter per holder, reused and given new data on each bind.
                mAdapter = new StoryImageAdapter();
                mStoryImageRecycleView.setAdapter(mAdapter);

                mStoryContainer = itemView.findViewById(R.id.story_container);
            }
        }
    }

}
