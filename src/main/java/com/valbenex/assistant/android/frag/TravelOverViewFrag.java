/*
 * Shows a trip overview: a map with a marker for each place in every day's schedule, above a list
 * with one row per day. initViews reads the Trip from the arguments. initMap then places the
 * markers and zooms to their bounds, and createTripDay builds each day row. createDrawable makes
 * each marker image by briefly adding a layout to the day list, so mTrafficLayout must be found
 * before initMap runs. Tapping a marker opens that place's detail screen, and tapping an eligible
 * day row posts a SkipTripEvent with the day number.
 */
package com.valbenex.assistant.android.frag;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.MapViewListener;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.Place;
import com.valbenex.assistant.android.bean.PlaceMarker;
import com.valbenex.assistant.android.bean.Schedule;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.bean.Trip;
import com.valbenex.assistant.android.bean.event.SkipTripEvent;
import com.valbenex.assistant.android.framework.BaseFrag;
import com.valbenex.assistant.android.activity.trip.POIDetailActivity;
import com.valbenex.assistant.android.view.CustomNestedScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TravelOverViewFrag extends BaseFrag {

    private MapView mMapView;
    private Trip mTrip;
    private ViewGroup mTrafficLayout;

    /**
     * The trip travels as a Serializable argument, and initViews reads it back under the same key.
     */
    public static TravelOverViewFrag getInstance(Trip trip) {
        TravelOverViewFrag travelOverViewFrag = new TravelOverViewFrag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("trip", trip);
        travelOverViewFrag.setArguments(bundle);
        return travelOverViewFrag;
    }

    @Override public int createViewById() {
        return R.layout.frag_overview;
    }

    @Override protected void initViews() {
        mMapView = find(R.id.overview_map);
        // The trip and its schedules list must be non-null, because getSchedules is iterated
        // without a check both here and in initMap.
        mTrip = (Trip) getArguments().getSerializable("trip");
        mTrafficLayout = find(R.id.overview_trip_list);
        initMap();
        for (Schedule schedule : mTrip.getSchedules()) {
            mTrafficLayout.addView(createTripDay(schedule));
        }
    }

    private void initMap() {
        mMapView.setDiskCacheEnabled(true);
        List<Marker> list = new ArrayList<>();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // With no schedules, the map gets no markers, bounds or listener. A day with no places, or
        // a null places array, adds no marker.
        if (mTrip.getSchedules().isEmpty())
            return;
            // Seed all four bounds past the map's edges, so the first place sets them and min and
            // max do not start from zero.
            double w = 180, e = -180;
            double s = 90, n = -90;
            // Each place widens the bounds and adds a marker; e.g. places at lat 35.0 and 35.7,
            // lng 139.5 and 139.9 give s=35.0, n=35.7, w=139.5, e=139.9.
            for (Schedule schedule : mTrip.getSchedules()) {
                if (schedule.getPlaces() == null)
                    continue;
                for (Place place : schedule.getPlaces()) {
                    w = Math.min(w, place.getLng());
                    e = Math.max(e, place.getLng());
                    s = Math.min(s, place.getLat());
                    n = Math.max(n, place.getLat());
                    PlaceMarker marker = new PlaceMarker(null, null, place);
                    marker.setRelatedObject(place);
                    marker.setMarker(createDrawable(place.getName()));
                    // contains relies on PlaceMarker's equals, so that class decides what counts
                    // as a repeat; only the first of equal markers is kept.
                    if(!list.contains(marker)){
                        list.add(marker);
                    }
                }
            }
        // BoundingBox takes north, east, south and west, each padded by 0.1 degrees, so the
        // example becomes 35.8, 140.0, 34.9, 139.4 and no marker sits on the edge.
        BoundingBox box = new BoundingBox(n +0.1,e+0.1,s-0.1,w-0.1);
        mMapView.zoomToBoundingBox(box,true);
        mMapView.addMarkers(list);
        mMapView.setMapViewListener(new MapViewListener() {
            @Override public void onShowMarker(MapView mapView, Marker marker) {

            }

            @Override public void onHideMarker(MapView mapView, Marker marker) {

            }

            // Only a PlaceMarker opens the detail screen, using the Place stored as its related
            // object in initMap; other markers are ignored.
            @Override public void onTapMarker(MapView mapView, Marker marker) {
                if(marker instanceof PlaceMarker){
                    PlaceMarker mk = (PlaceMarker) marker;
                    POIDetailActivity.startAction(getActivity(), (Place) mk.getRelatedObject());
                }
            }

            @Override public void onLongPressMarker(MapView mapView, Marker marker) {

            }

            @Override public void onTapMap(MapView mapView, ILatLng iLatLng) {

            }

            @Override public void onLongPressMap(MapView mapView, ILatLng iLatLng) {

            }
        });
    }

    /**
     * Renders the map_marker layout, with the name in both text views, into a bitmap. The layout
     * stays attached to mTrafficLayout only long enough to be measured, laid out and captured.
     */
    private Drawable createDrawable(String str) {
        View layout = View.inflate(getActivity(), R.layout.map_marker, null);
        TextView name = (TextView) layout.findViewById(R.id.name);
        TextView name_hide = (TextView) layout.findViewById(R.id.name_hide);
        name.setText(str);
        name_hide.setText(str);
        mTrafficLayout.addView(layout);
        // UNSPECIFIED lets the marker take its natural size instead of the parent's width.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, layout.getMeasuredWidth(),
                layout.getMeasuredHeight());
        layout.buildDrawingCache();
        Bitmap bitmap = layout.getDrawingCache();
        mTrafficLayout.removeView(layout);
        return new BitmapDrawable(getActivity().getResources(), bitmap);
    }

    private View createTripDay(final Schedule schedule) {
        View view = View.inflate(getActivity(), R.layout.item_day_place, null);
        View scrollView = view.findViewById(R.id.item_place_scrollview);
        TextView date = (TextView) view.findViewById(R.id.item_place_date);
        ViewGroup layout = (ViewGroup) view.findViewById(R.id.item_place_layout);
        TextView day_place = (TextView) view.findViewById(R.id.item_place_day_place);
        TextView stateView = (TextView) view.findViewById(R.id.item_place_state);
        // With no arrival date the row shows a day-number label from this_day_model; otherwise it
        // shows the schedule's date and weekday, separated by a space.
        if (TextUtils.isEmpty(mTrip.getArrive_date())) {
            date.setText(getString(R.string.this_day_model, schedule.getDay()));
        } else {
            date.setText(schedule.getDate() + " " + schedule.getWday());
        }
        // The header is the day label plus the day number, and the first place's name is appended
        // to it below.
        day_place.setText(getText(R.string.day).toString() + schedule.getDay());

        // State labels appear only while the trip is being made. With next_push_day 3, day 3 gets
        // the highlighted making tag, days 4 and on get the waiting text, and days 1 and 2 stay
        // unlabeled.
        if(mTrip.getState()== SimpleTrip.STATE.making){
            if(schedule.getDay()==mTrip.getNext_push_day()){
                stateView.setText(getString(R.string.trip_state_making));
                stateView.setBackgroundResource(R.drawable.bg_trip_state);
                stateView.setTextColor(Color.WHITE);
            }else{
                if(schedule.getDay()>mTrip.getNext_push_day()){
                    stateView.setText(getString(R.string.trip_state_waiting));
                }
            }
        }

        // Place 0 goes into the header, and each later place gets its own row with an icon for how
        // it is reached.
        if (schedule.getPlaces() != null) {
            for (int i = 0; i < schedule.getPlaces().length; i++) {
                if (i == 0) {
                    day_place.append(" " + schedule.getPlaces()[i].getName());
                } else {
                    View placeView = View.inflate(getActivity(), R.layout.item_traffic_place, null);
                    // The taxi icon is the fallback for a null or unlisted transit; rent and
                    // chartered cars map to it too, while by_public and by_inter_bus share the bus
                    // icon.
                    int trafficRes = R.drawable.ic_taix;
                    Place.TRANSIT transit = schedule.getPlaces()[i].getTransit();
                    if(transit!=null)
                        switch (transit) {
                        case by_ship:trafficRes=R.drawable.ic_ship;break;
                        case by_train:trafficRes=R.drawable.ic_train;break;
                        case by_plane:trafficRes=R.drawable.ic_plane;break;
                        case by_public:trafficRes=R.drawable.ic_bus;break;
                        case by_rent_car:trafficRes=R.drawable.ic_taix;break;
                        case by_chartered_car:trafficRes=R.drawable.ic_taix;break;
                        case by_inter_bus:trafficRes=R.drawable.ic_bus;break;
                        default:break;
                        }

                    ImageView traffic = (ImageView) placeView.findViewById(R.id.item_place_traffic);
                    traffic.setImageResource(trafficRes);
                    TextView name = (TextView) placeView.findViewById(R.id.item_place_name);
                    name.setText(schedule.getPlaces()[i].getName());
                    layout.addView(placeView);
                }
            }
        }
        // Taps are enabled for every day unless the trip is being made; then only days before
        // next_push_day respond, so with next_push_day 3, days 1 and 2 do.
        if(mTrip.getState()!= SimpleTrip.STATE.making||mTrip.getNext_push_day()>schedule.getDay()) {
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                float x, y;
                @Override public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            x = event.getX();
                            y = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            // It counts as a tap only if the finger lifts at exactly the down
                            // coordinates; any movement counts as a scroll.
                            if (event.getX() == x && event.getY() == y) {
                                EventBus.getDefault().post(new SkipTripEvent(schedule.getDay()));
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the touch to the scroll view, so scrolling still
                    // works.
                    return false;
                }
            });
        }

        return view;
    }

    /**
     * The root of frag_overview must be a CustomNestedScrollView, or this cast throws; it is
     * handed the map's id.
     */
    @Override protected void initEvents() {
        ((CustomNestedScrollView) mRootView).setChildId(R.id.overview_map);
    }
}
