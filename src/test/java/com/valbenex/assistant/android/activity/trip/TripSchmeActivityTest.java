/*
 * Checks the trip card screen and the trip list row as the trip moves from making with a
 * countdown, to preparing, and on to the other states. The card reads its state from the shared
 * SimpleTrip held in App.sInstance.mTrips, so the tests change that object and then open a fresh
 * card to see the buttons it shows. The small helpers read a view's text, the toolbar menu, and
 * the class of the next started activity. The tests also cover the consult routes for logged-out
 * and logged-in users, delete from the card menu, and a card rebuilt for a trip the app no longer
 * holds.
 */
package com.valbenex.assistant.android.activity.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.activity.AskDetailActivity;
import com.valbenex.assistant.android.activity.FreeConsultActivity;
import com.valbenex.assistant.android.activity.MainActivity;
import com.valbenex.assistant.android.activity.WebActivity;
import com.valbenex.assistant.android.activity.PlannerDetailActivity;
import com.valbenex.assistant.android.activity.user.LoginActivity;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.dialog.DoubleBtnDialog;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.view.TripLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripSchmeActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    private static String text(Activity a, int id) {
        // The search starts from the decor view, so any view in the window can be found, the
        // toolbar's included.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Menu menu(Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    private static String next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // This gives null when nothing was started, so the caller's assertEquals fails with a
        // plain message instead of a NullPointerException.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void tripCard_makingWithCountdown_thenPreparing_itsButtonsOpenTheirScreens() throws Exception {
        UserSteps.makeTrip();   // the server's planner makes it for five seconds from now
        MainActivity main = UserSteps.main();
        TripSchmeActivity card = UserSteps.openCard(main);
        assertEquals("Japan in 5 days", text(card, R.id.trip_title));
        // The label is the planner title prefix followed by the planner's name as the server gives
        // it.
        assertEquals("规划师 Aiko Tanaka", text(card, R.id.scheme_planner_title));
        // One second of the app's timer is needed before the countdown view is shown.
        AppTestSupport.advance(1000);
        assertEquals(View.VISIBLE, card.findViewById(R.id.trip_count_down).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.scheme_prepare_btn).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.scheme_consult).getVisibility());
        // The open-trip button is enabled while making because the server has already pushed some
        // days.
        assertTrue(card.findViewById(R.id.scheme_open_trip).isEnabled());   // the overview is ready
        assertFalse(menu(card).findItem(R.id.menu_delete).isVisible());

        card.findViewById(R.id.scheme_about_planner).performClick();
        assertEquals(PlannerDetailActivity.class.getName(), next(card));
        card.findViewById(R.id.scheme_about_valbenex).performClick();
        assertEquals(WebActivity.class.getName(), next(card));
        card.findViewById(R.id.scheme_open_trip).performClick();
        // Opening the trip fetches it first, so the started intent is awaited for up to 5000 ms.
        assertEquals(TripDetailActivity.class.getName(), AppTestSupport.nextStarted(card, 5000).getComponent().getClassName());

        // Six seconds passes the end of the making. The card on screen hides its countdown, while
        // the preparing buttons are checked on a freshly opened card.
        AppTestSupport.advance(6000);   // the app's timer ends the making
        assertEquals(View.GONE, card.findViewById(R.id.trip_count_down).getVisibility());
        TripSchmeActivity again = UserSteps.openCard(main);
        assertEquals(View.VISIBLE, again.findViewById(R.id.scheme_prepare_btn).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.scheme_consult).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.scheme_about_layout).getVisibility());
        again.findViewById(R.id.scheme_prepare_btn).performClick();
        assertEquals(PrepareTripActivity.class.getName(), next(again));
        again.findViewById(R.id.scheme_consult).performClick();
        // No user is logged in for this test, so consult shows a toast and sends the user to the
        // login screen.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(again));
    }

    @Test
    public void countdown_theAppsTimerTurnsMakingIntoPreparingOnTheTripList() throws Exception {
        UserSteps.makeTrip();
        MainActivity main = UserSteps.main();
        // The list row and the card both read this shared entry, so changes made here show up on
        // the next timer tick.
        SimpleTrip trip = App.sInstance.mTrips.get(0);
        // Two seconds left: one tick shows 00:00:01, the next shows 00:00:00 and the trip is still
        // making, and only the third tick turns it to preparing and hides the countdown.
        trip.setCountdown(2);
        TripLayout item = (TripLayout) ((ListView) main.findViewById(R.id.custom_list)).getChildAt(0);
        AppTestSupport.advance(1000);
        assertEquals("倒计时   00:00:01", text(item, R.id.trip_count_down));
        AppTestSupport.advance(1000);
        assertEquals(SimpleTrip.STATE.making, trip.getState());
        assertEquals("倒计时   00:00:00", text(item, R.id.trip_count_down));
        AppTestSupport.advance(1000);
        assertEquals(SimpleTrip.STATE.preparing, trip.getState());
        assertEquals(View.GONE, item.findViewById(R.id.trip_count_down).getVisibility());
    }

    @Test
    public void cardButtonsByState_andConsultByTicket() throws Exception {
        UserSteps.makeTrip();
        // Logging in first keeps consult from being redirected to the login screen later in the
        // test.
        UserSteps.login();
        MainActivity main = UserSteps.main();
        SimpleTrip trip = App.sInstance.mTrips.get(0);

        // A next_push_day of 0 means no day has been pushed yet, so open trip is disabled and its
        // text is replaced.
        trip.setNext_push_day(0);   // making, nothing pushed yet
        TripSchmeActivity card = UserSteps.openCard(main);
        assertFalse(card.findViewById(R.id.scheme_open_trip).isEnabled());
        assertEquals("方案尚未完成", text(card, R.id.scheme_open_trip));

        // A returned trip shows the about layout again and hides both consult and prepare.
        trip.setState(SimpleTrip.STATE.returned);
        card = UserSteps.openCard(main);
        assertEquals(View.VISIBLE, card.findViewById(R.id.scheme_about_layout).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.scheme_consult).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.scheme_prepare_btn).getVisibility());

        trip.setState(SimpleTrip.STATE.started);
        // The prepare button shows 0.456 as 45%, truncated rather than rounded to 46.
        trip.setTask_complete_percent(0.456f);
        TripSchmeActivity started = UserSteps.openCard(main);
        assertEquals("已准备 45%", text(started, R.id.scheme_prepare_btn));
        // A trip without a ticket goes to the free consult screen.
        started.findViewById(R.id.scheme_consult).performClick();
        assertEquals(FreeConsultActivity.class.getName(), next(started));

        // Once the trip holds the id of a question asked on the server, consult fetches that
        // ticket and opens its detail, so the start is awaited.
        trip.setTicket_id(UserSteps.ask(trip.getUuid(), "Is May a good month?").getId());
        started.findViewById(R.id.scheme_consult).performClick();
        assertEquals(AskDetailActivity.class.getName(), AppTestSupport.nextStarted(started, 5000).getComponent().getClassName());
    }

    @Test
    public void deleteFromTheCardMenu_onceTheTripIsMade() throws Exception {
        UserSteps.makeTrip();
        MainActivity main = UserSteps.main();
        // Seven seconds passes the making, and only then does the card show delete in its menu.
        AppTestSupport.advance(7000);
        TripSchmeActivity card = UserSteps.openCard(main);
        assertTrue(menu(card).findItem(R.id.menu_delete).isVisible());
        shadowOf(card).clickMenuItem(R.id.menu_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof DoubleBtnDialog);
        confirm.findViewById(R.id.dialog_confirm_btn).performClick();
        // The card finishes only after the server's delete returns, so the test polls for up to
        // 5000 ms.
        assertTrue(AppTestSupport.waitUntil(card::isFinishing, 5000));
        assertTrue(App.sInstance.isEmptyTrips());
        // The trip must be gone both from the app's list and from the server's.
        assertTrue(BaseActivity.API.getTrip().execute().body().isEmpty());
    }

    @Test
    public void aTripNoLongerHeldClosesTheCard() {
        // as Android brings the screen back after the app's process was gone: no trips held
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TripSchmeActivity.class)
                .putExtra("uuid", "a-trip-not-held");
        // Created with a uuid that the app does not hold, the card finishes during create instead
        // of showing an empty trip.
        assertTrue(Robolectric.buildActivity(TripSchmeActivity.class, intent).create().get().isFinishing());
    }
}
