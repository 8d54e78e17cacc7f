/*
 * Exercises the main screen's trip list and its customizing wizard against the test server. Trips
 * are made through UserSteps and the server, and then the list is refreshed, opened, or
 * long-pressed to delete. The wizard opens from the customize button and is walked through its
 * steps, with advance and settle letting its animations and requests finish. Some tests reset the
 * server midway with AppTestSupport.server(), so the next request fails for lack of a session. Two
 * tests destroy the screen before the server answers, to check that the outcome still reaches
 * App.sInstance.
 */
package com.valbenex.assistant.android.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.activity.CustomLikeActivity;
import com.valbenex.assistant.android.activity.MainActivity;
import com.valbenex.assistant.android.activity.pay.PayForChanceActivity;
import com.valbenex.assistant.android.activity.trip.TripSchmeActivity;
import com.valbenex.assistant.android.activity.user.LoginActivity;
import com.valbenex.assistant.android.bean.CustomPOI;
import com.valbenex.assistant.android.bean.TripFilterParams;
import com.valbenex.assistant.android.dialog.CustomizingDialog;
import com.valbenex.assistant.android.dialog.DelDialog;
import com.valbenex.assistant.android.dialog.DoubleBtnDialog;
import com.valbenex.assistant.android.dialog.SingleBtnDialog;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.view.TripLayout;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CustomPrepareFragTest {

    @Before
    public void setUp() {
        // Each test starts against a server that knows no session.
        AppTestSupport.server();
    }

    private static void pullToRefresh(Activity main) {
        // Drags the refresh layout down: a touch down at y 50, a move every 60 px from 60 to 1200,
        // with each event's time offset by the same amount, and a release at 1200. That is far
        // enough for the layout to report that it is refreshing.
        View list = main.findViewById(R.id.custom_refersh_layout);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0));
        for (int y = 60; y <= 1200; y += 60) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 200, 1200, 0));
        assertTrue(((SwipeRefreshLayout) list).isRefreshing());
        // the spinner's move-in is a view animation, which Robolectric doesn't draw: its end is played here
        ((Animation.AnimationListener) ReflectionHelpers.getField(list, "mRefreshListener")).onAnimationEnd(null);
    }

    @Test
    public void myTrips_emptyThenPullToRefreshShowsTheNewTripCard_aTapOpensIt() throws Exception {
        MainActivity main = UserSteps.startMain();
        // With no trips yet, the empty view is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());

        String uuid = UserSteps.makeTrip().getUuid();
        // The date is set on the server before the refresh, so the card shows an arrival date and
        // a countdown.
        BaseActivity.API.putDate(uuid, "2027-05-01").execute();
        pullToRefresh(main);
        // The wait ends once the app's trip list fills; settle then lets the list lay out its
        // cards.
        assertTrue(AppTestSupport.waitUntil(() -> !App.sInstance.isEmptyTrips(), 5000));
        AppTestSupport.settle();
        assertEquals(View.GONE, main.findViewById(R.id.empty_view).getVisibility());
        ListView list = (ListView) main.findViewById(R.id.custom_list);
        TripLayout card = (TripLayout) list.getChildAt(0);
        assertEquals("Japan in 5 days", ((TextView) card.findViewById(R.id.trip_title)).getText().toString());
        assertEquals("5", ((TextView) card.findViewById(R.id.trip_day)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.trip_new).getVisibility());
        // The server's dash-separated date is shown with slashes, followed by the arrival word.
        assertEquals("2027/05/01 抵达", ((TextView) card.findViewById(R.id.trip_date_type)).getText().toString());
        TextView countDown = (TextView) card.findViewById(R.id.trip_count_down);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        assertTrue(countDown.getText().toString().startsWith("倒计时"));

        card.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TripSchmeActivity.class.getName(), next.getComponent().getClassName());
        // The uuid extra is the one of the first trip in App.sInstance.mTrips, which ties the card
        // to that trip.
        assertEquals(App.sInstance.mTrips.get(0).getUuid(), next.getStringExtra("uuid"));
    }

    @Test
    public void deleteTrip_longPressAndConfirm_theCardLeavesAndTheServerForgetsIt() throws Exception {
        UserSteps.makeTrip();
        // The trip exists before the main screen opens, so the list already holds its card.
        MainActivity main = UserSteps.main();
        ListView list = (ListView) main.findViewById(R.id.custom_list);
        assertTrue(list.getChildAt(0).performLongClick());   // consumed, so the release opens no trip
        Dialog del = ShadowDialog.getLatestDialog();
        assertTrue(del instanceof DelDialog);
        del.findViewById(R.id.del_btn).performClick();
        // The wait watches the app's trip list; the checks below then cover the screen, the toast
        // and the server.
        assertTrue(AppTestSupport.waitUntil(() -> App.sInstance.isEmptyTrips(), 5000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The server's trip list is empty, so the trip was deleted there and not only on the
        // device.
        assertTrue(BaseActivity.API.getTrip().execute().body().isEmpty());
    }

    /** The main screen's customize button, as a user with a chance left taps it: the wizard. */
    private static Dialog openWizard(MainActivity main) {
        // Settling lets the check for remaining chances finish before the dialog is looked up. The
        // latest dialog is returned whatever its type, so callers assert which one it is.
        main.findViewById(R.id.customize_btn).performClick();
        AppTestSupport.settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void customize_countriesDaysPeoplePriceMore_submitOpensTheSwipeScreenWithTheFirstPlace() {
        MainActivity main = UserSteps.startMain();
        Dialog d = openWizard(main);
        assertTrue(d instanceof CustomizingDialog);
        GridView grid = (GridView) d.findViewById(R.id.choose_country_grid);
        ((CheckBox) grid.getChildAt(0)).performClick();   // Japan
        ((CheckBox) grid.getChildAt(1)).performClick();   // South Korea, same group
        d.findViewById(R.id.custom_next_1).performClick();
        // Moving the clock 400 ms lets the step change run its delayed work before the step two
        // request is awaited.
        AppTestSupport.advance(400);
        assertTrue(AppTestSupport.waitUntil(() -> d.findViewById(R.id.step_two).getVisibility() == View.VISIBLE, 5000));
        // Japan 4-12 days + Korea 3-9 days, at most 21
        assertEquals("21天", ((TextView) d.findViewById(R.id.custom_max_day)).getText().toString());

        d.findViewById(R.id.custom_next_2).performClick();
        assertTrue(AppTestSupport.waitUntil(() -> {
            // Each poll also moves the clock 100 ms, so time-based work keeps running while
            // waiting for step three.
            AppTestSupport.advance(100);
            return d.findViewById(R.id.step_three).getVisibility() == View.VISIBLE;
        }, 5000));
        d.findViewById(R.id.custom_next_3).performClick();
        AppTestSupport.advance(400);
        // Korea can't be driven: no self-drive step
        assertEquals(View.VISIBLE, d.findViewById(R.id.step_five).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.step_four).getVisibility());
        d.findViewById(R.id.five_more).performClick();
        AppTestSupport.advance(400);
        assertEquals(View.VISIBLE, d.findViewById(R.id.step_six).getVisibility());
        ((GridView) d.findViewById(R.id.choose_who_with_grid)).getChildAt(1).performClick();
        d.findViewById(R.id.custom_english_good).performClick();
        d.findViewById(R.id.custom_next_6).performClick();
        AppTestSupport.settle();
        // Submitting the last step closes the wizard before the swipe screen starts.
        assertFalse(d.isShowing());

        Activity like = AppTestSupport.startNext(main);
        assertTrue(like instanceof CustomLikeActivity);
        CustomPOI first = (CustomPOI) like.getIntent().getSerializableExtra("poi");
        // The first place comes in the intent, so the swipe screen doesn't need to fetch it.
        assertEquals(101, first.getId());
        Map<?, ?> filter = ((TripFilterParams) like.getIntent().getSerializableExtra("filter")).firstRequestParams();
        // The country ids are joined by commas: the first two grid entries give "1,2".
        assertEquals("1,2", filter.get("country_ids"));
        // the bars left untouched send what they show: 7-21 days at its middle, 2 people
        assertEquals(13, filter.get("days"));
        // days is compared as an Integer and user_num as a String, so the map must hold exactly
        // those types for the assertions to pass.
        assertEquals("2", filter.get("user_num"));
        assertEquals("middle", filter.get("price"));
        assertEquals("和朋友", filter.get("label"));
        assertEquals("good", filter.get("english_level"));
        assertEquals("Senso-ji Temple", ((TextView) like.findViewById(R.id.item_like_msg)).getText().toString());
    }

    @Test
    public void countryGrid_groupRule_chooseOne_andAFailedDayRangeShowsTheFailDialog() {
        UserSteps.login();
        Dialog d = openWizard(UserSteps.startMain());
        GridView grid = (GridView) d.findViewById(R.id.choose_country_grid);

        d.findViewById(R.id.custom_next_1).performClick();
        // With no country checked, the next button only shows a toast and stays on step one.
        assertEquals("请至少选择一个国家", ShadowToast.getTextOfLatestToast());

        ((CheckBox) grid.getChildAt(2)).performClick();   // Thailand: only south-east Asia stays open
        // After checking the third country, only indexes 2 and 3 stay enabled in the six-country
        // grid.
        boolean[] expected = {false, false, true, true, false, false};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("country " + i, expected[i], grid.getChildAt(i).isEnabled());
        }
        ((CheckBox) grid.getChildAt(2)).performClick();   // unchecked: all open again
        for (int i = 0; i < expected.length; i++) {
            assertTrue(grid.getChildAt(i).isEnabled());
        }
        // Thailand, then Vietnam, whose extra group Thailand lacks: Thailand is closed and dropped
        ((CheckBox) grid.getChildAt(2)).performClick();
        ((CheckBox) grid.getChildAt(3)).performClick();
        assertFalse(grid.getChildAt(2).isEnabled());
        assertFalse(((CheckBox) grid.getChildAt(2)).isChecked());
        ((CheckBox) grid.getChildAt(3)).performClick();

        // the server no longer knows the session: the day range fails
        AppTestSupport.server();
        ((CheckBox) grid.getChildAt(4)).performClick();
        d.findViewById(R.id.custom_next_1).performClick();
        AppTestSupport.advance(400);
        assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DoubleBtnDialog, 5000));
        // The failed request leaves the wizard on step one and shows its message in a two-button
        // dialog.
        assertEquals(View.VISIBLE, d.findViewById(R.id.step_one).getVisibility());
        assertEquals("该国家暂未开放",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_text)).getText().toString());
    }

    @Test
    public void selfDriveCheckFails_stepTwoStaysAndItsNextButtonWorksAgain() {
        UserSteps.login();
        Dialog d = openWizard(UserSteps.startMain());
        ((CheckBox) ((GridView) d.findViewById(R.id.choose_country_grid)).getChildAt(0)).performClick();
        d.findViewById(R.id.custom_next_1).performClick();
        AppTestSupport.advance(400);
        assertTrue(AppTestSupport.waitUntil(() -> d.findViewById(R.id.step_two).getVisibility() == View.VISIBLE, 5000));

        AppTestSupport.server();   // the server no longer knows the session: the check fails
        d.findViewById(R.id.custom_next_2).performClick();
        AppTestSupport.settle();
        // Settling lets the failed check answer, and advance lets any step change run, so the
        // assertions see the final state.
        AppTestSupport.advance(400);
        assertEquals(View.VISIBLE, d.findViewById(R.id.step_two).getVisibility());
        // After the failure the next button can be tapped again, so the user can retry.
        assertTrue(d.findViewById(R.id.custom_next_2).isClickable());
    }

    @Test
    public void deleteTrip_leavingTheScreenBeforeTheServerAnswers_stillDropsTheTrip() throws Exception {
        UserSteps.makeTrip();
        // The controller is built directly here so the test can destroy the screen mid-request.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppTestSupport.waitUntil(() -> !App.sInstance.isEmptyTrips(), 5000));
        AppTestSupport.settle();
        ((ListView) controller.get().findViewById(R.id.custom_list)).getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.del_btn).performClick();
        controller.pause().stop().destroy();   // left before the answer
        // Although the screen is gone, the app's trip list still empties once the server answers.
        assertTrue(AppTestSupport.waitUntil(() -> App.sInstance.isEmptyTrips(), 5000));
    }

    @Test
    public void customizeGate_noChanceLeft_asksAGuestToLogIn_andSendsAUserToBuyOne() throws Exception {
        UserSteps.makeTrip();
        MainActivity main = UserSteps.main();
        // With one trip already made, no chance is left, so the button shows a one-button prompt
        // instead of the wizard.
        assertEquals(0, App.sInstance.getTripAvailableCount());
        main.findViewById(R.id.customize_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof SingleBtnDialog);
        ask.findViewById(R.id.dialog_got_btn).performClick();
        // For a guest, the prompt's button leads to the login.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        UserSteps.login();   // the user takes over the device's trip and its spent chance
        MainActivity again = UserSteps.main();
        assertEquals(0, App.sInstance.getTripAvailableCount());
        again.findViewById(R.id.customize_btn).performClick();
        // A logged-in user with no chance left is sent straight to the purchase screen, without
        // the prompt.
        assertEquals(PayForChanceActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
