/*
 * Feeds a RecyclerView with a growing list of TimePlace entries for one Tour, each row showing a
 * relative time, a description, a place name and a clipped image. Callers add pages with append,
 * which re-binds every row, and keep their paging state in mCurPage and mTotalCount, which the
 * adapter only stores. Tapping a row opens the gallery on the whole loaded list at that row's
 * index.
 */
package com.valbenex.assistant.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.GalleryActivity;
import com.valbenex.assistant.android.bean.TimePlace;
import com.valbenex.assistant.android.bean.Tour;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.valbenex.assistant.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.ViewHolder> {

    /**
     * Only grows: append adds to the end and nothing here removes entries, so the positions of
     * earlier rows stay fixed.
     */
    private ArrayList<TimePlace> mTimePlaces = new ArrayList<>();
    /**
     * Taken from the parent in onCreateViewHolder and used by the row click listener, so it is set
     * once any holder has been created.
     */
    private Context mContext;
    /**
     * Paging state kept for callers; it starts at page 1 with a total of 0, and nothing in this
     * adapter reads or changes either value.
     */
    private int mTotalCount, mCurPage = 1;
    private Tour mTour;

    public TimelineAdapter(Tour tour) {
        mTour = tour;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        // Inflated without a parent, so the layout params of the item root are not applied from
        // the RecyclerView.
        return new ViewHolder(View.inflate(parent.getContext(), R.layout.item_timeline, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        TimePlace timePlace = mTimePlaces.get(position);
        // Time is shown relative to now by TimeUtils.getTimeAgo, formatted with the row's own
        // context.
        holder.mTimeView.setText(TimeUtils.getTimeAgo(timePlace.getTime(), holder.itemView.getContext()));
        holder.mDescView.setText(timePlace.getDesc());
        // The location is cleared when the entry has no place, since the holder may be reused.
        holder.mLocationView.setText(timePlace.getPlace() != null ? timePlace.getPlace().getName() : "");
        // Requests the image clipped to the XXH size through ImageUrlUtils rather than the raw
        // URL.
        holder.mPicView.setImageURI(ImageUrlUtils.clipPic(timePlace.getImage_url(), ImageUrlUtils.S.XXH));
        // A new listener is set on every bind, replacing the one left from the holder's previous
        // item.
        holder.mClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the entire list plus this row's index, so the gallery can page across all
                // loaded entries starting here.
                GalleryActivity.startActionFromTimeLine(mContext, mTimePlaces, position);
            }
        });
    }

    public void append(List<TimePlace> timePlaces) {
        mTimePlaces.addAll(timePlaces);
        // Full refresh rather than a range insert, so every visible row re-binds after each page.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mTimePlaces.size();
    }

    public int getCurPage() {
        return mCurPage;
    }

    public void setCurPage(int curPage) {
        mCurPage = curPage;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }

    public Tour getTour() {
        return mTour;
    }

    public void setTour(Tour tour) {
        mTour = tour;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTimeView, mDescView, mLocationView;
        private SimpleDraweeView mPicView;
        private LinearLayout mClickView;

        ViewHolder(View itemView) {
            super(itemView);
            mTimeView = (TextView) itemView.findViewById(R.id.item_timeline_time);
            mDescView = (TextView) itemView.findViewById(R.id.item_timeline_desc);
            mLocationView = (TextView) itemView.findViewById(R.id.item_timeline_location);
            mPicView = (SimpleDraweeView) itemView.findViewById(R.id.item_timeline_pic);
            mClickView = (LinearLayout) itemView.findViewById(R.id.timeline_click);
        }
    }
}
