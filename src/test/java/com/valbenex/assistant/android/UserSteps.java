/*
 * Brings a test to the state it needs: a logged-in user, records created on the server through the
 * same Retrofit API object that BaseActivity exposes, and screens opened through AppTestSupport so
 * they run their full start-up. Server records are made synchronously with execute() on the test
 * thread, while screen steps idle the main looper until their answers arrive. Intents the app
 * starts by itself are thrown away with leaveUnopened, so a later startNext returns only the
 * screen the test tapped into. addAddress reads the current user's id, so login() must come before
 * it.
 */
package com.valbenex.assistant.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.pingplusplus.android.PaymentActivity;
import com.valbenex.assistant.android.activity.MainActivity;
import com.valbenex.assistant.android.activity.trip.PrepareTripActivity;
import com.valbenex.assistant.android.activity.trip.TripSchmeActivity;
import com.valbenex.assistant.android.activity.user.LoginActivity;
import com.valbenex.assistant.android.bean.Ticket;
import com.valbenex.assistant.android.bean.Trip;
import com.valbenex.assistant.android.dialog.PayDialog;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.framework.BaseFrag;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * Steps several tests take before the screen under test: logging in as a user does (the login
 * screen's WeChat button, answered by the social SDK stand-in), making a trip, a consultation and
 * an address through the server endpoints as the app calls them, opening the main screen, its
 * tabs, a trip's card and the preparation screen; picking a date; paying through the pay dialog
 * and the payment stand-in.
 */
public final class UserSteps {

    private UserSteps() {
    }

    public static void login() {
        Activity login = AppTestSupport.startIntent(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.login_wechat).performClick();
        // Polled while the looper is idled, so the login answer posted from the network thread is
        // applied within the 5 s real-time limit.
        assertTrue("not logged in", AppTestSupport.waitUntil(() -> App.sInstance.isLogined(), 5000));
        leaveUnopened(login);   // the main screen or the guide the login opened on its own
    }

    /** Drops what the activity asked Android to start on its own, so a test sees only what it tapped. */
    public static void leaveUnopened(Activity activity) {
        // Each call removes one queued intent, so the loop ends when the queue is empty; the empty
        // body is all it needs.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // left unopened
        }
    }

    /** POST trips/filter with create=true, as CustomLikeFrag sends it: Japan, 5 days, five liked places. */
    public static Trip makeTrip() throws IOException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("country_ids", "1");
        params.put("days", 5);
        params.put("self_drive", false);
        // Place ids go as one comma-joined string; the empty ignored list is sent as an empty
        // string.
        params.put("liked_poi_ids", "101,102,103,105,107");
        params.put("ignored_poi_ids", "");
        params.put("create", true);
        // execute() blocks the calling thread until the server answers; a non-success answer fails
        // with its HTTP code.
        Response<Trip> response = BaseActivity.API.postTrip(params).execute();
        assertTrue("trip not made: " + response.code(), response.isSuccess());
        return response.body();
    }

    /** POST tickets as FreeConsultActivity sends the first question, then each further message. */
    public static Ticket ask(String tripUuid, String... questions) throws IOException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("trip_id", tripUuid);
        // At least one question is needed: the first opens the ticket, and with none questions[0]
        // throws.
        params.put("content", questions[0]);
        Ticket ticket = BaseActivity.API.postTickets(params).execute().body();
        for (int i = 1; i < questions.length; i++) {
            HashMap<String, Object> more = new HashMap<>();
            more.put("content", questions[i]);
            // Later messages go to the new ticket's id one by one, in the given order; their
            // responses are not read.
            BaseActivity.API.postTicketMessage(ticket.getId(), more).execute();
        }
        return ticket;
    }

    /** POST consignees as the address screen sends it: a Beijing address of the logged-in user; its id. */
    public static int addAddress(String name, boolean isDefault) throws IOException {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("phone", "13812345678");
        params.put("province", "北京市");
        params.put("city", "北京市");
        params.put("county", "东城区");
        params.put("detail_address", "长安街1号院");
        params.put("postcode", "100000");
        params.put("is_default", isDefault);
        Response<Map<String, String>> response = BaseActivity.API
                .postConsignees(App.sInstance.getCurrentUser().getId(), params).execute();
        assertTrue("address not added: " + response.code(), response.isSuccess());
        // The server returns the id as a string in a map, parsed here; a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(response.body().get("id"));
    }

    /** The main screen, its first answers arrived. */
    public static MainActivity startMain() {
        MainActivity main = launchMain();
        // Waits a fixed short time rather than for a condition, for tests that need the screen
        // even with no trips.
        AppTestSupport.settle();
        return main;
    }

    /** The main screen with its trip list loaded. */
    public static MainActivity main() {
        MainActivity main = launchMain();
        // Waits for the app's trip list to fill, then settles so the list view can show it.
        assertTrue("trips not loaded", AppTestSupport.waitUntil(() -> !App.sInstance.isEmptyTrips(), 5000));
        AppTestSupport.settle();
        return main;
    }

    private static MainActivity launchMain() {
        return (MainActivity) AppTestSupport.startIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Taps a bottom tab of the main screen (0 to 3); what the tabs open on their own is left unopened. */
    public static void tab(MainActivity main, int index) {
        ((RadioGroup) main.findViewById(R.id.main_radiogroup)).getChildAt(index).performClick();
        // Settling lets the tapped tab's requests be answered before the starts it queued are
        // dropped.
        AppTestSupport.settle();
        leaveUnopened(main);
    }

    /** The card of the first trip in the list, tapped. */
    public static TripSchmeActivity openCard(MainActivity main) {
        ((ListView) main.findViewById(R.id.custom_list)).getChildAt(0).performClick();
        // Casts whatever the tap queued first; tab() and login() drop earlier starts so it is this
        // card's screen.
        return (TripSchmeActivity) AppTestSupport.startNext(main);
    }

    /** The preparation screen of the trip, opened as the trip card's prepare button does, its tasks loaded. */
    public static PrepareTripActivity prepare(Activity from, Trip trip) {
        // Passes the app's own trip found by uuid, not the object makeTrip returned.
        PrepareTripActivity.startAction(from, App.sInstance.findTripByUuid(trip.getUuid()));
        return openedPrepare(from);
    }

    /** The preparation screen the given one opened, its tasks loaded. */
    public static PrepareTripActivity openedPrepare(Activity from) {
        PrepareTripActivity prepare = (PrepareTripActivity) AppTestSupport.startNext(from);
        // The pager gets its adapter once the tasks are loaded, so that marks the end of the wait.
        assertTrue("tasks not loaded", AppTestSupport.waitUntil(() -> ((ViewPager) prepare.findViewById(R.id.prepare_viewpager)).getAdapter() != null, 5000));
        // Idling once more lets the pager attach the pages the new adapter made.
        AppTestSupport.idle();
        return prepare;
    }

    /** Picks a day in the arrival date picker as a user does: tap the day, then the done button. */
    public static void pickArriveDate(PrepareTripActivity prepare, LocalDate day) {
        // Page 0 holds the date button, and the picker it opens lives in that page's child
        // fragment manager, so both come from it.
        BaseFrag ticket = page(prepare, 0);
        ticket.getView().findViewById(R.id.ticket_setting_date).performClick();
        AppTestSupport.idle();
        pickDate(ticket.getChildFragmentManager(), day);
        AppTestSupport.settle();
    }

    /** Picks a day in the date picker the given fragment manager shows: the day, then the done button. */
    public static void pickDate(FragmentManager fragments, LocalDate day) {
        DatePickerDialog picker = (DatePickerDialog) fragments.findFragmentByTag("datepicker");
        // The picker takes zero-based months while LocalDate's are one-based: March, value 3, is
        // passed as 2.
        picker.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The selection takes effect only through the done button, as when a user taps it.
        picker.getDialog().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
    }

    public static BaseFrag page(PrepareTripActivity prepare, int index) {
        ViewPager pager = (ViewPager) prepare.findViewById(R.id.prepare_viewpager);
        // The index must lie within the adapter's pages; getItem's result is cast to BaseFrag.
        return (BaseFrag) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /**
     * Pays as a user does: taps the payer's pay button, keeps the default platform (WeChat) in the
     * pay dialog and confirms; then runs the payment screen the payer started for a result (the
     * Ping++ stand-in, reached through its alias) and hands its result back to the payer as Android
     * does. Returns the charge sent.
     */
    public static String pay(Activity payer, View button) {
        button.performClick();
        AppTestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The pay button is expected to show a PayDialog at once, without waiting for a network
        // answer.
        assertTrue(dialog instanceof PayDialog && dialog.isShowing());
        dialog.findViewById(R.id.pay).performClick();
        // A one-element array lets the lambda keep the intent it finds, since captured locals must
        // be effectively final.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        assertTrue("no payment started", AppTestSupport.waitUntil(() -> {
            // Robolectric lists plain starts here too, with request code -1
            while (next[0] == null && shadowOf(payer).peekNextStartedActivityForResult() != null) {
                ShadowActivity.IntentForResult started = shadowOf(payer).getNextStartedActivityForResult();
                if (started.requestCode >= 0) next[0] = started;
            }
            return next[0] != null;
        }, 5000));
        Intent intent = next[0].intent;
        Activity payment = AppTestSupport.startIntent(intent);
        // The payment screen must already be finishing after start-up, so its result is set and
        // can be read at once.
        assertTrue(payment instanceof PaymentActivity && payment.isFinishing());
        // Using the same intent lets receiveResult find the payer's request code.
        shadowOf(payer).receiveResult(intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        AppTestSupport.idle();
        // The charge is read from the intent sent to the payment screen, not from its result.
        return intent.getStringExtra(PaymentActivity.EXTRA_CHARGE);
    }
}
