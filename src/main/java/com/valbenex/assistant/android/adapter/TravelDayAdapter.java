/*
 * Shows a day's schedule as RecyclerView cards, one per ScheduleDetail. Each card has a picture, a
 * name, a description, an optional planner note and a foldable section of POI entries.
 * onCreateViewHolder sets the card margins and an unfold toggle whose state lives only in the
 * toggle's label text. onBindViewHolder refills the card, collapses the POI section and rebuilds
 * its entries through generatePOI. Tapping a card or a POI entry opens POIDetailActivity for that
 * detail or POI, and tapping the planner note switches it between three lines and the full text.
 */
package com.valbenex.assistant.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.Schedule;
import com.valbenex.assistant.android.bean.ScheduleDetail;
import com.valbenex.assistant.android.bean.SchedulePOI;
import com.valbenex.assistant.android.activity.trip.POIDetailActivity;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.valbenex.assistant.android.view.EllipsizingTextView;

import java.util.List;

public class TravelDayAdapter extends RecyclerView.Adapter<TravelDayAdapter.ViewHolder> {

    /**
     * Held by reference; getItemCount and binding read it directly.
     */
    private List<ScheduleDetail> mList;
    private String mTitle;

    public TravelDayAdapter(List<ScheduleDetail> list, Schedule schedule, String title) {
        mList = list;
        mTitle = title;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout params are set explicitly below.
        final ViewHolder viewHolder = new ViewHolder(
                View.inflate(parent.getContext(), R.layout.item_travel_place, null));
        // The top and bottom margins are twice def_padding each. With 8px padding, that is 16px on
        // each side, and RecyclerView adds the margins of neighbouring cards, so cards end up 32px
        // apart.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        // getDimension returns the size in pixels for the device, and the cast drops any fraction.
        int padding = (int) parent.getContext().getResources().getDimension(R.dimen.def_padding);
        params.topMargin = 2 * padding;
        params.bottomMargin = params.topMargin;
        viewHolder.itemView.setLayoutParams(params);
        // Set once per holder. The handler only touches this holder's views, so it needs no
        // position.
        viewHolder.mUnfoldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //展开收起天数
                CharSequence refreshStr;
                Drawable refreshDrawable;
                boolean unfold;
                Resources res = parent.getContext().getResources();
                String defUnFoldStr = res.getText(R.string.travel_day_unfold).toString();
                // The fold state is read from the label. If the label currently reads the unfold
                // text, the click expands the section; any other text collapses it.
                if (defUnFoldStr.equals(viewHolder.mUnfoldView.getText().toString())) {
                    refreshStr = res.getString(R.string.travel_day_fold);
                    refreshDrawable = res.getDrawable(R.drawable.ic_fold_cyan);
                    unfold = true;
                } else {
                    refreshStr = res.getString(R.string.travel_day_unfold);
                    refreshDrawable = res.getDrawable(R.drawable.ic_unfold_cyan);
                    unfold = false;
                }
                viewHolder.mUnfoldView.setText(refreshStr);
                // The icon goes in the right-hand slot, and the other three slots are cleared.
                viewHolder.mUnfoldView.setCompoundDrawablesWithIntrinsicBounds(null, null, refreshDrawable, null);
                // unfold true makes the POI section visible.
                unfoldPOI(viewHolder.mPOILayout, unfold);
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ScheduleDetail detail = mList.get(position);
        // Only the first image is shown; a null or empty array falls through to the else branch.
        if (detail.getImages() != null && detail.getImages().length > 0) {
            holder.mPlaceView.setImageURI(ImageUrlUtils.clipPic(detail.getImages()[0].getUrl(), ImageUrlUtils.S.XXH));
        } else {
            // A reused card would keep the previous item's picture.
            holder.mPlaceView.setImageURI((Uri) null);
        }
        // Null or zero-length text hides the whole note layout.
        if (!TextUtils.isEmpty(detail.getStandard_desc())) {
            holder.plannerMsgLayout.setVisibility(View.VISIBLE);
            holder.mPlannerMsgView.setText(detail.getStandard_desc());
            // The click toggles the line limit: any limit other than Integer.MAX_VALUE expands to
            // full text, and Integer.MAX_VALUE collapses back to 3 lines.
            holder.mPlannerMsgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.mPlannerMsgView.getMaxLines() != Integer.MAX_VALUE) {
                        holder.mPlannerMsgView.setMaxLines(Integer.MAX_VALUE);
                        holder.mPlannerMsgView.setText(detail.getStandard_desc());
                    } else {
                        holder.mPlannerMsgView.setMaxLines(3);
                        holder.mPlannerMsgView.setText(detail.getStandard_desc());
                    }
                }
            });
        } else {
            holder.plannerMsgLayout.setVisibility(View.GONE);
        }
        // Every bind starts with the section collapsed and empty, so a recycled card does not show
        // the previous item's POIs.
        holder.mPOILayout.setVisibility(View.GONE);
        holder.mPOILayout.removeAllViews();

        SchedulePOI[] pois = detail.getPois();
        // Adds one entry per POI, in array order.
        for (SchedulePOI poi : pois) {
            holder.mPOILayout.addView(generatePOI(holder.itemView.getContext(), poi));
        }
        holder.mTitleView.setText(detail.getName());
        holder.mMsgView.setText(detail.getDesc());
        // The listener is replaced on each bind, so it opens the detail that is bound now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                POIDetailActivity.startAction(holder.itemView.getContext(), detail);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTitleView;
        TextView mMsgView;
        SimpleDraweeView mPlaceView;
        ViewGroup mPOILayout;
        View plannerMsgLayout;
        EllipsizingTextView mPlannerMsgView;
        View mUnfoldLayout;
        TextView mUnfoldView;

        public ViewHolder(View itemView) {
            super(itemView);
            mTitleView = (TextView) itemView.findViewById(R.id.item_place_title);
            mMsgView = (TextView) itemView.findViewById(R.id.item_place_msg);
            mPlaceView = (SimpleDraweeView) itemView.findViewById(R.id.item_place_pic);
            mPOILayout = (ViewGroup) itemView.findViewById(R.id.item_place_poi_layout);
            plannerMsgLayout = itemView.findViewById(R.id.item_place_planner_msg_layout);
            mPlannerMsgView = (EllipsizingTextView) plannerMsgLayout.findViewById(R.id.item_place_planner_msg);
            mUnfoldLayout = itemView.findViewById(R.id.item_place_unfold_layout);
            mUnfoldView = (TextView) itemView.findViewById(R.id.item_place_unfold);
        }
    }

    /**
     * True shows the section and false hides it.
     */
    private void unfoldPOI(View poiLayout, boolean unfold) {
        poiLayout.setVisibility(unfold ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds one POI entry view. A new view is inflated on every call, so entries are never
     * recycled.
     */
    private View generatePOI(final Context context, final SchedulePOI poi) {
        View POIView = View.inflate(context, R.layout.item_travel_day_poi, null);
        SimpleDraweeView picView = (SimpleDraweeView) POIView.findViewById(R.id.item_poi_pic);
        TextView titleView = (TextView) POIView.findViewById(R.id.item_poi_title);
        // Without images the picture is left unset; because each entry view is new, no earlier
        // picture can show.
        if (poi.getImages() != null && poi.getImages().length > 0) {
            picView.setImageURI(ImageUrlUtils.clipPic(poi.getImages()[0].getUrl(), ImageUrlUtils.S.XXH));
        }
        titleView.setText(poi.getName());
        POIView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the context captured from the card and passes the POI rather than the
                // ScheduleDetail.
                POIDetailActivity.startAction(context, poi);
            }
        });
        return POIView;
    }

}
