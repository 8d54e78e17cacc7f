/*
 * Shows one trip and its planner as a card and routes taps on it to the matching screens.
 * newInstance stores only the trip uuid, and onCreate resolves it against the app-wide trip list.
 * The view is inflated and filled once, then kept current by refreshTripView on every onStart and
 * on a RefershTripEvent for the same uuid, while each CountDownEvent redraws the countdown line.
 * What the subtitle says and which buttons show depend on the trip state: making, preparing or
 * started, or anything else.
 */
package com.valbenex.assistant.android.frag;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.bean.event.CountDownEvent;
import com.valbenex.assistant.android.bean.event.RefershTripEvent;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.ui.AskDetailActivity;
import com.valbenex.assistant.android.activity.FreeConsultActivity;
import com.valbenex.assistant.android.activity.user.LoginActivity;
import com.valbenex.assistant.android.activity.PlannerDetailActivity;
import com.valbenex.assistant.android.activity.trip.PrepareTripActivity;
import com.valbenex.assistant.android.activity.trip.TripDetailActivity;
import com.valbenex.assistant.android.activity.WebActivity;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Planner的信息及Trip信息展示
 */
public class MySchemeFrag extends Fragment implements View.OnClickListener {
    public static final String TAG = MySchemeFrag.class.getSimpleName();

    /**
     * Holds the same object that sits in App.sInstance.mTrips, not a copy, so changes made to that
     * object show on the next refresh.
     */
    private SimpleTrip mTrip;
    /**
     * Kept after the view is torn down, so onCreateView hands back the same tree and initViews and
     * initEvents run once per fragment instance, which also keeps EventBus registration single.
     */
    private View mRootView;

    private SimpleDraweeView mPlannerPicView;
    private SimpleDraweeView mTripPicView;

    private TextView mPlannerTitleView;
    private TextView mTripTitleView;
    private TextView mTripSubTitleView;
    private TextView mTripCountDownView;
    private View mShadowView;
    private View mTripContentView;

    private TextView mOpenTripBtn;
    private TextView mPrepareBtn;
    private View mConsultBtn;

    private View mAboutLayout;
    private View mAboutPlannerView;
    private View mAboutValbenexView;

    /**
     * Only the uuid goes into the arguments, so a recreated fragment can rebuild from its Bundle
     * and look the trip up again.
     */
    public static MySchemeFrag newInstance(SimpleTrip trip) {
        Bundle args = new Bundle();
        args.putString("uuid", trip.getUuid());
        MySchemeFrag fragment = new MySchemeFrag();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Precondition: a trip with this uuid must already be in App.sInstance.mTrips, because
        // initViews and the refresh code use mTrip without a null check.
        String uuid = getArguments().getString("uuid");
        for (SimpleTrip trip : App.sInstance.mTrips) {
            if (uuid.equals(trip.getUuid())) {
                mTrip = trip;
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.frag_my_scheme, container, false);
            initViews();
            initEvents();
        }
        return mRootView;
    }

    protected void initViews() {
        mPlannerPicView = (SimpleDraweeView) mRootView.findViewById(R.id.scheme_planner_pic);
        mTripPicView = (SimpleDraweeView) mRootView.findViewById(R.id.scheme_pic);

        mPlannerTitleView = (TextView) mRootView.findViewById(R.id.scheme_planner_title);
        mTripTitleView = (TextView) mRootView.findViewById(R.id.trip_title);
        mTripSubTitleView = (TextView) mRootView.findViewById(R.id.scheme_sub_title);

        mTripCountDownView = (TextView) mRootView.findViewById(R.id.trip_count_down);
        mShadowView = mRootView.findViewById(R.id.trip_shadow);

        mTripContentView = mRootView.findViewById(R.id.scheme_open_trip_detail);
        mOpenTripBtn = (TextView) mRootView.findViewById(R.id.scheme_open_trip);
        mPrepareBtn = (TextView) mRootView.findViewById(R.id.scheme_prepare_btn);
        mConsultBtn = mRootView.findViewById(R.id.scheme_consult);

        mAboutLayout = mRootView.findViewById(R.id.scheme_about_layout);
        mAboutPlannerView = mRootView.findViewById(R.id.scheme_about_planner);
        mAboutValbenexView = mRootView.findViewById(R.id.scheme_about_valbenex);

        mPlannerPicView.setImageURI(ImageUrlUtils.clipPic(mTrip.getPlanner().getAvatar_url(),
                ImageUrlUtils.S.S));
        mPlannerTitleView.setText(getString(R.string.scheme_planner_title_model,
                mTrip.getPlanner().getName()));

        mTripPicView.setImageURI(ImageUrlUtils.clipPic(mTrip.getHorizontal_cover_url(), ImageUrlUtils.S.XXH));
        mTripTitleView.setText(mTrip.getTitle());

        // Applies the state-dependent part once at creation; onStart applies it again each time
        // the fragment starts.
        refreshTripView();
    }


    protected void initEvents() {
        // Registered here and unregistered in onDestroy, so events still arrive while the view is
        // off screen.
        EventBus.getDefault().register(this);
        mPlannerPicView.setOnClickListener(this);
        mOpenTripBtn.setOnClickListener(this);
        mPrepareBtn.setOnClickListener(this);
        mConsultBtn.setOnClickListener(this);
        mAboutPlannerView.setOnClickListener(this);
        mAboutValbenexView.setOnClickListener(this);
    }

    /**
     * EventBus delivers this on the main thread; events for other trips are ignored by comparing
     * uuids.
     */
    public void onEventMainThread(RefershTripEvent event) {
        if (event.uuid.equals(mTrip.getUuid())) {
            refreshTripView();
        }
    }

    private void refreshTripView() {
        if (mTrip.getState() == SimpleTrip.STATE.making) {
            // Only making trips show a working-hours-dependent subtitle; outside the hours, a
            // fixed info text replaces the progress line.
            if (isInWorkingHour()) {
                // Day example: next_push_day 0 fills in the overview label, 3 fills in "D3"; the
                // format string carries HTML, hence Html.fromHtml below.
                String subTitle = getString(R.string.scheme_doing,
                        (mTrip.getNext_push_day() == 0) ? getString(R.string.travel_overview) :
                                "D" + mTrip.getNext_push_day());
                mTripSubTitleView.setText(Html.fromHtml(subTitle));
            } else {
                mTripSubTitleView.setText(getText(R.string.working_hours_info));
            }
            mShadowView.setBackgroundColor(getResources().getColor(R.color.poi_selected_bg));
            // With no day pushed yet, the open button is disabled and greyed; the card's own click
            // listener is set only in the other branch.
            if (mTrip.getNext_push_day() == 0) {
                mOpenTripBtn.setText(R.string.trip_empty_info);
                mOpenTripBtn.setEnabled(false);
                mOpenTripBtn.setTextColor(getResources().getColor(R.color.text_desc_color));
            } else {
                mTripContentView.setOnClickListener(this);
                mOpenTripBtn.setText(R.string.scheme_open_trip);
                mOpenTripBtn.setEnabled(true);
                mOpenTripBtn.setTextColor(getResources().getColor(R.color.poi_title_en_name_color));
            }
            mPrepareBtn.setVisibility(View.GONE);
            mConsultBtn.setVisibility(View.GONE);
            mAboutLayout.setVisibility(View.VISIBLE);
        } else if (mTrip.getState() == SimpleTrip.STATE.preparing || mTrip.getState() == SimpleTrip.STATE.started) {
            mConsultBtn.setVisibility(View.VISIBLE);
            mPrepareBtn.setVisibility(View.VISIBLE);
            mAboutLayout.setVisibility(View.GONE);

            mTripContentView.setOnClickListener(this);
            mTripSubTitleView.setText(getString(R.string.scheme_finish_sub_title));
            // The percent is a fraction: 0.456 becomes (int) 45.6 = 45; exactly 0 shows the plain
            // prepare label instead.
            if (mTrip.getTask_complete_percent() != 0) {
                mPrepareBtn.setText(getString(R.string.prepare_progress,
                        (int) (mTrip.getTask_complete_percent() * 100)));
            } else {
                mPrepareBtn.setText(getString(R.string.scheme_prepare_btn));
            }
        } else {
            mTripSubTitleView.setText(getString(R.string.scheme_finish_sub_title));
            mAboutLayout.setVisibility(View.VISIBLE);
            mConsultBtn.setVisibility(View.GONE);
            mPrepareBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so changes to the shared trip object since the fragment was last
        // visible are shown.
        refreshTripView();
    }

    /**
     * Skips the update while mTrip is null.
     */
    public void onEventMainThread(CountDownEvent event) {
        if (null != mTrip) {
            updateCountDown();
        }
    }

    /**
     * Shows the countdown only for making trips; other states hide it and go back to the rounded
     * shadow drawable instead of the flat colour.
     */
    private void updateCountDown() {
        if (mTrip.getState() == SimpleTrip.STATE.making) {
            mTripCountDownView.setVisibility(View.VISIBLE);
            mShadowView.setBackgroundColor(getResources().getColor(R.color.poi_selected_bg));
            String s;
            // 超过一天按天数显示，否则按时分秒格式显示
            if (mTrip.getCountdown() > 86400L) {
                s = getResources().getString(R.string.day_model, mTrip.getCountdown() / 86400L);
            } else {
                // For example, 3661 becomes a Date 3,661,000 ms after the epoch, so the text
                // depends on the pattern and time zone of Configs.COUNT_DOWN_FORMAT.
                s = Configs.COUNT_DOWN_FORMAT.format(new Date(mTrip.getCountdown() * 1000L));
            }
            mTripCountDownView.setText(getResources().getString(R.string.trip_count_down) + "   " + s);
        } else {
            mTripCountDownView.setVisibility(View.GONE);
            mShadowView.setBackgroundResource(R.drawable.trip_radius_shadow);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initEvents; without it EventBus would keep a reference
        // to this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scheme_open_trip_detail:
            case R.id.scheme_open_trip:
                // Both branches open trip details; outside making, an event is logged first for
                // started or returned trips only.
                if (mTrip.getState() == SimpleTrip.STATE.making) {
                    TripDetailActivity.startAction(getActivity(), mTrip);
                } else {
                    if (mTrip.getState() == SimpleTrip.STATE.started) {
                        App.eventLoginedLog("trigger_opened_plan_on_going");
                    } else if (mTrip.getState() == SimpleTrip.STATE.returned) {
                        App.eventLoginedLog("trigger_opened_plan_on_back");
                    }
                    TripDetailActivity.startAction(getActivity(), mTrip);
                }
                break;
            case R.id.scheme_about_planner:
            case R.id.scheme_planner_pic:
                // The planner's avatar and the about-planner entry both open the planner screen.
                PlannerDetailActivity.startAction(getActivity(), mTrip.getPlanner());
                break;
            case R.id.scheme_prepare_btn:
                PrepareTripActivity.startAction(getActivity(), mTrip);
                break;
            case R.id.scheme_consult:
                App.eventLoginedLog("click_free_consult_button");
                // Consulting needs a login; a ticket id of 0 starts a free consult, and any other
                // id opens AskDetailActivity with that id.
                if (App.sInstance.isLogined()) {
                    if (mTrip.getTicket_id() == 0) {
                        FreeConsultActivity.startAction(getActivity(), mTrip);
                    } else {
                        AskDetailActivity.startAction(getActivity(), mTrip.getTicket_id());
                    }
                } else {
                    ((BaseActivity) getActivity()).showToast(R.string.need_logined);
                    LoginActivity.startAction(getActivity());
                }
                break;
            case R.id.scheme_about_valbenex:
                App.eventLoginedLog("click_about_valbenex_button");
                WebActivity.startAction(getActivity(), getString(R.string.title_activity_about_us),
                        getString(R.string.about_url));
                break;
        }
    }

    /**
     * The hour is read from a calendar set to Asia/Shanghai, so the device's own zone does not
     * matter. The range is half-open: if the bounds were 9 and 18, hour 9 would count and hour 18
     * would not.
     */
    private boolean isInWorkingHour() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        int curHour = cal.get(Calendar.HOUR_OF_DAY);
        if (curHour >= Configs.START_WORKING_HOUR && curHour < Configs.END_WORKING_HOUR) {
            return true;
        }
        return false;
    }
}
