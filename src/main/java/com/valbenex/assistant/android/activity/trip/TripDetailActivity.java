/*
 * Shows one trip as a map of its places above a row of day tabs and a pager holding an overview
 * page plus one page per day. Opening it starts two requests, one for schedule details and one for
 * liked POIs. Each callback sets its own flag, and the later of the two dismisses the loading
 * dialog and stamps each liked POI with its day, place and POI index. Day tabs and pager pages
 * share indexes, with index 0 the overview, so a checked tab, a selected page and jumpToPage all
 * move the pager and the map together. Selecting a day restyles the markers and zooms to that
 * day's places, while the overview selects every marker and restores the whole-trip bounds.
 */
package com.valbenex.assistant.android.activity.trip;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.MapViewListener;
import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.PlannerDetailActivity;
import com.valbenex.assistant.android.adapter.SimpleFragPageAdapter;
import com.valbenex.assistant.android.bean.CustomPOI;
import com.valbenex.assistant.android.bean.Place;
import com.valbenex.assistant.android.bean.PlaceMarker;
import com.valbenex.assistant.android.bean.Schedule;
import com.valbenex.assistant.android.bean.ScheduleDetail;
import com.valbenex.assistant.android.bean.SchedulePOI;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.bean.Trip;
import com.valbenex.assistant.android.dialog.LikeListDialog;
import com.valbenex.assistant.android.dialog.LoadingDialog;
import com.valbenex.assistant.android.frag.CountDownFrag;
import com.valbenex.assistant.android.frag.TripDayFrag;
import com.valbenex.assistant.android.frag.TripOverViewFrag;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.utils.GenerateIdUtils;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TripDetailActivity extends BaseActivity implements View.OnClickListener {
    private View mPlannerLayout;
    private MapView mMapView;
    private RadioGroup mTabsGroup;
    private ViewPager mContentPager;
    private CoordinatorLayout mRootView;
    private View mIsTODOView;
    /**
     * Outer index is day minus one and inner index is the place within that day. The schedules
     * request sets it, and it is read by the like-list stamping and by the delayed jump to a
     * schedule detail.
     */
    private List<List<ScheduleDetail>> mSchedules;
    /**
     * One marker per distinct place of the whole trip; tranToDayMap re-sorts this list in place
     * each time a day is shown.
     */
    private List<Marker> mMarkers = new ArrayList<>();
    /**
     * Index 0 is the overview fragment and index i is the fragment for day i, matching the radio
     * group's child indexes.
     */
    private List<Fragment> mPages = new ArrayList<>();
    /**
     * Padded bounds of every place in the trip, computed once in initMap and reused when the
     * overview tab is selected; it stays null when the trip has no schedules.
     */
    private BoundingBox mDefBoundingBox;
    private Trip mTrip;
    private SimpleFragPageAdapter mPagerAdapter;
    private HorizontalScrollView mTabsScrollView;
    private List<CustomPOI> mLikePOIs;
    /**
     * Set by the two loading callbacks. The dialog is dismissed and the like list stamped only
     * when both flags are true.
     */
    private boolean isLikeListLoadad;
    private boolean isSchedulesLoaded;
    private Handler mHandler = new Handler();

    /**
     * Fetches the full trip by uuid first, and the screen is started only inside onSuccess with
     * the fetched Trip.
     */
    public static void startAction(final Context context, SimpleTrip trip) {
        API.getTrip(trip.getUuid(), true).enqueue(new HttpCallBack<Trip>(context) {
            @Override
            public void onSuccess(Trip object) {
                context.startActivity(getStartActionIntent(context,object));
            }
        });
    }

    /**
     * The Trip travels as a Serializable extra under "trip", which onCreate reads back with the
     * same key.
     */
    public static Intent getStartActionIntent(Context context,Trip trip){
        Intent intent = new Intent(context,TripDetailActivity.class);
        intent.putExtra("trip",trip);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTrip = (Trip) getIntent().getSerializableExtra("trip");
        // The requests start before the layout is set, and their callbacks touch mContentPager and
        // mTabsGroup, so initContentViews must have assigned those views before a response
        // arrives.
        loadSchedulesAndLikeList();
        setContentView(R.layout.activity_trip_detail);
        initTitle();
    }

    private void initTitle() {
        // A trip still being made gets the toolbar with the planner avatar and countdown instead
        // of a plain title.
        if (mTrip.getState() == SimpleTrip.STATE.making) {
            initMakingTitle();
        } else {
            initDefaultTitle();
        }
    }

    private void initMakingTitle() {
        setTitle("");
        findViewById(R.id.trip_making_toolbar).setVisibility(View.VISIBLE);
        SimpleDraweeView plannerView = (SimpleDraweeView) findViewById(R.id.trip_planner_pic);
        plannerView.setImageURI(ImageUrlUtils.clipPic(mTrip.getPlanner().getAvatar_url(), ImageUrlUtils.S.S));
        plannerView.setOnClickListener(this);
        // replace swaps out whatever occupies trip_count_down_layout, so running this again does
        // not stack countdown fragments.
        getSupportFragmentManager().beginTransaction().replace(R.id.trip_count_down_layout, CountDownFrag.getInstance(mTrip)).commit();
    }

    private void initDefaultTitle() {
        setTitle(mTrip.getTitle());
    }

    private void loadSchedulesAndLikeList() {
        // Both requests share this one dialog, and it is dismissed only through tryDismissDialog
        // once both have succeeded.
        final LoadingDialog dialog = LoadingDialog.createDialog(this, "Loading...");
        dialog.show();
        API.getSchedules(mTrip.getUuid()).enqueue(new HttpCallBack<List<List<ScheduleDetail>>>() {
            @Override
            public void onSuccess(List<List<ScheduleDetail>> object) {
                mSchedules = object;
                // mSchedules must be assigned before addSchedulesPages runs, because that method
                // reads it for each day fragment.
                addSchedulesPages(object);
                isSchedulesLoaded = true;
                tryDismissDialog(dialog);
                tryFormatLikeList();
            }
        });

        API.getCustomPoi(mTrip.getUuid()).enqueue(new HttpCallBack<List<CustomPOI>>() {
            @Override
            public void onSuccess(List<CustomPOI> object) {
                mLikePOIs = object;
                isLikeListLoadad = true;
                tryDismissDialog(dialog);
                tryFormatLikeList();
            }
        });
    }

    private void tryDismissDialog(LoadingDialog dialog) {
        // Only the later of the two callbacks reaches this point with both flags true; isShowing
        // keeps the dismissal from running on a dialog that is already gone.
        if (isLikeListLoadad && isSchedulesLoaded && dialog.isShowing()) {
            dialog.dismissWithAnimation();
        }
    }

    /**
     * Runs fully only once both lists are in. For each day d, place index p and POI index i, every
     * liked POI whose id equals the scheduled POI's id gets day d+1, place p and index i. Example:
     * the third POI of the second place on day 1 gets day 1, place 1, index 2. A POI scheduled
     * more than once keeps its last match in day order, and one scheduled nowhere keeps its
     * earlier values.
     */
    private void tryFormatLikeList() {
        if (isLikeListLoadad && isSchedulesLoaded) {
            for (int d = 0; d < mSchedules.size(); d++) {
                List<ScheduleDetail> schedules = mSchedules.get(d);
                for (int place = 0; place < schedules.size(); place++) {
                    ScheduleDetail detail = schedules.get(place);
                    for (int i = 0; i < mSchedules.get(d).get(place).getPois().length; i++) {
                        SchedulePOI schedulePOI = detail.getPois()[i];
                        for (CustomPOI poi : mLikePOIs) {
                            if (poi.getId() == schedulePOI.getId()) {
                                poi.setDay(d+1);
                                poi.setDayPlaceIndex(place);
                                poi.setPlacePoiIndex(i);
                            }
                        }
                    }
                }
            }
            // Sorting comes after the stamping, so CustomPOI's natural ordering is applied to the
            // final field values.
            Collections.sort(mLikePOIs);
        }
    }

    @Override
    protected void initViews() {
        // mRootView is assigned before initMap because marker drawables are rendered by
        // temporarily attaching views to it.
        mRootView = (CoordinatorLayout) findViewById(R.id.root);
        mPlannerLayout = findViewById(R.id.trip_planner_layout);
        initMap();
        initContentViews();
        // The planner strip is only for trips that are not being made; a making trip shows its
        // planner in the toolbar from initMakingTitle.
        if (mTrip.getState() != SimpleTrip.STATE.making) {
            initPlannerLayoutView();
        }
    }

    private void initMap() {
        mMapView = (MapView) findViewById(R.id.map);
        mMapView.setDiskCacheEnabled(true);
        // With no schedules, no markers or listener are set and mDefBoundingBox stays null. The
        // bounds are seeded from the first place of the first day, so that day must have at least
        // one place.
        if (!mTrip.getSchedules().isEmpty()) {
            double w = mTrip.getSchedules().get(0).getPlaces()[0].getLng();
            double e = w;
            double s = mTrip.getSchedules().get(0).getPlaces()[0].getLat();
            double n = s;
            for (Schedule schedule : mTrip.getSchedules()) {
                for (Place place : schedule.getPlaces()) {
                    w = Math.min(w, place.getLng());
                    e = Math.max(e, place.getLng());
                    s = Math.min(s, place.getLat());
                    n = Math.max(n, place.getLat());
                    PlaceMarker marker = new PlaceMarker(null, null, place);
                    marker.setDefMarker(createDefMarkerDrawable(place.getName()));
                    marker.setCurMarker(createCurMarkerDrawable(place.getName()));
                    marker.setMarker(marker.getCurDrawable());
                    // contains relies on PlaceMarker equality, so a place repeated on several days
                    // gets a single marker.
                    if (!mMarkers.contains(marker))
                        mMarkers.add(marker);
                }
            }
            // Padding is uneven. North gets a third of the latitude span, east a sixth of the
            // longitude span, west a third and south none, plus 0.1 degree on every side. Example:
            // longitudes 10 to 13 and latitudes 50 to 53 give both offsets as 1 and a box of N
            // 54.1, E 13.6, S 49.9, W 8.9.
            double offsetX = (e - w) / 3;
            double offsetY = (n - s) / 3;
            mDefBoundingBox = new BoundingBox(n + offsetY + 0.1, e + offsetX / 2 + 0.1, s - 0.1, w - offsetX - 0.1);
            mMapView.zoomToBoundingBox(mDefBoundingBox, true);
            mMapView.addMarkers(mMarkers);
            mMapView.setMapViewListener(new MapViewListener() {
                @Override
                public void onShowMarker(MapView mapView, Marker marker) {
                }

                @Override
                public void onHideMarker(MapView mapView, Marker marker) {

                }

                @Override
                public void onTapMarker(MapView mapView, Marker marker) {
                    if (marker instanceof PlaceMarker) {
                        PlaceMarker mk = (PlaceMarker) marker;
                        POIDetailActivity.startAction(TripDetailActivity.this, mk.getPlace());
                    }
                }

                @Override
                public void onLongPressMarker(MapView mapView, Marker marker) {

                }

                @Override
                public void onTapMap(MapView mapView, ILatLng iLatLng) {

                }

                @Override
                public void onLongPressMap(MapView mapView, ILatLng iLatLng) {

                }
            });
        }
    }

    private Drawable createCurMarkerDrawable(String text) {
        return createMarkerDrawable(text, true);
    }

    private Drawable createDefMarkerDrawable(String text) {
        return createMarkerDrawable(text, false);
    }

    /**
     * Renders a marker label to a bitmap. The inflated view is briefly attached to mRootView,
     * measured with UNSPECIFIED specs so it takes its natural size, laid out at the origin,
     * captured from its drawing cache and then detached. Both name and name_hide receive the same
     * text.
     */
    private Drawable createMarkerDrawable(String text, boolean isSelected) {
        View overlay = View.inflate(this, isSelected ? R.layout.item_cur_marker : R.layout.item_def_marker, null);
        TextView textView = (TextView) overlay.findViewById(R.id.name);
        TextView textViewHide = (TextView) overlay.findViewById(R.id.name_hide);
        textView.setText(text);
        textViewHide.setText(text);
        mRootView.addView(overlay);
        overlay.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        overlay.layout(0, 0, overlay.getMeasuredWidth(), overlay.getMeasuredHeight());
        overlay.buildDrawingCache();
        Bitmap bitmap = overlay.getDrawingCache();
        mRootView.removeView(overlay);
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * day is 1-based and reads mTrip.getSchedules() at day - 1. That day must have at least one
     * place, since its first place seeds the bounds.
     */
    private void tranToDayMap(int day) {
        List<Place> places = Arrays.asList(mTrip.getSchedules().get(day - 1).getPlaces());
        // Markers are removed, restyled and then re-added in the order given by PlaceMarker's
        // compareTo.
        mMapView.removeMarkers(mMarkers);
        for (Marker marker : mMarkers) {
            PlaceMarker placeMarker = (PlaceMarker) marker;
            if (places.contains(placeMarker.getPlace()))
                placeMarker.selected();
            else
                placeMarker.unSelected();
        }
        Collections.sort(mMarkers, new Comparator<Marker>() {
            @Override
            public int compare(Marker lhs, Marker rhs) {
                return ((PlaceMarker) lhs).compareTo((PlaceMarker) rhs);
            }
        });
        mMapView.addMarkers(mMarkers);
        double w = places.get(0).getLng();
        double e = w;
        double s = places.get(0).getLat();
        double n = s;
        for (Place place : places) {
            w = Math.min(w, place.getLng());
            e = Math.max(e, place.getLng());
            s = Math.min(s, place.getLat());
            n = Math.max(n, place.getLat());
        }
        double offsetX = (e - w) / 3;
        double offsetY = (n - s) / 3;
        // Same padding as the whole-trip box, except the south edge also drops by half the
        // latitude offset. Example: a day spanning latitudes 50 to 53 gives offsetY 1 and a south
        // edge of 49.4.
        BoundingBox box = new BoundingBox(n + offsetY + 0.1, e + offsetX / 2 + 0.1, s - offsetY / 2 - 0.1, w - offsetX - 0.1);
        mMapView.zoomToBoundingBox(box, true, true);
    }

    /**
     * Unlike tranToDayMap, this neither removes nor re-sorts markers; it marks every marker
     * selected and returns to mDefBoundingBox.
     */
    private void tranToOverViewMap() {
        for (Marker marker : mMarkers) {
            PlaceMarker placeMarker = (PlaceMarker) marker;
            placeMarker.selected();
        }
        mMapView.zoomToBoundingBox(mDefBoundingBox, true, true);
    }

    private void initContentViews() {
        mTabsScrollView = (HorizontalScrollView) findViewById(R.id.trip_radio_scroll_view);
        mTabsGroup = (RadioGroup) findViewById(R.id.trip_radio_group);
        mIsTODOView = findViewById(R.id.trip_is_todo_type_msg);
        mContentPager = (ViewPager) findViewById(R.id.trip_viewpager);
        if (mTrip.getState() == SimpleTrip.STATE.making) {
            mIsTODOView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds page 0 as the overview and page i as day i, pairing the trip's i-th Schedule with the
     * i-th list of details. The trip must therefore have at least as many schedules as the
     * response has days.
     */
    private void addSchedulesPages(List<List<ScheduleDetail>> pages) {
        int tabsCount = pages.size();
        mPages = new ArrayList<>();
        mPages.add(TripOverViewFrag.getInstance(mTrip));
        for (int i = 0; i < tabsCount; i++) {
            mPages.add(TripDayFrag.getInstance(mTrip.getSchedules().get(i), mSchedules.get(i), (i + 1)));
        }
        mPagerAdapter = new SimpleFragPageAdapter(getSupportFragmentManager(), mPages);
        mContentPager.setAdapter(mPagerAdapter);
        // Buttons are inserted at index 1 from the last day down, which leaves them in day order
        // after the group's first child. Example with 3 days: D3 gives [first, D3], D2 gives
        // [first, D2, D3] and D1 gives [first, D1, D2, D3], so each child index equals its page
        // index.
        for (int i = tabsCount; i >= 1; i--) {
            RadioButton btn = getRadioButton(i);
            mTabsGroup.addView(btn, 1);
        }
    }

    @NonNull
    private RadioButton getRadioButton(int day) {
        RadioButton btn = (RadioButton) View.inflate(this, R.layout.item_travel_radiobutton, null);
        // A generated id lets RadioGroup track the checked button and lets the listeners match it
        // by id.
        btn.setId(GenerateIdUtils.generateViewId());
        btn.setText("D" + day);
        return btn;
    }

    private void initPlannerLayoutView() {
        mPlannerLayout.setVisibility(View.VISIBLE);
        SimpleDraweeView plannerView = (SimpleDraweeView) findViewById(R.id.trip_planner_planner_pic);
        plannerView.setOnClickListener(this);
        plannerView.setImageURI(ImageUrlUtils.clipPic(mTrip.getPlanner().getAvatar_url(), ImageUrlUtils.S.S));
        TextView plannerNameView = (TextView) findViewById(R.id.trip_planner_planner_name);
        plannerNameView.setText(mTrip.getPlanner().getName());
        // The avatar and the prepare button both route through onClick.
        findViewById(R.id.trip_planner_prepare_btn).setOnClickListener(this);
    }

    @Override
    protected void initEvents() {
        mTabsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the checked button's child index, which doubles as the page index. The
                // pager, map and tab scroll move only when the pager is not already on that page.
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i).getId() == checkedId) {
                        if (mContentPager.getCurrentItem() != i) {
                            mContentPager.setCurrentItem(i);
                            if (i > 0) tranToDayMap(i);
                            else tranToOverViewMap();
                            animateToTab(i);
                        }
                        break;
                    }
                }
            }
        });
        mContentPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A page index with no matching tab sends the pager back to the overview.
                if (mTabsGroup.getChildCount() <= position) {
                    mContentPager.setCurrentItem(0);
                } else {
                    // Checking the tab keeps the tab row in step with swipes and fires the group
                    // listener above.
                    mTabsGroup.check(mTabsGroup.getChildAt(position).getId());
                    if (mContentPager.getCurrentItem() != position) {
                        mContentPager.setCurrentItem(position);
                        if (position > 0) tranToDayMap(position);
                        else tranToOverViewMap();
                        animateToTab(position);
                    }
                }
            }
        });
        // Runs checkTabs once, just before the first draw, and then removes itself; returning
        // false cancels that draw pass.
        mRootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                checkTabs();
                mRootView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    private void checkTabs() {
        int i;
        // A making trip opens on the last child of the tab group and any other trip on the first,
        // using whatever children exist at that moment. performClick checks the button, which runs
        // the group listener.
        if (mTrip.getState() == SimpleTrip.STATE.making) {
            i = mTabsGroup.getChildCount() - 1;
        } else {
            i = 0;
        }
        mTabsGroup.getChildAt(i).performClick();
        animateToTab(i);
    }

    private void animateToTab(final int position) {
        ValueAnimator animator = new ValueAnimator();
        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.setDuration(300);
        // The target centres the tab: its x position minus half the screen width, plus half a tab
        // width and the default padding. Example: tab x 800, screen width 1080, tab width 120 and
        // padding 16 give 800 - 540 + 76 = 336.
        int offsetX = (int) (getResources().getDimension(R.dimen.travel_tabs_width) / 2 + getResources().getDimension(R.dimen.def_padding));
        int targetScrollX = (int) (mTabsGroup.getChildAt(position).getX() - Configs.SCREEN_WIDTH / 2 + offsetX);
        animator.setIntValues(mTabsScrollView.getScrollX(), targetScrollX);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTabsScrollView.scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trip_planner_pic:
            case R.id.trip_planner_planner_pic:
                PlannerDetailActivity.startAction(this, mTrip.getPlanner());
                break;
            case R.id.trip_planner_prepare_btn:
                PrepareTripActivity.startAction(this, mTrip);
                break;
        }
    }

    /**
     * day indexes the group's children directly, so 0 is the overview tab and n is day n. Checking
     * it runs the group listener, which moves the pager and the map.
     */
    public void jumpToPage(int day) {
        mTabsGroup.check(mTabsGroup.getChildAt(day).getId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_trip_detail, menu);
        menu.findItem(R.id.menu_likelist).setVisible(mTrip.getState() != SimpleTrip.STATE.making);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSelected = true;
        switch (item.getItemId()) {
            case R.id.menu_likelist:
                // mLikePOIs is the like-list response, already stamped and sorted by
                // tryFormatLikeList once both loads finished.
                LikeListDialog dialog = new LikeListDialog(this, mLikePOIs);
                dialog.setItemClickListener(new LikeListDialog.OnItemClickListener() {
                    @Override
                    public void onClick(CustomPOI poi) {
                        // A day of 0 is treated as day 1 before jumping.
                        jumToPOIDetail(poi.getDay() == 0 ? 1 : poi.getDay(), poi.getDayPlaceIndex(), poi.getPlacePoiIndex());
                    }
                });
                dialog.show();
                break;
            default:
                isSelected = super.onOptionsItemSelected(item);
                break;
        }
        return isSelected;
    }

    /**
     * Checks the day's tab and scrolls that day's fragment to the place; the fragment is at mPages
     * index day because index 0 is the overview. After 300 ms it opens the schedule detail for
     * mSchedules[day - 1][place] with the POI position.
     */
    private void jumToPOIDetail(final int day, final int place, final int position) {
        jumpToPage(day);
        ((TripDayFrag) mPages.get(day)).scrollToPosition(place);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScheduleDetailActivity.startAction(TripDetailActivity.this,mSchedules.get(day-1).get(place),day,position);
            }
        },300);
    }
}
