/*
 * Shows a single trip. startAction fetches the full Trip from the server with read=true, then
 * launches this activity with the trip as the "trip" extra. onCreate reads the extra, and
 * initViews shows the planner avatar, a CountDownFrag and a TripDetailFrag built from the same
 * trip. RefreshCustomEvent updates that match the trip's uuid add the newly released day tabs.
 * Back first returns the detail pager to the overview.
 */
package com.valbenex.assistant.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.PlannerDetailActivity;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.bean.Trip;
import com.valbenex.assistant.android.bean.event.RefreshCustomEvent;
import com.valbenex.assistant.android.dialog.LoadingDialog;
import com.valbenex.assistant.android.frag.CountDownFrag;
import com.valbenex.assistant.android.frag.TripDetailFrag;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.ObjRespHandler;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

import de.greenrobot.event.EventBus;

public class TravelActivity extends BaseActivity {

    private Trip mTrip;
    private SimpleDraweeView mTrailorView;
    private View mBackBtn;
    private TripDetailFrag mTripDetailFrag;

    public static void startAction(final Context context, SimpleTrip trip) {
        RequestParams params = new RequestParams();
        params.put("read", true);
        // The local list item is marked read at once, whether or not the request succeeds.
        trip.setRead(true);
        HTTP.get(R.string.get_trip, params, new ObjRespHandler<Trip>() {
            LoadingDialog dialog;
            @Override
            public void onStart() {
                super.onStart();
                dialog = LoadingDialog.createDialog(context, "Loading...");
                dialog.show();
            }

            @Override
            public void onSuccess(Trip obj) {
                context.startActivity(getStartActionIntent(context, obj));
            }

            @Override
            public void onFinish() {
                // Closes the dialog opened in onStart.
                dialog.dismissWithAnimation();
            }
        }, trip.getUuid());
    }

    public static Intent getStartActionIntent(Context context, Trip trip) {
        Intent intent = new Intent(context, TravelActivity.class);
        intent.putExtra("trip", trip);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTrip = (Trip) getIntent().getSerializableExtra("trip");
        setContentView(R.layout.activity_travel);
        // Must be registered before events arrive, and it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        mTrailorView = (SimpleDraweeView) findViewById(R.id.travel_tailor_pic);
        mBackBtn = findViewById(android.R.id.home);
        mTrailorView.setImageURI(ImageUrlUtils.clipPic(mTrip.getPlanner().getAvatar_url(), ImageUrlUtils.S.S));
        getSupportFragmentManager().beginTransaction().replace(R.id.travel_count_down_layout, CountDownFrag.getInstance(mTrip)).commit();
        // Kept so that refresh events and back presses can reach the detail fragment.
        mTripDetailFrag = TripDetailFrag.getInstance(mTrip);
        getSupportFragmentManager().beginTransaction().replace(R.id.travel_content, mTripDetailFrag).commit();
    }

    @Override
    protected void initEvents() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        mTrailorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlannerDetailActivity.startAction(TravelActivity.this, mTrip.getPlanner());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only events for this trip are handled. Tabs are added when more days have been pushed, or
     * when the trip leaves the making state. The state is set before the loop so addEventTab sees
     * it.
     */
    public synchronized void onEventMainThread(RefreshCustomEvent event) {
        if (mTrip.getUuid().equals(event.trip.getUuid())) {
            if (mTrip.getNext_push_day() < event.trip.getNext_push_day() ||
                    (mTrip.getState() == SimpleTrip.STATE.making && event.trip.getState() != SimpleTrip.STATE.making)) {
                mTrip.setState(event.trip.getState());
                // Starts at the current next_push_day, since the tabs already shown stop at
                // next_push_day - 1. If the trip is no longer making, the bound grows by one to
                // match TripDetailFrag showing every day. For example, with current 3, an event
                // with 4 that is still making adds D3, and an event with 4 that has finished adds
                // D3 and D4.
                for (int i = mTrip.getNext_push_day(); i < event.trip.getNext_push_day() + (event.trip.getState() != SimpleTrip.STATE.making ? 1 : 0); i++) {
                    mTripDetailFrag.addEventTab(TravelActivity.this, i);
                }
            }
            // Stored even when no tabs were added, so the next event compares against the latest
            // values.
            mTrip.setNext_push_day(event.trip.getNext_push_day());
            mTrip.setState(event.trip.getState());
        }
    }

    @Override
    public void onBackPressed() {
        // Page 0 is the overview. From any day page, back returns to the overview instead of
        // closing the activity.
        if (mTripDetailFrag.getCurrentPage() == 0) {
            super.onBackPressed();
        } else {
            mTripDetailFrag.backToOverView();
        }
    }
}
