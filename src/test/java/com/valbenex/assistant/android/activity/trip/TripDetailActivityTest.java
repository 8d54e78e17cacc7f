/*
 * Drives the trip detail screen against the test server, both while the server's planner is still
 * making the trip and after it is done. The detail puts an overview tab before one tab per day,
 * puts the places on a map as markers, and opens place, schedule and gallery screens from a day's
 * rows. The helpers open the detail from a trip card and wait for its day tabs. Some waits use
 * real sleeps because the planner's progress depends on wall time on the server and not on the
 * Robolectric clock. One test covers the older TravelActivity screen across a recreate.
 */
package com.valbenex.assistant.android.activity.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.views.MapView;
import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.activity.GalleryActivity;
import com.valbenex.assistant.android.activity.MainActivity;
import com.valbenex.assistant.android.adapter.SimpleFragPageAdapter;
import com.valbenex.assistant.android.bean.Place;
import com.valbenex.assistant.android.bean.Trip;
import com.valbenex.assistant.android.dialog.CountDownDialog;
import com.valbenex.assistant.android.dialog.LikeListDialog;
import com.valbenex.assistant.android.frag.CountDownFrag;
import com.valbenex.assistant.android.frag.TripDayFrag;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.ui.TravelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TripDetailActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    /** My trips, the card, "open trip": the detail opens once the trip arrives. */
    private static TripDetailActivity openDetail(MainActivity main) {
        Activity card = UserSteps.openCard(main);
        card.findViewById(R.id.scheme_open_trip).performClick();
        // Opening from the card fetches the trip first, so the started detail is awaited for up to
        // 5000 ms instead of read at once.
        return loaded((TripDetailActivity) AppTestSupport.startIntent(AppTestSupport.nextStarted(card, 5000)));
    }

    /** The detail once its schedules and liked places have loaded. */
    private static TripDetailActivity loaded(TripDetailActivity detail) {
        RadioGroup tabs = (RadioGroup) detail.findViewById(R.id.trip_radio_group);
        // The group holds only the overview tab until the schedules arrive, so this waits for a
        // day tab, then gives the liked places 500 ms more.
        assertTrue(AppTestSupport.waitUntil(() -> tabs.getChildCount() > 1, 5000));
        AppTestSupport.advance(500);
        return detail;
    }

    /**
     * Markers are summed over every itemized overlay on the map, so places spread over several
     * overlays all count, and an empty map gives 0.
     */
    private static int markers(TripDetailActivity detail) {
        int n = 0;
        for (ItemizedIconOverlay overlay : ((MapView) detail.findViewById(R.id.map)).getItemizedOverlays()) {
            n += overlay.size();
        }
        return n;
    }

    @Test
    public void tripDetail_whileMaking_mapTabsCountdownAndADaysDetailWithItsGallery() throws Exception {
        // five places over five days, made for five seconds from now: the trip as the server
        // answered it (a card's "open trip" fetches the same) opens the detail at once
        Trip trip = UserSteps.makeTrip();
        TripDetailActivity detail = loaded((TripDetailActivity) AppTestSupport.startIntent(
                TripDetailActivity.getStartActionIntent(RuntimeEnvironment.getApplication(), trip)));

        RadioGroup tabs = (RadioGroup) detail.findViewById(R.id.trip_radio_group);
        // The overview tab comes first and then one tab per day, so tab index i is day i, and
        // index 1 reads D1.
        assertEquals(1 + 5, tabs.getChildCount());
        assertEquals("D1", ((TextView) tabs.getChildAt(1)).getText().toString());
        // There is one marker for each of the five places.
        assertEquals(5, markers(detail));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.trip_making_toolbar).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.trip_is_todo_type_msg).getVisibility());
        Toolbar toolbar = (Toolbar) detail.findViewById(R.id.toolbar);
        // The liked-place list menu stays hidden while the trip is still being made.
        assertFalse(toolbar.getMenu().findItem(R.id.menu_likelist).isVisible());

        CountDownFrag countDown = (CountDownFrag) detail.getSupportFragmentManager().findFragmentById(R.id.trip_count_down_layout);
        countDown.getView().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CountDownDialog);
        // The dialog names the day being made, padded by one space on each side. Which of D1 to D5
        // it shows depends on how far the making has got.
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_doing_day)).getText().toString().matches(" D[1-5] "));
        dialog.findViewById(R.id.dialog_got_btn).performClick();

        // Page 0 is the overview, so tab 2 and pager page 2 are both day 2.
        tabs.getChildAt(2).performClick();   // D2
        AppTestSupport.advance(500);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.trip_viewpager);
        assertEquals(2, pager.getCurrentItem());
        TripDayFrag day2 = (TripDayFrag) ((SimpleFragPageAdapter) pager.getAdapter()).getItem(2);
        RecyclerView places = (RecyclerView) day2.getView();
        assertEquals("Shibuya Crossing", ((TextView) places.getChildAt(0).findViewById(R.id.item_place_title)).getText().toString());
        // The info area opens the place detail from the schedule's own place, and it must show the
        // same two images as the liked-list path does.
        places.getChildAt(0).findViewById(R.id.item_place_info).performClick();
        POIDetailActivity place = (POIDetailActivity) AppTestSupport.startNext(detail);   // from the schedule's own place
        assertEquals("Shibuya Crossing", ((TextView) place.findViewById(R.id.poi_detail_title)).getText().toString());
        assertEquals(2, ((ViewPager) place.findViewById(R.id.viewpager)).getAdapter().getCount());

        places.getChildAt(0).findViewById(R.id.item_place_detail_btn).performClick();
        ScheduleDetailActivity schedule = (ScheduleDetailActivity) AppTestSupport.startNext(detail);
        // The day extra is one-based, so it is 2, matching the tab that was clicked.
        assertEquals(2, schedule.getIntent().getIntExtra("day", 0));

        RecyclerView pois = (RecyclerView) schedule.findViewById(R.id.detail_recyclerview);
        pois.getChildAt(0).findViewById(R.id.item_poi_pic_1).performClick();
        GalleryActivity gallery = (GalleryActivity) AppTestSupport.startNext(schedule);
        // pic_1 is the second picture: the gallery opens at index 1 of 2, which shows as "2/2".
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.view_pager_text)).getText().toString());
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void overviewWhileMaking_aRowReboundToAnEarlierDayShowsNoState() throws Exception {
        String uuid = UserSteps.makeTrip().getUuid();
        // This is a real sleep because the making runs on the server by wall time, and advancing
        // the Robolectric clock would not move it.
        Thread.sleep(1200);   // the server's planner is past day 1 of 5
        Trip trip = BaseActivity.API.getTrip(uuid, false).execute().body();
        // The trip is fetched again so that next_push_day reflects the server's progress after the
        // sleep.
        int day = trip.getNext_push_day();
        assertTrue(day >= 2);
        TripDetailActivity detail = loaded((TripDetailActivity) AppTestSupport.startIntent(
                TripDetailActivity.getStartActionIntent(RuntimeEnvironment.getApplication(), trip)));
        ViewPager pager = (ViewPager) detail.findViewById(R.id.trip_viewpager);
        RecyclerView overview = (RecyclerView) ((SimpleFragPageAdapter) pager.getAdapter()).getItem(0).getView();
        // Days are one-based and row 0 is day 1, so the row for the day being made is at position
        // day - 1.
        RecyclerView.ViewHolder making = overview.findViewHolderForAdapterPosition(day - 1);
        TextView state = (TextView) making.itemView.findViewById(R.id.item_place_state);
        assertEquals(detail.getString(R.string.trip_state_making), state.getText().toString());
        // The making row is rebound to day 1, which is already pushed. Binding must clear the
        // state text and background rather than keep the values from the making row.
        overview.getAdapter().bindViewHolder(making, 0);   // recycled for day 1, as a scroll does
        assertEquals("", state.getText().toString());
        assertNull(state.getBackground());
    }

    @Test
    public void olderTripScreen_aFirstDayWithNoPlaces_thenRecreated() throws Exception {
        Trip trip = UserSteps.makeTrip();
        trip.getSchedules().get(0).setPlaces(new Place[0]);   // a free first day
        ActivityController<TravelActivity> controller = Robolectric.buildActivity(TravelActivity.class,
                TravelActivity.getStartActionIntent(RuntimeEnvironment.getApplication(), trip)).setup();
        AppTestSupport.settle();
        // There is one row per day, so five, with the empty first day included.
        assertEquals(5, ((ViewGroup) controller.get().findViewById(R.id.overview_trip_list)).getChildCount());
        // recreate destroys and rebuilds the activity, and the overview must be rebuilt with the
        // same five rows despite the empty day.
        controller.recreate();
        AppTestSupport.settle();
        assertEquals(5, ((ViewGroup) controller.get().findViewById(R.id.overview_trip_list)).getChildCount());
    }

    @Test
    public void tripDetail_onceMade_plannerBarAndTheLikeListJumpToTheDay() throws Exception {
        UserSteps.makeTrip();
        // 5200 ms covers the five seconds the server takes to make the trip, plus a margin.
        Thread.sleep(5200);   // the server's planner finishes
        TripDetailActivity detail = openDetail(UserSteps.main());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.trip_planner_layout).getVisibility());
        assertEquals("Aiko Tanaka", ((TextView) detail.findViewById(R.id.trip_planner_planner_name)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.trip_making_toolbar).getVisibility());

        Toolbar toolbar = (Toolbar) detail.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_likelist).isVisible());
        shadowOf(detail).clickMenuItem(R.id.menu_likelist);
        Dialog likes = ShadowDialog.getLatestDialog();
        assertTrue(likes instanceof LikeListDialog);
        ListView rows = (ListView) likes.findViewById(R.id.listview);
        // There are five liked places, one on each day of this trip.
        assertEquals(5, rows.getAdapter().getCount());
        // Row 2 is on day 3, so the pager moves to page 3, after the overview, and a schedule
        // detail for day 3 is started.
        rows.performItemClick(rows.getChildAt(2), 2, 2);   // Fushimi Inari, day 3
        AppTestSupport.advance(400);
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.trip_viewpager)).getCurrentItem());
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ScheduleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("day", 0));
    }
}
