/*
 * Lists every day of a trip as a row showing a date or day number, the first place, and each later
 * place with a transport icon. While the trip is being made, rows may also carry a state label.
 * getInstance stores the trip in the arguments and onCreate reads it back. OverViewAdapter reads
 * mTrip on every bind, so setTrip changes only rows bound afterwards. Tapping a row that is not
 * locked calls jumpToPage on the host, which must therefore be a TripDetailActivity.
 */
package com.valbenex.assistant.android.frag;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.trip.TripDetailActivity;
import com.valbenex.assistant.android.bean.Place;
import com.valbenex.assistant.android.bean.Schedule;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.bean.Trip;
import com.valbenex.assistant.android.view.decoration.DividerItemDecoration;

/**
 * 行程概览Frag
 */
public class TripOverViewFrag extends Fragment {
    private Trip mTrip;
    private RecyclerView mRecyclerView;

    public static TripOverViewFrag getInstance(Trip trip) {
        TripOverViewFrag frag = new TripOverViewFrag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("trip", trip);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mTrip = (Trip) bundle.getSerializable("trip");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRecyclerView = new RecyclerView(getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Rows are separated by a DividerItemDecoration in the place divider color.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                ContextCompat.getColor(getActivity(), R.color.trip_item_place_divider),
                1, 0));
        mRecyclerView.setAdapter(new OverViewAdapter());
        return mRecyclerView;
    }

    private class OverViewAdapter extends RecyclerView.Adapter<OverViewAdapter.Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row's root layout parameters are not applied from
            // a parent.
            return new Holder(View.inflate(getActivity(), R.layout.item_day_place, null));
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            Schedule schedule = mTrip.getSchedules().get(position);
            // Without an arrival date the row shows the day-number template; otherwise it shows
            // the schedule's date and weekday.
            if (TextUtils.isEmpty(mTrip.getArrive_date())) {
                holder.mPlaceDateView.setText(getString(R.string.this_day_model, schedule.getDay()));
            } else {
                holder.mPlaceDateView.setText(schedule.getDate() + " " + schedule.getWday());
            }
            // setText resets any text left by a recycled row before the first place name is
            // appended below.
            holder.mDayPlaceView.setText(getText(R.string.day).toString() + schedule.getDay());

            // While the trip is being made, the day equal to the next push day shows a highlighted
            // "making" label and later days show "waiting". Earlier days and other states show no
            // label, so a recycled holder's label is cleared first.
            holder.mStateView.setText(null);
            holder.mStateView.setBackgroundDrawable(null);
            if (mTrip.getState() == SimpleTrip.STATE.making) {
                if (schedule.getDay() == mTrip.getNext_push_day()) {
                    holder.mStateView.setText(getString(R.string.trip_state_making));
                    holder.mStateView.setBackgroundResource(R.drawable.bg_trip_state);
                    holder.mStateView.setTextColor(Color.WHITE);
                } else if (schedule.getDay() > mTrip.getNext_push_day()) {
                    holder.mStateView.setText(getString(R.string.trip_state_waiting));
                    holder.mStateView.setBackgroundDrawable(null);
                    holder.mStateView.setTextColor(ContextCompat.getColor(getContext(), R.color.trip_place_text_color));
                }
            }

            // Place rows are rebuilt on each bind because holders are recycled between days.
            holder.mPlaceLayout.removeAllViews();
            if (schedule.getPlaces() != null) {
                for (int j = 0; j < schedule.getPlaces().length; j++) {
                    // The first place joins the day label, and only places from index 1 get a
                    // traffic row; places A, B, C on day 2 give "Day2 A" plus rows for B and C.
                    if (j == 0) {
                        holder.mDayPlaceView.append(" " + schedule.getPlaces()[j].getName());
                    } else {
                        View v = View.inflate(getActivity(), R.layout.item_traffic_place, null);
                        // The taxi icon is the default for a null transit and for any value the
                        // switch does not list.
                        int trafficRes = R.drawable.ic_taix;
                        Place.TRANSIT transit = schedule.getPlaces()[j].getTransit();
                        if (transit != null) {
                            switch (transit) {
                                case by_ship:
                                    trafficRes = R.drawable.ic_ship;
                                    break;
                                case by_inter_bus:
                                case by_public:
                                    trafficRes = R.drawable.ic_bus;
                                    break;
                                case by_plane:
                                    trafficRes = R.drawable.ic_plane;
                                    break;
                                case by_train:
                                    trafficRes = R.drawable.ic_train;
                                    break;
                                case by_chartered_car:
                                case by_rent_car:
                                    trafficRes = R.drawable.ic_taix;
                                    break;
                            }
                        }
                        ((ImageView) v.findViewById(R.id.item_place_traffic)).setImageResource(trafficRes);
                        ((TextView) v.findViewById(R.id.item_place_name)).setText(schedule.getPlaces()[j].getName());
                        holder.mPlaceLayout.addView(v);
                    }
                }
            }

            // A row is locked while making when its day is at or after the next push day; with
            // next push day 3, days 3 and up ignore taps while days 1 and 2 open their page, and
            // trips in any other state are tappable throughout.
            if (mTrip.getState() == SimpleTrip.STATE.making && mTrip.getNext_push_day() <= schedule.getDay()) {
                // Setting null also removes a listener left on a recycled holder.
                holder.mScrollView.setOnTouchListener(null);
            } else {
                holder.mScrollView.setOnTouchListener(new View.OnTouchListener() {
                    // Each listener keeps its own down point, so rows do not share coordinates.
                    float x, y;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                x = event.getX();
                                y = event.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                // A tap is an up within 3 pixels of the down point on both axes,
                                // strictly; down at (100, 50) and up at (102, 50) counts, but up
                                // at (103, 50) does not, since 103 - 3 is not below 100.
                                if (event.getX() - 3 < x && event.getX() + 3 > x && event.getY() - 3 < y && event.getY() + 3 > y) {
                                    ((TripDetailActivity) getActivity()).jumpToPage(position + 1);
                                    return true;
                                }
                                break;
                        }
                        // Returning false for down and for moves that are not taps leaves the
                        // gesture to the view, so scrolling still works.
                        return false;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Counts the same schedule list that onBindViewHolder indexes into.
            return mTrip.getSchedules().size();
        }

        public class Holder extends RecyclerView.ViewHolder {
            TextView mPlaceDateView;   //日期
            ViewGroup mPlaceLayout; //交通
            TextView mDayPlaceView;    //Day1 目的地等
            View mScrollView;
            TextView mStateView;

            Holder(View itemView) {
                super(itemView);
                mScrollView = itemView.findViewById(R.id.item_place_scrollview);
                mPlaceDateView = (TextView) itemView.findViewById(R.id.item_place_date);
                mPlaceLayout = (ViewGroup) itemView.findViewById(R.id.item_place_layout);
                mDayPlaceView = (TextView) itemView.findViewById(R.id.item_place_day_place);
                mStateView = (TextView) itemView.findViewById(R.id.item_place_state);
            }
        }
    }

    public Trip getTrip() {
        return mTrip;
    }

    /**
     * The adapter is not notified here; rows show the new trip only when they are bound again.
     */
    public void setTrip(Trip trip) {
        mTrip = trip;
    }
}
