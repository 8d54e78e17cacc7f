/*
 * Exercises the "see the world" sub-tab of the main screen against the test server: three tours
 * shown as tabs, each with a paged photo timeline, a planner picture that opens the planner's
 * details and a gift that can be rushed. seeWorld brings a main screen to the loaded timeline.
 * rush opens a tour's gift dialog, presses rush and returns whatever dialog replaced it, so tests
 * read the outcome either from that dialog or from the latest toast. Rushing needs a logged-in
 * user, and the server's answers depend on what was rushed earlier in the same test, so the order
 * of rush calls matters.
 */
package com.valbenex.assistant.android.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.activity.MainActivity;
import com.valbenex.assistant.android.activity.PlannerDetailActivity;
import com.valbenex.assistant.android.activity.user.LoginActivity;
import com.valbenex.assistant.android.bean.Gift;
import com.valbenex.assistant.android.dialog.RushGiftDialog;
import com.valbenex.assistant.android.dialog.RushSuccessDialog;
import com.valbenex.assistant.android.dialog.SingleBtnDialog;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeeWorldFragTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from its own server setup.
        AppTestSupport.server();
    }

    /** Tab 2 of the main screen, then its "see the world" sub-tab, with the first tour's timeline. */
    private MainActivity seeWorld() {
        return seeWorld(UserSteps.startMain());
    }

    /**
     * Takes an already started main screen, so a test can build it through its own
     * ActivityController. Waits up to 5 s for the first page of the timeline and fails the test if
     * nothing arrives, then settles any remaining work.
     */
    private static MainActivity seeWorld(MainActivity main) {
        UserSteps.tab(main, 2);
        main.findViewById(R.id.tailor_see_world).performClick();
        AppTestSupport.idle();
        final RecyclerView timeline = (RecyclerView) main.findViewById(R.id.timeline_content);
        // The lambda is polled, so it reads the adapter anew each time; the adapter may be null
        // until the tours come.
        assertTrue(AppTestSupport.waitUntil(() -> timeline.getAdapter() != null && timeline.getAdapter().getItemCount() > 0, 5000));
        AppTestSupport.settle();
        UserSteps.leaveUnopened(main);
        return main;
    }

    private static RecyclerView tabs(Activity main) {
        return (RecyclerView) main.findViewById(R.id.places_tabs);
    }

    @Test
    public void toursShowTheirTimelinesPageByPage() {
        MainActivity main = seeWorld();
        RecyclerView timeline = (RecyclerView) main.findViewById(R.id.timeline_content);
        assertEquals(3, tabs(main).getAdapter().getItemCount());
        assertEquals("Japan", ((TextView) tabs(main).getChildAt(0).findViewById(R.id.item_tab_location)).getText().toString());
        assertEquals("Autumn leaves in Kyoto", ((TextView) main.findViewById(R.id.planner_title)).getText().toString());
        // The first page holds 10 of the tour's 12 photos.
        assertEquals(10, timeline.getAdapter().getItemCount());

        // the tour has 12 photos: scrolling down brings the last 2, then "no more"
        assertEquals(12, AppTestSupport.scrollToTheEnd(timeline));
        // A second scroll past the end must not load again, so the count stays 12.
        assertEquals(12, AppTestSupport.scrollToTheEnd(timeline));
        assertEquals(main.getString(R.string.no_more), ShadowToast.getTextOfLatestToast());

        // the shorter tour opened after the exhausted one still pages to its end
        ShadowToast.reset();
        tabs(main).getChildAt(1).performClick();
        AppTestSupport.settle();
        assertEquals("Street food of Bangkok", ((TextView) main.findViewById(R.id.planner_title)).getText().toString());
        // Bangkok's 8 photos fit within one page of 10, so scrolling only brings the no-more
        // toast.
        assertEquals(8, timeline.getAdapter().getItemCount());
        assertEquals(8, AppTestSupport.scrollToTheEnd(timeline));
        assertEquals(main.getString(R.string.no_more), ShadowToast.getTextOfLatestToast());

        // The planner picture starts PlannerDetailActivity, and the gift icon shows a
        // RushGiftDialog with this tour's gift title and its count, here 2.
        main.findViewById(R.id.planner_pic).performClick();
        Intent planner = shadowOf(main).getNextStartedActivity();
        assertEquals(PlannerDetailActivity.class.getName(), planner.getComponent().getClassName());
        main.findViewById(R.id.planner_gift).performClick();
        Dialog gift = ShadowDialog.getLatestDialog();
        assertTrue(gift instanceof RushGiftDialog);
        assertEquals("Thai spice box", ((TextView) gift.findViewById(R.id.gift_title)).getText().toString());
        assertEquals("2", ((TextView) gift.findViewById(R.id.gift_count)).getText().toString());
    }

    /** Taps the gift icon of tour tab {@code tab} and the rush button; the dialog that follows, or null after a toast. */
    private static Dialog rush(MainActivity main, int tab) {
        // Toasts are cleared before rush is pressed, so a toast read after the call comes from
        // this rush. The helper waits up to 5 s for the gift dialog to close, then compares the
        // latest dialog with it: if they are the same, no new dialog was shown and null is
        // returned.
        tabs(main).getChildAt(tab).performClick();
        AppTestSupport.settle();
        main.findViewById(R.id.planner_gift).performClick();
        final Dialog gift = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        gift.findViewById(R.id.gift_rush_btn).performClick();
        assertTrue(AppTestSupport.waitUntil(() -> !gift.isShowing(), 5000));
        AppTestSupport.idle();
        Dialog next = ShadowDialog.getLatestDialog();
        return next == gift ? null : next;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_content_text)).getText().toString();
    }

    @Test
    public void aWonGiftIsSentToTheChosenAddress() throws Exception {
        MainActivity anonymous = seeWorld();
        // Without a login, the rush button starts LoginActivity instead of rushing.
        anonymous.findViewById(R.id.planner_gift).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gift_rush_btn).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(anonymous).getNextStartedActivity().getComponent().getClassName());

        UserSteps.login();
        UserSteps.addAddress("Li Lei", true);
        // The screen opened before login is left as it is, and a new one is started for the
        // logged-in user.
        MainActivity main = seeWorld();

        Dialog won = rush(main, 0);
        assertTrue(won instanceof RushSuccessDialog);
        assertEquals("You got Kyoto matcha set! Choose the address", message(won));
        won.findViewById(R.id.dialog_got_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(291, pick.requestCode);
        assertEquals(293, pick.intent.getIntExtra("type", 0));

        // The address screen started from the pick intent must list exactly the one address added.
        // Clicking that address finishes the screen, and returnResult hands its result back to
        // main.
        Activity places = AppTestSupport.startIntent(pick.intent);
        final ListView list = (ListView) places.findViewById(R.id.manager_place_list);
        assertTrue(AppTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(places.isFinishing());
        AppTestSupport.returnResult(places, main);
        // The flow is over once the latest dialog is a SingleBtnDialog that is not a
        // RushSuccessDialog, and its text must be the rush_success string.
        assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SingleBtnDialog
                && !(ShadowDialog.getLatestDialog() instanceof RushSuccessDialog), 5000));
        assertEquals(main.getString(R.string.rush_success), message(ShadowDialog.getLatestDialog()));

        // The server then holds one gift for the current user, in the being-prepared-for-shipping
        // state.
        List<Gift> gifts = BaseActivity.API.getGifts(App.sInstance.getCurrentUser().getId()).execute().body();
        assertEquals(1, gifts.size());
        assertEquals("Being prepared for shipping", gifts.get(0).getState());
    }

    @Test
    public void plannerTappedBeforeTheToursCome_andAnAddressStoredAfterTheUserLeft() throws Exception {
        MainActivity early = UserSteps.startMain();
        UserSteps.tab(early, 2);
        early.findViewById(R.id.tailor_see_world).performClick();
        AppTestSupport.idle();
        // The planner picture is tapped before the tours load; the test goes on without checking
        // what that tap did.
        early.findViewById(R.id.planner_pic).performClick();

        UserSteps.login();
        int address = UserSteps.addAddress("Li Lei", true);
        // Built through an ActivityController so the test can later pause, stop and destroy it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = seeWorld(controller.get());
        rush(main, 0).findViewById(R.id.dialog_got_btn).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // the address chosen as the address screen answers, then the screen left before the reply
        shadowOf(main).receiveResult(pick, address, new Intent().putExtra("gift_id", pick.getIntExtra("gift_id", -1)));
        controller.pause().stop().destroy();
        // The gift must still reach the server after the screen is gone. Any failed read counts as
        // not yet, so polling goes on until 5 s pass.
        assertTrue(AppTestSupport.waitUntil(() -> {
            try {
                return "Being prepared for shipping".equals(BaseActivity.API.getGifts(App.sInstance.getCurrentUser().getId()).execute().body().get(0).getState());
            } catch (Exception e) {
                return false;
            }
        }, 5000));
    }

    @Test
    public void rushCodes_stockAndOncePerDay() throws Exception {
        UserSteps.login();
        MainActivity main = seeWorld();

        assertNull(rush(main, 2));   // the third tour has no gifts: 70004
        assertEquals("Sorry, all gifts of this tour are gone", ShadowToast.getTextOfLatestToast());
        assertNull(rush(main, 2));   // 70001
        assertEquals("You have rushed today, come back tomorrow", ShadowToast.getTextOfLatestToast());

        Dialog won = rush(main, 0);          // won with no address yet: 70003
        assertTrue(won instanceof RushSuccessDialog);
        assertEquals("You got Kyoto matcha set! Add an address to receive it", message(won));
        // The success dialog is dismissed before the next rush opens a new gift dialog on top.
        won.dismiss();
        Dialog again = rush(main, 0);        // won, address still to choose: 70005
        assertTrue(again instanceof RushSuccessDialog);
        assertEquals("Choose where we send your gift", message(again));
        again.dismiss();
    }
}
