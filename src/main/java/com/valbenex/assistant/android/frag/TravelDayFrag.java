/*
 * Shows one day's schedule details in a RecyclerView built in code. getInstance stores the
 * schedule, uuid and title as arguments. onCreateView reads them back, starts an HTTP request for
 * the details and returns the still-empty list at once. A TravelDayAdapter is attached only when
 * the response arrives.
 */
package com.valbenex.assistant.android.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.adapter.TravelDayAdapter;
import com.valbenex.assistant.android.bean.Schedule;
import com.valbenex.assistant.android.bean.ScheduleDetail;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.ObjRespHandler;

import java.util.List;

public class TravelDayFrag extends Fragment {
	private Schedule mSchedule;
	private RecyclerView mRecyclerView;
	private String mTitle;

	public static TravelDayFrag getInstance(Schedule schedule, String uuid, String title){
		TravelDayFrag travelDayFrag = new TravelDayFrag();
		Bundle bundle = new Bundle();
		bundle.putSerializable("schedule",schedule);
		bundle.putString("uuid",uuid);
		bundle.putString("title",title);
		travelDayFrag.setArguments(bundle);
		return travelDayFrag;
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRecyclerView = new RecyclerView(getActivity());
		mRecyclerView.setBackgroundResource(R.drawable.travel_all_center_divider);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Arguments must come from getInstance, since a missing schedule makes mSchedule.getId()
		// below throw. uuid and title were stored with putString and are read with
		// getSerializable, which works because String is Serializable.
		mSchedule = (Schedule) getArguments().getSerializable("schedule");
		String uuid = (String) getArguments().getSerializable("uuid");
		mTitle = (String) getArguments().getSerializable("title");

		// The uuid and the schedule id follow the handler and are passed to the request in that
		// order.
		BaseActivity.HTTP.get(R.string.get_schedules, new ObjRespHandler<ScheduleDetail>() {
			// Until this runs, the RecyclerView has no adapter and shows nothing.
			@Override public void onSuccess(List<ScheduleDetail> list) {
				mRecyclerView.setAdapter(new TravelDayAdapter(list, mSchedule, mTitle));
			}
		}, uuid, mSchedule.getId());
		return mRecyclerView;
	}
}
