/*
 * Shows the user's trips in a pull-to-refresh list and lets them start planning a new trip through
 * a customizing dialog. The trips live in the app-wide App.sInstance list. loadTrips fetches
 * countries and trips in parallel, and tryRefresh redraws the list only after both have answered.
 * Deletes arrive as DelTripEvent over EventBus, which is registered in initEvents and unregistered
 * in onDestroy. Planning runs from onClick through showCustomDialog, showDialog and customTrip to
 * CustomLikeActivity, and fetches countries first when none are cached.
 */
package com.valbenex.assistant.android.frag;

import android.os.Bundle;
import android.support.v4.widget.Space;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.CustomLikeActivity;
import com.valbenex.assistant.android.activity.pay.PayForChanceActivity;
import com.valbenex.assistant.android.activity.user.LoginActivity;
import com.valbenex.assistant.android.adapter.TripAdapter;
import com.valbenex.assistant.android.bean.CountryCount;
import com.valbenex.assistant.android.bean.CustomPOI;
import com.valbenex.assistant.android.bean.SimpleCountry;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.bean.TripFilterParams;
import com.valbenex.assistant.android.bean.event.DelTripEvent;
import com.valbenex.assistant.android.dialog.CustomizingDialog;
import com.valbenex.assistant.android.dialog.SingleBtnDialog;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.framework.BaseFrag;
import com.valbenex.assistant.android.net.HttpCallBack;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomPrepareFrag extends BaseFrag implements View.OnClickListener {
    /**
     * Countries offered in the customizing dialog. They are seeded from the arguments, then
     * replaced in place whenever a country request succeeds; the list object itself is never
     * reassigned.
     */
    private List<SimpleCountry> mCountries = new ArrayList<>();

    private View mCustomBtn;
    private SwipeRefreshLayout mRefershLayout;
    private ListView mListView;
    private TripAdapter mAdapter;
    private View mEmptyView;
    private View mEmptyCustomBtn;
    /**
     * Both flags are reset together at the start of loadTrips and each is set by one of its two
     * requests, so tryRefresh can compare them to tell when both have answered.
     */
    private boolean mTripLoaded;
    private boolean mCountriesLoaded;

    /**
     * Stores the list under the "countries" key that onCreate reads back, so the dialog can open
     * without first asking the server for countries.
     */
    public static CustomPrepareFrag newInstance(ArrayList<SimpleCountry> countries) {
        CustomPrepareFrag frag = new CustomPrepareFrag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("countries", countries);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The list is filled only while it is still empty, so countries already fetched into this
        // instance are not overwritten by the arguments. A null value in the bundle leaves the
        // list empty, and showCustomDialog will then fetch the countries.
        if(mCountries != null && mCountries.isEmpty()) {
            List<SimpleCountry> countries = (List<SimpleCountry>) bundle.getSerializable("countries");
            if(countries != null) {
                mCountries.clear();
                mCountries.addAll(countries);
            }
        }
    }

    @Override
    public int createViewById() {
        return R.layout.frag_custom_prepare;
    }

    @Override
    protected void initViews() {
        mCustomBtn = find(R.id.customize_btn);
        mRefershLayout = find(R.id.custom_refersh_layout);
        mRefershLayout.setColorSchemeResources(R.color.green_btn_def_color);
        mListView = find(R.id.custom_list);
        mEmptyView = find(R.id.empty_view);
        mEmptyCustomBtn = mEmptyView.findViewById(R.id.empty_add);

        // With no cached trips, no adapter is built here: tryRefresh creates it after loadTrips
        // finishes, and this path adds no footer. With cached trips, the list is shown at once and
        // no request is made until the user pulls to refresh.
        if(App.sInstance.isEmptyTrips()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRefershLayout.setRefreshing(true);
            loadTrips();
        } else {
            mEmptyView.setVisibility(View.GONE);
            mAdapter = new TripAdapter(getActivity());
            mListView.setAdapter(mAdapter);
            Space footerView = new Space(getActivity());
            footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.def_padding)));
            mListView.addFooterView(footerView);
        }

        // An intent extra "custom" set to true opens the planning dialog at once, without the
        // available-count check that onClick applies.
        boolean custom = getActivity().getIntent().getBooleanExtra("custom", false);
        if (custom) {
            showCustomDialog();
        }
    }

    @Override
    protected void initEvents() {
        // This registration is undone in onDestroy, so a view rebuilt for the same instance finds
        // it still there.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mCustomBtn.setOnClickListener(this);
        mEmptyCustomBtn.setOnClickListener(this);
        mRefershLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTrips();
            }
        });
    }

    /**
     * The trip leaves the app-wide list only after the server confirms the delete. The empty view
     * is then updated to match what remains, unless the user has left the screen meanwhile.
     */
    public void onEventMainThread(final DelTripEvent event) {
        API.deleteTrips(event.trip.getUuid()).enqueue(new HttpCallBack<Void>() {
            @Override
            public void onSuccess(Void object) {
                App.sInstance.removeTrip(event.trip);
                if (getActivity() == null) {
                    return;
                }
                mAdapter.notifyDataSetChanged();
                mEmptyView.setVisibility(App.sInstance.isEmptyTrips() ? View.VISIBLE : View.GONE);
                ((BaseActivity)getActivity()).showToast(R.string.del_success);
            }
        });
    }

    private void showCustomDialog() {
        if (mCountries == null || mCountries.isEmpty()) {
            // Besides the countries, this request also updates the app-wide available trip count.
            // The dialog opens only if the fragment is still attached when the answer arrives.
            API.getSimpleCountry().enqueue(new HttpCallBack<CountryCount>(getActivity()) {
                @Override
                public void onSuccess(CountryCount object) {
                    mCountries.clear();
                    mCountries.addAll(object.getAvailable_countries());
                    App.sInstance.setTripAvailableCount(object.getUser_available_trip_count());
                    if(getActivity() != null) {
                        showDialog();
                    }
                }
            });
        } else {
            showDialog();
        }
    }

    private void showDialog() {
        CustomizingDialog dialog = new CustomizingDialog(getActivity(), R.style.customize_dialog, mCountries);
        dialog.setOnSubmitListener(new CustomizingDialog.OnSubmitListener() {
            @Override
            public void onSubmit(String countries, int days, String userNum, boolean isDrive, String price, String label, String englishLevel, String travelExperience) {
                App.eventLoginedLog("click_filter_planning_button");
                // onSubmit delivers days before isDrive, while customTrip takes isDrive first, so
                // the arguments are reordered here to match.
                customTrip(countries, isDrive, days, userNum, price, label, englishLevel, travelExperience);
            }
        });
        dialog.getWindow().setWindowAnimations(R.style.custom_dialog_anim);
        dialog.show();
    }

    private void customTrip(String countries,
                            boolean isDrive,
                            int days,
                            String num,
                            String price,
                            String label,
                            String englishLevel,
                            String travelExperience) {
        final TripFilterParams params = new TripFilterParams();
        params.setCountry_ids(countries);
        params.setDays(days);
        params.setSelf_drive(isDrive);
        params.setUser_num(num);
        params.setPrice(price);
        params.setLabel(label);
        params.setEnglish_level(englishLevel);
        params.setTravel_experience(travelExperience);

        // Only the first-request form of the filter is sent to the server. The full params object
        // is handed on to CustomLikeActivity together with the returned points of interest.
        HashMap<String, Object> reqParams = params.firstRequestParams();
        API.filterPoi(reqParams).enqueue(new HttpCallBack<CustomPOI>(getActivity()) {
            @Override
            public void onSuccess(CustomPOI object) {
                CustomLikeActivity.startAction(getActivity(), object, params);
            }
        });
    }

    private void loadTrips() {
        mTripLoaded = false;
        mCountriesLoaded = false;

        // The two requests run in parallel and may finish in either order. Each sets its own flag
        // and calls tryRefresh, and only the later call finds both flags true and redraws.
        API.getSimpleCountry().enqueue(new HttpCallBack<CountryCount>() {
            @Override
            public void onSuccess(CountryCount object) {
                App.sInstance.setTripAvailableCount(object.getUser_available_trip_count());
                mCountries.clear();
                mCountries.addAll(object.getAvailable_countries());

                mCountriesLoaded = true;
                tryRefresh();
            }
        });

        API.getTrip().enqueue(new HttpCallBack<List<SimpleTrip>>() {
            @Override
            public void onSuccess(List<SimpleTrip> object) {
                // The app-wide list is replaced rather than merged, so it ends up matching the
                // server's answer exactly.
                App.sInstance.mTrips.clear();
                App.sInstance.mTrips.addAll(object);
                mTripLoaded = true;
                tryRefresh();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // mAdapter is null while the first load is still pending. Otherwise, returning to this
        // screen redraws from the app-wide list, which may have changed while the fragment was
        // stopped.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(App.sInstance.isEmptyTrips() ? View.VISIBLE : View.GONE);
        }
    }

    // Updates the list once both the country and the trip requests have finished
    private void tryRefresh() {
        // Example: countries answer first, giving true against false, so this returns. Trips then
        // answer, both flags are true, and the list is redrawn and the spinner stopped. Results
        // that arrive after the fragment has detached are stored but not shown.
        if(mCountriesLoaded != mTripLoaded || getActivity() == null) {
            return;
        }
        if(mAdapter == null) {
            mAdapter = new TripAdapter(getActivity());
            mListView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(App.sInstance.isEmptyTrips() ? View.VISIBLE : View.GONE);
        mRefershLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customize_btn:
            case R.id.empty_add:
                // A positive available count allows planning. At zero, a logged-in user is sent to
                // buy more chances, and anyone else is asked to log in first.
                if (App.sInstance.getTripAvailableCount() > 0) {
                    App.eventLoginedLog("click_start_planning_button");
                    showCustomDialog();
                } else if (App.sInstance.isLogined()) {
                    PayForChanceActivity.startAction(getActivity());
                } else {
                    final SingleBtnDialog dialog = new SingleBtnDialog(getActivity(), getString(R.string.need_login_and_share));
                    dialog.setOnBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginActivity.startAction(getActivity());
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops delete events from reaching this instance once it has been
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
