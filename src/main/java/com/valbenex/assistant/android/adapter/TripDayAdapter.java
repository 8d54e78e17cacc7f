/*
 * Lists the ScheduleDetail entries of one trip day, each row showing a start time, name and
 * description, with controls that open detail screens. mDay and mSchedule are fixed at
 * construction and used only on taps: the day goes to ScheduleDetailActivity, and the schedule's
 * places are searched to open POIDetailActivity.
 */
package com.valbenex.assistant.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.trip.POIDetailActivity;
import com.valbenex.assistant.android.activity.trip.ScheduleDetailActivity;
import com.valbenex.assistant.android.bean.Place;
import com.valbenex.assistant.android.bean.Schedule;
import com.valbenex.assistant.android.bean.ScheduleDetail;

import java.util.List;

public class TripDayAdapter extends RecyclerView.Adapter<TripDayAdapter.ViewHolder> {

    private List<ScheduleDetail> mList;
    private Schedule mSchedule;
    /**
     * Day number handed unchanged to ScheduleDetailActivity; binding does not use it.
     */
    private int mDay;

    public TripDayAdapter(List<ScheduleDetail> list, int day,Schedule schedule) {
        mList = list;
        mDay = day;
        mSchedule = schedule;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the item keeps the layout params from
        // its XML.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip_place, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ScheduleDetail schedule = mList.get(position);
        // Only the first POI's start time is shown; with no POIs the text is cleared, since the
        // holder may still hold a previous row's time.
        if(schedule.getPois().length > 0){
            holder.mTimeView.setText(schedule.getPois()[0].getStart_time());
        }else{
            holder.mTimeView.setText("");
        }
        holder.mTitleView.setText(schedule.getName());
        holder.mDescView.setText(schedule.getDesc());
        // The info icon appears only for entries with a non-empty standard description; otherwise
        // it is hidden with GONE so it takes no space.
        if(!TextUtils.isEmpty(schedule.getStandard_desc())){
            holder.mInfoView.setVisibility(View.VISIBLE);
            holder.mInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the schedule place at the same coordinates, compared with ==, and
                    // opens only the first match; if none matches the tap does nothing.
                    for(Place place : mSchedule.getPlaces()){
                        if(place.getLat() == schedule.getLat() &&
                                place.getLng() == schedule.getLng()){
                            POIDetailActivity.startAction(v.getContext(),place);
                            break;
                        }
                    }
                }
            });
        } else {
            holder.mInfoView.setVisibility(View.GONE);
        }

        holder.mDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the entry itself together with the day index given to this adapter.
                ScheduleDetailActivity.startAction(v.getContext(), schedule, mDay);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTimeView, mTitleView, mDescView;
        View mDetailBtn;
        ImageView mInfoView;

        ViewHolder(View itemView) {
            super(itemView);
            mTimeView = (TextView) itemView.findViewById(R.id.item_place_time);
            mTitleView = (TextView) itemView.findViewById(R.id.item_place_title);
            mDescView = (TextView) itemView.findViewById(R.id.item_place_desc);
            mDetailBtn = itemView.findViewById(R.id.item_place_detail_btn);
            mInfoView = (ImageView)itemView.findViewById(R.id.item_place_info);
        }
    }
}
