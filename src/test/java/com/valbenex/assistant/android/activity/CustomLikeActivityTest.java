/*
 * Exercises the swipe screen for making a custom trip. swipeIntent fetches the first place for a
 * France, 5-day filter and builds the Intent the wizard would build. openSwipe builds the activity
 * from it and keeps the controller in sSwipe for a later recreate. like, drag and ignore each
 * remove the top card in their own way, and then nextCard waits until the shown name changes or
 * the SingleBtnDialog appears. The tests cover the like counter, the five-like rule, creating the
 * trip and flipping to SchemeFrag, recreation mid-swipe and after the trips are cleared, and the
 * dialogs shown when places run out.
 */
package com.valbenex.assistant.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.activity.trip.LikePOIListActivity;
import com.valbenex.assistant.android.bean.CustomPOI;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.bean.TripFilterParams;
import com.valbenex.assistant.android.dialog.SingleBtnDialog;
import com.valbenex.assistant.android.frag.SchemeFrag;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.view.ViewDragLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomLikeActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    /**
     * Static so that a test can recreate the last screen it opened. Each openSwipe call overwrites
     * it, so after a second openSwipe only the newest controller is held.
     */
    private static ActivityController<CustomLikeActivity> sSwipe;

    /** What the wizard's submit does (CustomPrepareFrag.customTrip): France, 5 days, then the swipe screen. */
    private static CustomLikeActivity openSwipe() throws Exception {
        sSwipe = Robolectric.buildActivity(CustomLikeActivity.class, swipeIntent()).setup();
        // Idling lets the card from the "poi" extra show before the first card() read.
        AppTestSupport.idle();
        return sSwipe.get();
    }

    private static Intent swipeIntent() throws Exception {
        UserSteps.startMain();   // the main screen loads the chances left
        // Filter: country id "5", 5 days, 2 users, medium price. firstRequestParams turns these
        // fields into the query for the first place, and the same params object goes in as the
        // "filter" extra.
        TripFilterParams params = new TripFilterParams();
        params.setCountry_ids("5");
        params.setDays(5);
        params.setUser_num("2");
        params.setPrice("medium");
        CustomPOI first = (CustomPOI) BaseActivity.API.filterPoi(params.firstRequestParams()).execute().body();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomLikeActivity.class);
        intent.putExtra("poi", first);
        intent.putExtra("filter", params);
        return intent;
    }

    private static String card(Activity like) {
        TextView name = (TextView) like.findViewById(R.id.item_like_msg);
        // Returns an empty string when no card view is present, so nextCard can tell "no card yet"
        // from a name.
        return name == null ? "" : name.getText().toString();
    }

    /** Waits for the next card, or for the dialog when none comes. */
    private static void nextCard(Activity like, String before) {
        // Ends when a different, non-empty name shows or when the latest dialog is a
        // SingleBtnDialog. The boolean result is ignored, so a timeout falls through to the
        // caller's own asserts. The 600 ms advance then runs any delayed work on the new card.
        AppTestSupport.waitUntil(() -> !card(like).isEmpty() && !before.equals(card(like)) || ShadowDialog.getLatestDialog() instanceof SingleBtnDialog, 5000);
        AppTestSupport.advance(600);
    }

    private static void like(Activity like) {
        // Read before the click, so that nextCard waits for a different name.
        String before = card(like);
        like.findViewById(R.id.like_like_btn).performClick();
        AppTestSupport.advance(1100);   // the card flies to the like button
        nextCard(like, before);
    }

    @Test
    public void swipe_likeFiveAndCreate_theTripJoinsMyTripsAndTheCardFlips() throws Exception {
        CustomLikeActivity like = openSwipe();
        assertEquals("Eiffel Tower", card(like));
        like(like);
        assertEquals("Louvre Museum", card(like));
        // Only likes count: one so far.
        assertEquals("1", ((TextView) like.findViewById(R.id.like_like_count)).getText().toString());

        drag(like);   // flung away once: the next card is the following place
        assertEquals("Montmartre", card(like));

        // Four more likes make five. The dragged card added nothing to the counter.
        for (int i = 0; i < 4; i++) {
            like(like);
        }
        assertEquals("5", ((TextView) like.findViewById(R.id.like_like_count)).getText().toString());
        like.findViewById(R.id.like_custom).performClick();
        // The trip is made when it reaches App's trip list. The 1000 ms advance lets the screen
        // then swap its content.
        assertTrue(AppTestSupport.waitUntil(() -> !App.sInstance.isEmptyTrips(), 5000));
        AppTestSupport.advance(1000);
        SimpleTrip trip = App.sInstance.mTrips.get(0);
        // Making the trip used the chance the main screen loaded in swipeIntent, leaving 0.
        assertEquals(0, App.sInstance.getTripAvailableCount());
        // The screen stays open, and its content becomes the trip's SchemeFrag, titled from the
        // country and the day count.
        assertTrue(like.getFragmentManager().findFragmentById(R.id.custom_content) instanceof SchemeFrag);
        assertEquals("France in 5 days", ((TextView) like.findViewById(R.id.trip_title)).getText().toString());

        List<CustomPOI> liked = BaseActivity.API.getCustomPoi(trip.getUuid()).execute().body();
        assertEquals(5, liked.size());
        for (CustomPOI poi : liked) {
            assertTrue(poi.getName(), poi.getId() != 502);   // the ignored one is not in the trip
        }

        // recreated (rotated) after the flip, the liked menu opens the trip's liked list
        CustomLikeActivity restored = sSwipe.recreate().get();
        // The restored screen must still know the made trip, because its uuid is the extra the
        // liked list receives.
        restored.findViewById(R.id.like_liked_menu).performClick();
        assertEquals(trip.getUuid(), shadowOf(restored).getNextStartedActivity().getStringExtra("uuid"));
    }

    /** The card dragged away: the layout's ignore(), which its computeScroll runs on a drawn frame. */
    private static void ignore(Activity like) {
        String before = card(like);
        ((ViewDragLayout) like.findViewById(R.id.like_card_stack)).ignore();
        // Advances the clock so that the card's removal can finish before waiting for the next
        // one.
        AppTestSupport.advance(400);
        nextCard(like, before);
    }

    /** The card dragged past the side by the finger. */
    private static void drag(Activity like) {
        String before = card(like);
        ViewGroup stack = (ViewGroup) like.findViewById(R.id.like_card_stack);
        // The touch starts in the middle of the top card and moves right in 40 px steps to 400 px
        // over 450 ms, which carries the card past the side.
        int x = stack.getWidth() / 2, y = stack.getChildAt(0).getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int dx = 40; dx <= 400; dx += 40) {
            stack.dispatchTouchEvent(MotionEvent.obtain(t, t + dx, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        }
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, x + 400, y, 0));
        for (int frame = 0; frame < 3; frame++) {
            stack.computeScroll();   // what each drawn frame runs; Robolectric draws none
        }
        AppTestSupport.advance(400);
        nextCard(like, before);
    }

    @Test
    public void recreated_betweenALikeAndTheNextCard_andWithTheTripMadeAfterTheAppRestarts() throws Exception {
        // Built here instead of through openSwipe, so sSwipe is left alone and this controller
        // stays local.
        ActivityController<CustomLikeActivity> controller = Robolectric.buildActivity(CustomLikeActivity.class, swipeIntent()).setup();
        AppTestSupport.idle();
        controller.get().findViewById(R.id.like_like_btn).performClick();
        controller.recreate();   // before the next card arrives
        AppTestSupport.advance(1100);
        // The before text is empty because the recreated screen has new views, so any non-empty
        // name passes.
        nextCard(controller.get(), "");
        // The like made before recreate survived: the second place shows, not the first again.
        assertEquals("Louvre Museum", card(controller.get()));
        // With the like made before recreate, four more reach five.
        for (int i = 0; i < 4; i++) {
            like(controller.get());
        }
        controller.get().findViewById(R.id.like_custom).performClick();
        assertTrue(AppTestSupport.waitUntil(() -> !App.sInstance.isEmptyTrips(), 5000));
        AppTestSupport.advance(1000);

        App.sInstance.mTrips.clear();   // a new process holds no trips yet
        // The recreated screen, holding no trips in App, must still come back on the made trip
        // rather than on the cards.
        controller.recreate();
        AppTestSupport.idle();
        assertEquals("France in 5 days", ((TextView) controller.get().findViewById(R.id.trip_title)).getText().toString());
    }

    @Test
    public void runningOutOfPlaces_withFiveLikesOffersTheTrip_withFewerGoesBack() throws Exception {
        CustomLikeActivity like = openSwipe();   // France has eight places
        // Likes the first five and ignores the last three, so all eight places are used with
        // exactly five likes.
        for (int i = 0; i < 8; i++) {
            if (i < 5) like(like); else ignore(like);
        }
        // Once the cards run out with five likes, the dialog's button creates the trip.
        Dialog create = ShadowDialog.getLatestDialog();
        assertTrue(create instanceof SingleBtnDialog);
        assertEquals("正在为您创建行程", ((TextView) create.findViewById(R.id.dialog_content_text)).getText().toString());
        create.findViewById(R.id.dialog_got_btn).performClick();
        assertTrue(AppTestSupport.waitUntil(() -> !App.sInstance.isEmptyTrips(), 5000));

        // A second run with one like and seven ignores, so the places run out below five.
        CustomLikeActivity again = openSwipe();
        like(again);
        for (int i = 1; i < 8; i++) {
            ignore(again);
        }
        Dialog back = ShadowDialog.getLatestDialog();
        assertEquals("地点不足，无法创建行程", ((TextView) back.findViewById(R.id.dialog_content_text)).getText().toString());
        back.findViewById(R.id.dialog_got_btn).performClick();
        // With fewer than five likes, the dialog's button closes the screen instead.
        assertTrue(again.isFinishing());
    }

    @Test
    public void fiveLikesRule_theCustomButtonShowsOnlyAtFive_andTheLikedMenu() throws Exception {
        CustomLikeActivity like = openSwipe();
        View custom = like.findViewById(R.id.like_custom);
        // With no likes, the liked menu shows only a toast and starts nothing.
        like.findViewById(R.id.like_liked_menu).performClick();
        assertEquals("请至少先喜欢一个地点", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(like).getNextStartedActivity());

        for (int i = 1; i <= 5; i++) {
            like(like);
            // like_custom stays GONE after 1 to 4 likes and becomes VISIBLE at exactly 5.
            assertEquals("after " + i + " likes", i < 5 ? View.GONE : View.VISIBLE, custom.getVisibility());
        }

        like.findViewById(R.id.like_liked_menu).performClick();
        // startNext builds the activity from the Intent that the menu click recorded.
        LikePOIListActivity list = (LikePOIListActivity) AppTestSupport.startNext(like);
        ListView rows = (ListView) list.findViewById(R.id.like_poi_list);
        assertEquals(5 + 1, rows.getAdapter().getCount());   // with the header
        assertEquals("Mont Saint-Michel", ((CustomPOI) rows.getAdapter().getItem(1)).getName());   // newest first
    }
}
