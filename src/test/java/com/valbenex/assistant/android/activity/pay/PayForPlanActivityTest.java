/*
 * Tests the screen for paying for a trip's plan, reached from the prepare screen's tailor button
 * for the trip made in setUp. payAndShowResult taps confirm through UserSteps.pay and returns the
 * latest dialog. color reads a dialog button's text colour to tell which button is marked. The
 * single test pays once unpaid and once paid, checking the web page loaded, the order the server
 * records and the success dialog.
 */
package com.valbenex.assistant.android.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.webkit.WebView;
import android.widget.Button;

import com.pingplusplus.android.PaymentActivity;
import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.activity.trip.PrepareTripActivity;
import com.valbenex.assistant.android.activity.user.AccountActivity;
import com.valbenex.assistant.android.bean.Order;
import com.valbenex.assistant.android.bean.Trip;
import com.valbenex.assistant.android.dialog.PayFailedDialog;
import com.valbenex.assistant.android.dialog.PlanPaySuccessDialog;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayForPlanActivityTest {
    private Trip mTrip;
    private Activity mPay;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        UserSteps.login();
        mTrip = UserSteps.makeTrip();
        PrepareTripActivity prepare = UserSteps.prepare(UserSteps.main(), mTrip);
        prepare.findViewById(R.id.decision_tab_tailor_btn).performClick();
        mPay = AppTestSupport.startNext(prepare);
        assertEquals(PayForPlanActivity.class, mPay.getClass());
    }

    @After
    public void tearDown() {
        // The paid answer is a static switch, so it is turned off to keep one test's success from
        // reaching the next.
        PaymentActivity.setAnswerPaidForTest(false);
    }

    private Dialog payAndShowResult() {
        UserSteps.pay(mPay, mPay.findViewById(R.id.confirm));
        return ShadowDialog.getLatestDialog();
    }

    private int color(Dialog dialog, int id) {
        return ((Button) dialog.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void thePayPageShows_theOrderIsForTheTrip_unpaidFails_paidShowsThePlanDialog() throws Exception {
        WebView page = (WebView) mPay.findViewById(R.id.webView);
        // The expected URL is the pay_url string, compared with the last URL the web view loaded.
        assertEquals(mPay.getString(R.string.pay_url), shadowOf(page).getLastLoadedUrl());

        Dialog failed = payAndShowResult();
        assertTrue(failed instanceof PayFailedDialog && failed.isShowing());
        // After the failed payment the server holds one plan order of 99.00 whose title ends with
        // the trip's title, which ties the order to this trip.
        List<Order> orders = BaseActivity.API.getOrders().execute().body();
        assertEquals(1, orders.size());
        assertEquals(Order.ORDER_PRODUCT.plan, orders.get(0).getProduct());
        assertEquals("99.00", orders.get(0).getAmount());
        assertTrue(orders.get(0).getTitle().endsWith(mTrip.getTitle()));

        PaymentActivity.setAnswerPaidForTest(true);
        // Read before the paid attempt, because a paid plan is expected to add one chance.
        int chances = App.sInstance.getTripAvailableCount();
        Dialog success = payAndShowResult();
        assertTrue(success instanceof PlanPaySuccessDialog && success.isShowing());
        assertEquals(chances + 1, App.sInstance.getTripAvailableCount());
        // a social login has no phone yet: the account button is the marked one
        int cyan = ContextCompat.getColor(mPay, R.color.app_cyan_color);
        assertEquals(cyan, color(success, R.id.pay_perfect_info));
        // The view-order button must not carry the mark, so only one of the two is highlighted.
        assertNotEquals(cyan, color(success, R.id.pay_view_order));
        // Tapping the marked button opens the account screen.
        success.findViewById(R.id.pay_perfect_info).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(mPay).getNextStartedActivity().getComponent().getClassName());
    }
}
