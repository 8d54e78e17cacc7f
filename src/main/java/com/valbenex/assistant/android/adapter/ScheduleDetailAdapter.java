/*
 * Shows a schedule's points of interest in order, each with its start time, name, description, an
 * optional liked icon and up to three thumbnails that open a gallery. An AM or PM header appears
 * on the first row and on the row where start times cross noon. Start times are compared as
 * strings against "12:00", which matches clock order for zero-padded HH:mm values such as "09:30".
 */
package com.valbenex.assistant.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.GalleryActivity;
import com.valbenex.assistant.android.bean.SchedulePOI;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

/**
 * 行程单中详细信息的展示
 */
public class ScheduleDetailAdapter extends RecyclerView.Adapter<ScheduleDetailAdapter.Holder> {

    /**
     * The caller's array is held by reference, and the row count is read from it on each call.
     */
    private SchedulePOI[] mPOIs;
    private SpannableString mLikeSpannable;

    public ScheduleDetailAdapter(Context context, SchedulePOI[] pois) {
        this.mPOIs = pois;
        ImageSpan imageSpan = new ImageSpan(context, R.drawable.ic_detail_like, ImageSpan.ALIGN_BASELINE);
        // The spannable is three spaces whose last character is replaced by the like icon, leaving
        // two spaces between the name and the icon. It is built once and appended to every liked
        // row.
        mLikeSpannable = new SpannableString("   ");
        mLikeSpannable.setSpan(imageSpan, 2, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(View.inflate(parent.getContext(), R.layout.item_detail_poi, null));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final SchedulePOI poi = mPOIs[position];
        // The first row always gets a header: "08:00" sorts before "12:00" and shows AM, while
        // "14:00" shows PM.
        if (position == 0) {
            if (poi.getStart_time().compareTo("12:00") < 0) {
                holder.mDateView.setVisibility(View.VISIBLE);
                holder.mDateTextView.setText(holder.itemView.getContext().getText(R.string.AM));
            } else {
                holder.mDateView.setVisibility(View.VISIBLE);
                holder.mDateTextView.setText(holder.itemView.getContext().getText(R.string.PM));
            }
        } else {
            // Later rows show the PM header only at the crossing, for example previous "11:30" and
            // this "13:00". Otherwise the header is hidden, because a recycled holder may still be
            // showing one.
            if (poi.getStart_time().compareTo("12:00") >= 0 &&
                    (mPOIs[position - 1].getStart_time().compareTo("12:00") < 0)) {
                holder.mDateView.setVisibility(View.VISIBLE);
                holder.mDateTextView.setText(holder.itemView.getContext().getText(R.string.PM));
            } else {
                holder.mDateView.setVisibility(View.GONE);
            }
        }
        holder.mTimeView.setText(poi.getStart_time());
        holder.mTitleView.setText(poi.getName());
        holder.mDescView.setText(poi.getDesc());
        // The icon is appended after setText, so it follows the name; setText has already dropped
        // any icon left by an earlier bind.
        if (poi.is_like())
            holder.mTitleView.append(mLikeSpannable);
        // Only three slots exist, so images past the third are not shown, and unused slots are
        // hidden. Tapping a slot opens the gallery with the full image array, starting at that
        // slot's index.
        for (int i = 0; i < 3; i++) {
            if (i < poi.getImages().length) {
                holder.mPics[i].setVisibility(View.VISIBLE);
                holder.mPics[i].setImageURI(ImageUrlUtils.clipPic(poi.getImages()[i].getUrl(),
                        ImageUrlUtils.S.M));
                // The loop variable is copied into a final local so the click listener keeps this
                // slot's index.
                final int index = i;
                holder.mPics[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GalleryActivity.startActionFromDetail(v.getContext(), poi.getImages(), index);
                    }
                });
            } else {
                holder.mPics[i].setVisibility(View.GONE);
            }
        }
        // The whole picture row is hidden when the point has no images, not only its three slots.
        holder.mPicLayout.setVisibility(poi.getImages().length == 0 ?
                View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mPOIs.length;
    }

    class Holder extends RecyclerView.ViewHolder {

        View mDateView, mPicLayout;
        TextView mDateTextView, mTimeView, mTitleView;
        TextView mDescView;
        SimpleDraweeView[] mPics = new SimpleDraweeView[3];

        Holder(View itemView) {
            super(itemView);
            mPicLayout = itemView.findViewById(R.id.item_poi_pic_layout);
            mDateView = itemView.findViewById(R.id.item_poi_date_layout);
            mDateTextView = (TextView) itemView.findViewById(R.id.item_poi_date);
            mTimeView = (TextView) itemView.findViewById(R.id.item_poi_time);
            mTitleView = (TextView) itemView.findViewById(R.id.item_poi_title);
            mDescView = (TextView) itemView.findViewById(R.id.item_poi_desc);
            mPics[0] = (SimpleDraweeView) itemView.findViewById(R.id.item_poi_pic_0);
            mPics[1] = (SimpleDraweeView) itemView.findViewById(R.id.item_poi_pic_1);
            mPics[2] = (SimpleDraweeView) itemView.findViewById(R.id.item_poi_pic_2);
        }
    }
}
