/*
 * Checks the order list screen, reached from tab 3 of the main screen. setUp logs in, makes a
 * trip, and posts one chance order and one plan order straight through the API. It then waits
 * until two rows are laid out. mPlanCharge keeps the plan order's charge so its order number can
 * be matched in its row. The helpers read rows by adapter position and pay one through
 * UserSteps.pay, which returns the charge JSON. Payment fails or succeeds according to
 * PaymentActivity.setAnswerPaidForTest, which tearDown turns off so each test starts unpaid.
 */
package com.valbenex.assistant.android.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pingplusplus.android.PaymentActivity;
import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.activity.MainActivity;
import com.valbenex.assistant.android.activity.user.AccountActivity;
import com.valbenex.assistant.android.adapter.OrderAdapter;
import com.valbenex.assistant.android.bean.Order;
import com.valbenex.assistant.android.bean.Trip;
import com.valbenex.assistant.android.dialog.ChancePaySuccessDialog;
import com.valbenex.assistant.android.dialog.DoubleBtnDialog;
import com.valbenex.assistant.android.dialog.SinglePaySuccessDialog;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

/**
 * Two unpaid orders made as the pay screens make them (a chance, then a plan for the trip); the
 * list shows the newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {
    private Activity mOrders;
    private RecyclerView mList;
    private Map<String, Object> mPlanCharge;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        UserSteps.login();
        Trip trip = UserSteps.makeTrip();
        BaseActivity.API.postChanceOrder("chance", "wx").execute();
        mPlanCharge = BaseActivity.API.postPlanOrder("plan", "alipay", trip.getUuid()).execute().body();
        MainActivity main = UserSteps.main();
        UserSteps.tab(main, 3);
        main.findViewById(R.id.my_order).performClick();
        mOrders = AppTestSupport.startNext(main);
        assertEquals(OrderActivity.class, mOrders.getClass());
        mList = (RecyclerView) mOrders.findViewById(R.id.recycler);
        // The wait needs both an adapter and two laid-out children, because row() reads view
        // holders, which exist only for laid-out positions; the 5000 ms bound fails the test
        // instead of hanging.
        assertTrue(AppTestSupport.waitUntil(() -> mList.getAdapter() != null && mList.getChildCount() == 2, 5000));
    }

    @After
    public void tearDown() {
        // The paid answer is a static switch, so without this reset one test's success would carry
        // into the next.
        PaymentActivity.setAnswerPaidForTest(false);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a position with no laid-out holder, so
        // this throws unless setUp's wait has seen both rows.
        return mList.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Dialog payRow(int position) {
        // The row's pay button is expected to charge over "wx" whichever channel the order was
        // first posted with; the plan order was posted with "alipay".
        String charge = UserSteps.pay(mOrders, row(position).findViewById(R.id.item_order_pay));
        assertEquals("wx", JSON.parseObject(charge).getString("channel"));
        // The result is read as the latest dialog shown, so callers check its type themselves.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void ordersListed_payingAnUnpaidOneThatFailsOffersToCallTheConsultant() {
        // Row 0 is the plan order: it was posted last and is listed first.
        View plan = row(0);
        assertEquals(mOrders.getString(R.string.order_plan_deposit), text(plan, R.id.item_order_type));
        assertEquals(mOrders.getString(R.string.order_pay_waiting), text(plan, R.id.item_order_pay_type));
        assertEquals(mOrders.getString(R.string.id_model, mPlanCharge.get("order_no")), text(plan, R.id.item_order_id));
        // A price of 99.00 is shown split across two views, the whole part and ".00".
        assertEquals("99", text(plan, R.id.item_order_price_int));
        assertEquals(".00", text(plan, R.id.item_order_price_decimal));
        assertEquals(mOrders.getString(R.string.order_chance_deposit), text(row(1), R.id.item_order_type));

        Dialog failed = payRow(0);
        assertTrue(failed instanceof DoubleBtnDialog && failed.isShowing());
        failed.findViewById(R.id.dialog_confirm_btn).performClick();
        // Confirming in the failure dialog dials the consultant through ACTION_VIEW on a tel: URI,
        // and the row stays in the waiting state.
        Intent dial = shadowOf(mOrders).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:" + mOrders.getString(R.string.consult_tel), dial.getDataString());
        assertEquals(mOrders.getString(R.string.order_pay_waiting), text(row(0), R.id.item_order_pay_type));

        // the unpaid row's holder reused for a canceled order shows no pay button
        Order canceled = JSON.parseObject("{\"state\":\"canceled\",\"product\":\"chance\",\"amount\":\"9.90\"}", Order.class);
        ((RecyclerView.Adapter) new OrderAdapter(Collections.singletonList(canceled))).onBindViewHolder(mList.findViewHolderForAdapterPosition(0), 0);
        assertEquals(View.GONE, row(0).findViewById(R.id.item_order_pay_layout).getVisibility());
    }

    @Test
    public void paidPlanShowsTheSingleDialog_paidChanceAddsAChance_noPhonePromptsTheAccount_menuDials() {
        // Set before paying so both payments in this test succeed.
        PaymentActivity.setAnswerPaidForTest(true);
        Dialog plan = payRow(0);
        assertTrue(plan instanceof SinglePaySuccessDialog && plan.isShowing());
        assertEquals(mOrders.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        assertEquals(mOrders.getString(R.string.order_pay_success), text(row(0), R.id.item_order_pay_type));
        // Once paid, the row shows its receipt view.
        assertTrue(row(0).findViewById(R.id.item_order_receipt).isShown());
        plan.findViewById(R.id.dialog_got_btn).performClick();   // no phone: it opens the account
        assertEquals(AccountActivity.class.getName(), shadowOf(mOrders).getNextStartedActivity().getComponent().getClassName());

        // Read before paying for the chance so that an increase of exactly one can be checked.
        int chances = App.sInstance.getTripAvailableCount();
        Dialog chance = payRow(1);
        assertTrue(chance instanceof ChancePaySuccessDialog && chance.isShowing());
        assertEquals(chances + 1, App.sInstance.getTripAvailableCount());

        // After a payment by a user with no phone, the screen also shows a prompt that leads to
        // the account screen.
        View prompt = mOrders.findViewById(R.id.order_perfect_layout);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        mOrders.findViewById(R.id.order_perfect).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(mOrders).getNextStartedActivity().getComponent().getClassName());

        // The sale-consult menu item dials the same consultant number as the failure dialog.
        shadowOf(mOrders).clickMenuItem(R.id.menu_sale_consult);
        assertEquals("tel:" + mOrders.getString(R.string.consult_tel), shadowOf(mOrders).getNextStartedActivity().getDataString());
    }
}
