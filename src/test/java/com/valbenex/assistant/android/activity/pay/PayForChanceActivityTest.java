/*
 * Tests the screen for buying a trip-making chance, opened from the main screen's customize button
 * once the free chance is used up. setUp logs in and makes one trip, so openPayForChance can
 * require a count of zero before tapping. The first test pays twice, unpaid and then paid through
 * the static switch, and checks the order recorded on the server, the dialogs and the available
 * count. The second checks the share button's two behaviours, before and after the trip's making
 * time ends.
 */
package com.valbenex.assistant.android.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pingplusplus.android.PaymentActivity;
import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.activity.MainActivity;
import com.valbenex.assistant.android.bean.Order;
import com.valbenex.assistant.android.dialog.ChancePaySuccessDialog;
import com.valbenex.assistant.android.dialog.CustomizingDialog;
import com.valbenex.assistant.android.dialog.PayFailedDialog;
import com.valbenex.assistant.android.dialog.ShareTripDialog;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayForChanceActivityTest {
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        UserSteps.login();
        UserSteps.makeTrip();   // uses the one free chance
        mMain = UserSteps.main();
    }

    @After
    public void tearDown() {
        PaymentActivity.setAnswerPaidForTest(false);
    }

    /** With no chance left, a logged-in user's "customize" opens this screen. */
    private Activity openPayForChance() {
        // This checks the precondition: with a chance left, customize would not lead to this
        // screen.
        assertEquals(0, App.sInstance.getTripAvailableCount());
        mMain.findViewById(R.id.customize_btn).performClick();
        Activity pay = AppTestSupport.startNext(mMain);
        assertEquals(PayForChanceActivity.class, pay.getClass());
        return pay;
    }

    @Test
    public void payForAChance_unpaidShowsPayFailed_paidAddsAChanceAndReopensTheCustomizing() throws Exception {
        Activity pay = openPayForChance();
        // UserSteps.pay returns the charge JSON; its order number must match the single order the
        // server now lists.
        String charge = UserSteps.pay(pay, pay.findViewById(R.id.pay));
        List<Order> orders = BaseActivity.API.getOrders().execute().body();
        assertEquals(1, orders.size());
        assertEquals(Order.ORDER_PRODUCT.chance, orders.get(0).getProduct());
        assertEquals(Order.ORDER_STATE.unpaid, orders.get(0).getState());
        assertEquals(orders.get(0).getOrder_no(), JSON.parseObject(charge).getString("order_no"));
        assertEquals("wx", JSON.parseObject(charge).getString("channel"));

        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed instanceof PayFailedDialog && failed.isShowing());
        assertEquals(pay.getString(R.string.pay_failed), ((TextView) failed.findViewById(R.id.pay_title)).getText().toString());
        // A failed payment leaves the count at zero.
        assertEquals(0, App.sInstance.getTripAvailableCount());
        // The failure dialog's view-order button opens the order list.
        failed.findViewById(R.id.pay_view_order).performClick();
        assertEquals(OrderActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        PaymentActivity.setAnswerPaidForTest(true);
        UserSteps.pay(pay, pay.findViewById(R.id.pay));
        // The second payment, made with the switch on from the same screen, raises the count from
        // 0 to 1.
        assertEquals(1, App.sInstance.getTripAvailableCount());
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success instanceof ChancePaySuccessDialog && success.isShowing());
        // Dismissing the success dialog returns to main, where the customizing dialog is waited
        // for up to 5000 ms instead of being checked at once.
        success.findViewById(R.id.dialog_got_btn).performClick();
        Activity main = AppTestSupport.startNext(pay);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomizingDialog, 5000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareToEarn_sharesTheAppWhileTripsAreMaking_aFinishedTripThroughTheTripDialog() {
        Activity pay = openPayForChance();
        pay.findViewById(R.id.share).performClick();
        // idle runs the posted work so that the share's toast is recorded.
        AppTestSupport.idle();
        assertEquals(pay.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        // While the trip is still being made, share shares the app itself and opens no trip
        // dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareTripDialog);

        // The toast log is cleared so the later check sees only the second share's toast.
        ShadowToast.reset();
        AppTestSupport.advance(7000);   // the trip's making countdown ends
        pay.findViewById(R.id.share).performClick();
        Dialog trips = ShadowDialog.getLatestDialog();
        assertTrue(trips instanceof ShareTripDialog && trips.isShowing());
        ViewGroup rows = (ViewGroup) trips.findViewById(R.id.trip_layout);
        // One row, for the one trip made in setUp.
        assertEquals(1, rows.getChildCount());
        assertFalse(trips.findViewById(R.id.trip_share_btn).isEnabled());   // until a trip is chosen
        rows.getChildAt(0).performClick();
        assertTrue(trips.findViewById(R.id.trip_share_btn).isEnabled());
        trips.findViewById(R.id.trip_share_btn).performClick();
        AppTestSupport.idle();
        // After sharing the chosen trip, the dialog closes and the same success toast appears.
        assertFalse(trips.isShowing());
        assertEquals(pay.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }
}
