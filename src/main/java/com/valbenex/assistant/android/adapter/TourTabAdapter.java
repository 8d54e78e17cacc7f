/*
 * Shows one tab per Tour with an icon, country name and date, and tints the selected tab's icon.
 * mSelectedIndex decides the tint during binding, while mSelectedHolder remembers the tinted
 * holder so a tap can clear it directly. A tap moves the selection and posts a
 * RefershSeeWorldPageEvent on the default EventBus.
 */
package com.valbenex.assistant.android.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.Tour;
import com.valbenex.assistant.android.bean.event.RefershSeeWorldPageEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TourTabAdapter extends RecyclerView.Adapter<TourTabAdapter.ViewHolder> {

    private List<Tour> mTours;

    /**
     * Selection starts at index 0, so the first tab is tinted before any tap; the filter color
     * comes from the poi_title_en_name_color resource.
     */
    private int mSelectedIndex, mSelectedFilterColor;

    /**
     * Holder last tinted, kept so a tap can clear its tint without a full rebind; it stays null
     * until the selected row is first bound.
     */
    private ViewHolder mSelectedHolder;

    public TourTabAdapter(Context context, List<Tour> tours) {
        mSelectedFilterColor = context.getResources().getColor(R.color.poi_title_en_name_color);
        mTours = tours;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(View.inflate(parent.getContext(), R.layout.item_tour_tab, null));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Tour tour = mTours.get(position);
        // Both branches are needed because holders are reused: a recycled holder that showed the
        // selected tab must lose its tint.
        if(mSelectedIndex == position){
            mSelectedHolder = holder;
            // SRC_IN paints the icon's visible pixels in the filter color while keeping its shape.
            holder.mPicView.setColorFilter(mSelectedFilterColor, PorterDuff.Mode.SRC_IN);
        }else{
            holder.mPicView.clearColorFilter();
        }
        // An empty or null icon URL falls back to the bundled ic_nordics drawable.
        if(TextUtils.isEmpty(tour.getIcon_url())){
            holder.mPicView.setImageResource(R.drawable.ic_nordics);
        }else {
            holder.mPicView.setImageURI(Uri.parse(tour.getIcon_url()));
        }
        holder.mLocationView.setText(tour.getCountry().getName());
        holder.mDateView.setText(tour.getDate());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectedHolder != null) {
                    mSelectedHolder.mPicView.clearColorFilter();
                }
                mSelectedHolder = holder;
                holder.mPicView.setColorFilter(mSelectedFilterColor, PorterDuff.Mode.SRC_IN);
                mSelectedIndex = position;
                // Carries the tapped position, half the tab's width and its x offset inside its
                // parent; for example a 200px tab at x 400 posts (position, 100, 400).
                EventBus.getDefault().post(new RefershSeeWorldPageEvent(position,v.getWidth() / 2,(int)v.getX()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mTours == null ? 0 : mTours.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mPicView;
        private TextView mLocationView, mDateView;

        ViewHolder(View itemView) {
            super(itemView);
            mPicView = (SimpleDraweeView) itemView.findViewById(R.id.item_tab_pic);
            mLocationView = (TextView) itemView.findViewById(R.id.item_tab_location);
            mDateView = (TextView) itemView.findViewById(R.id.item_tab_date);
        }
    }
}
