/*
 * Shows one day of a trip's schedule as a vertical list. getInstance packs the schedule, the
 * detail list and the day number into the arguments, and onCreate reads them back. onCreateView
 * then builds a RecyclerView in code with TripDayAdapter over those values. A host can call
 * scrollToPosition to move the list; before the view exists the call is ignored.
 */
package com.valbenex.assistant.android.frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbenex.assistant.android.adapter.TripDayAdapter;
import com.valbenex.assistant.android.bean.Schedule;
import com.valbenex.assistant.android.bean.ScheduleDetail;

import java.io.Serializable;
import java.util.List;

/**
 * 行程每一天Frag
 */
public class TripDayFrag extends Fragment {
    private Schedule mSchedule;
    private List<ScheduleDetail> mSchedules;
    private int mDay;

    private RecyclerView mRecyclerView;

    public static TripDayFrag getInstance(Schedule schedule, List<ScheduleDetail> details, int day) {
        TripDayFrag frag = new TripDayFrag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("schedule", schedule);
        // The cast needs the runtime list to be Serializable; a list type that is not fails here
        // with ClassCastException.
        bundle.putSerializable("schedules", (Serializable) details);
        bundle.putInt("day", day);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mSchedule = (Schedule) bundle.getSerializable("schedule");
        mSchedules = (List<ScheduleDetail>) bundle.getSerializable("schedules");
        // A missing "day" key falls back to day 0.
        mDay = bundle.getInt("day", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built in code, so the inflater and container go unused.
        mRecyclerView = new RecyclerView(getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(new TripDayAdapter(mSchedules, mDay, mSchedule));
        return mRecyclerView;
    }

    public void scrollToPosition(int pos) {
        // The view is null until onCreateView has run, and scrolling is skipped then.
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(pos);
        }
    }
}
