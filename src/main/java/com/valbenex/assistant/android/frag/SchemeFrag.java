/*
 * Shows one trip as a card: planner avatar and name, cover, title, a progress subtitle and action
 * buttons that depend on the trip state. newInstance passes only the uuid, and onCreate resolves
 * it against the app's shared trip list. The view is built once per instance in onCreateView,
 * which also registers the fragment on EventBus. A RefershTripEvent for this uuid and every
 * onStart re-run refreshTripView, while CountDownEvent drives the countdown line. onDestroy
 * unregisters, and clicks open planner, trip detail, preparation, consultation or about pages.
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
import com.valbenex.assistant.android.activity.AskDetailActivity;
import com.valbenex.assistant.android.activity.FreeConsultActivity;
import com.valbenex.assistant.android.activity.PlannerDetailActivity;
import com.valbenex.assistant.android.activity.WebActivity;
import com.valbenex.assistant.android.activity.trip.PrepareTripActivity;
import com.valbenex.assistant.android.activity.trip.TripDetailActivity;
import com.valbenex.assistant.android.activity.user.LoginActivity;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.bean.event.CountDownEvent;
import com.valbenex.assistant.android.bean.event.RefershTripEvent;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SchemeFrag extends Fragment implements View.OnClickListener {
    public static final String TAG = SchemeFrag.class.getSimpleName();
    private View mRootView;
    private SimpleTrip mTrip;
    private SimpleDraweeView mPlannerPicView;
    private SimpleDraweeView mTripPicView;
    private TextView mPlannerTitleView;
    private TextView mTripTitleView;
    private TextView mTripSubTitleView;
    private View mShadowView;
    private View mTripContentView;
    private TextView mOpenTripBtn;
    private TextView mPrepareBtn;
    private View mConsultBtn;
    private TextView mTripCountDownView;
    private View mAboutLayout;
    private View mAboutPlannerView;
    private View mAboutValbenexView;

    /**
     * Only the uuid goes into the arguments, so the trip object itself is looked up again in
     * onCreate from App.sInstance.mTrips.
     */
    public static SchemeFrag newInstance(SimpleTrip trip) {
        Bundle bundle = new Bundle();
        bundle.putString("uuid", trip.getUuid());
        SchemeFrag frag = new SchemeFrag();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uuid = getArguments().getString("uuid");
        // This is a linear search and the first trip with a matching uuid wins. If no trip
        // matches, as after a process restore, the trip this fragment saved is used.
        for (SimpleTrip trip : App.sInstance.mTrips) {
            if (uuid.equals(trip.getUuid())) {
                mTrip = trip;
                break;
            }
        }
        if (mTrip == null && savedInstanceState != null) {
            mTrip = (SimpleTrip) savedInstanceState.getSerializable("trip");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "trip", the key onCreate reads when its lookup finds nothing.
        outState.putSerializable("trip", mTrip);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view re-creation, so initViews and initEvents run once per
        // instance; the EventBus registration stays single and matches the one unregister in
        // onDestroy.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.frag_my_scheme, container, false);
            initViews();
            initEvents();
        }
        return mRootView;
    }

    /**
     * Binds the fixed parts of the card from mTrip, so onCreate must have resolved a trip before
     * the view is created; the state-dependent parts are left to refreshTripView.
     */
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

        // The avatar is clipped to the small S size and the cover to XXH through ImageUrlUtils
        // before loading.
        mPlannerPicView.setImageURI(ImageUrlUtils.clipPic(mTrip.getPlanner().getAvatar_url(), ImageUrlUtils.S.S));
        mPlannerTitleView.setText(getString(R.string.scheme_planner_title_model, mTrip.getPlanner().getName()));
        mTripPicView.setImageURI(ImageUrlUtils.clipPic(mTrip.getHorizontal_cover_url(), ImageUrlUtils.S.XXH));
        mTripTitleView.setText(mTrip.getTitle());
        refreshTripView();
    }

    protected void initEvents() {
        EventBus.getDefault().register(this);
        mPlannerPicView.setOnClickListener(this);
        mOpenTripBtn.setOnClickListener(this);
        mPrepareBtn.setOnClickListener(this);
        mConsultBtn.setOnClickListener(this);
        mAboutPlannerView.setOnClickListener(this);
        mAboutValbenexView.setOnClickListener(this);
    }

    public void onEventMainThread(RefershTripEvent event) {
        // Events for other trips are ignored; only a matching uuid repaints this card.
        if (event.uuid.equals(mTrip.getUuid())) {
            refreshTripView();
        }
    }

    /**
     * 刷新行程进度显示
     */
    private void refreshTripView() {
        // Three branches by state: making shows the push-day subtitle and hides prepare and
        // consult; preparing and started show those two buttons and hide the about block; any
        // other state shows the finished subtitle with the about block.
        if (mTrip.getState() == SimpleTrip.STATE.making) {
            // Outside working hours the subtitle switches to the working-hours notice instead of
            // the progress text.
            if (isInWorkingHour()) {
                // A next push day of 0 names the travel overview, otherwise the day is prefixed,
                // e.g. 3 becomes "D3"; the formatted string is parsed as HTML before display.
                String subTitle = getString(R.string.scheme_doing, mTrip.getNext_push_day() == 0
                        ? getString(R.string.travel_overview)
                        : ("D" + mTrip.getNext_push_day()));
                mTripSubTitleView.setText(Html.fromHtml(subTitle));
            } else {
                mTripSubTitleView.setText(getText(R.string.working_hours_info));
            }
            mShadowView.setBackgroundColor(getResources().getColor(R.color.poi_selected_bg));
            // With no pushed day yet there is nothing to open, so the button is disabled and
            // greyed, and the card body gets no click listener in this branch.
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
        } else if (mTrip.getState() == SimpleTrip.STATE.preparing
                || mTrip.getState() == SimpleTrip.STATE.started) {
            mConsultBtn.setVisibility(View.VISIBLE);
            mPrepareBtn.setVisibility(View.VISIBLE);
            mAboutLayout.setVisibility(View.GONE);
            mTripContentView.setOnClickListener(this);
            mTripSubTitleView.setText(getString(R.string.scheme_finish_sub_title));
            // The percent is treated as a fraction, multiplied by 100 and truncated, e.g. 0.456
            // shows 45; zero falls back to the plain prepare label.
            if (mTrip.getTask_complete_percent() != 0) {
                mPrepareBtn.setText(getString(R.string.prepare_progress, (int) (mTrip.getTask_complete_percent() * 100)));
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
        // Re-running on every start picks up changes to the shared trip made while this card was
        // not visible.
        refreshTripView();
    }

    public void onEventMainThread(CountDownEvent event) {
        // Each tick repaints the countdown; the null check covers ticks that arrive while no trip
        // has been found.
        if (mTrip != null) {
            updateCountDown();
        }
    }

    /**
     * 刷新倒计时
     */
    private void updateCountDown() {
        // Only a trip being made shows a countdown and the flat highlight background; other states
        // hide it and restore the rounded shadow drawable.
        if (mTrip.getState() == SimpleTrip.STATE.making) {
            mTripCountDownView.setVisibility(View.VISIBLE);
            mShadowView.setBackgroundColor(getResources().getColor(R.color.poi_selected_bg));
            String s;
            // The countdown is in seconds: above one day (86400) the day count is shown, e.g.
            // 90000 passes 90000 / 86400 to the day string; otherwise the seconds are turned into
            // milliseconds and formatted as a clock by COUNT_DOWN_FORMAT.
            if (mTrip.getCountdown() > 24 * 3600) {
                s = getResources().getString(R.string.day_model, mTrip.getCountdown() / (24 * 3600));
            } else {
                s = Configs.COUNT_DOWN_FORMAT.format(new Date(mTrip.getCountdown() * 1000));
            }
            mTripCountDownView.setText(getResources().getString(R.string.trip_count_down) + "   " + s);
            return;
        }
        mTripCountDownView.setVisibility(View.GONE);
        mShadowView.setBackgroundResource(R.drawable.trip_radius_shadow);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scheme_planner_pic:
            case R.id.scheme_about_planner:
                PlannerDetailActivity.startAction(getActivity(), mTrip.getPlanner());
                break;
            case R.id.scheme_open_trip_detail:
            case R.id.scheme_open_trip:
                // Trip detail opens for every state; started and returned trips only log an
                // analytics event first.
                if (mTrip.getState() == SimpleTrip.STATE.making) {
                    TripDetailActivity.startAction(getActivity(), mTrip);
                } else {
                    if (mTrip.getState() == SimpleTrip.STATE.started) {
                        App.eventLoginedLog("trigger_opened_plan_on_going");
                    } else if(mTrip.getState() == SimpleTrip.STATE.returned) {
                        App.eventLoginedLog("trigger_opened_plan_on_back");
                    }
                    TripDetailActivity.startAction(getActivity(), mTrip);
                }
                break;
            case R.id.scheme_prepare_btn:
                PrepareTripActivity.startAction(getActivity(), mTrip);
                break;
            case R.id.scheme_consult:
                App.eventLoginedLog("click_free_consult_button");
                // Guests get a toast and are sent to login; a logged-in user whose trip has ticket
                // id 0 starts a new free consultation, otherwise the existing ticket's
                // conversation opens.
                if (!App.sInstance.isLogined()) {
                    ((BaseActivity) getActivity()).showToast(R.string.need_logined);
                    LoginActivity.startAction(getActivity());
                } else {
                    if (mTrip.getTicket_id() == 0) {
                        FreeConsultActivity.startAction(getActivity(), mTrip);
                    } else {
                        AskDetailActivity.startAction(getActivity(), mTrip.getTicket_id());
                    }
                }
                break;
            case R.id.scheme_about_valbenex:
                App.eventLoginedLog("click_about_valbenex_button");
                WebActivity.startAction(getActivity(), getString(R.string.title_activity_about_us), getString(R.string.about_url));
                break;
            default:
                break;
        }
    }

    /**
     * 当前时间是否在工作时间
     */
    private boolean isInWorkingHour() {
        // Calendar.getInstance takes the current instant; setting the zone recomputes the fields,
        // so HOUR_OF_DAY is the Shanghai hour whatever the device zone is.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        int curHour = cal.get(Calendar.HOUR_OF_DAY);
        // The start hour is inclusive and the end hour exclusive, so an hour equal to
        // END_WORKING_HOUR already counts as outside.
        if (curHour >= Configs.START_WORKING_HOUR && curHour < Configs.END_WORKING_HOUR) {
            return true;
        }
        return false;
    }
}
