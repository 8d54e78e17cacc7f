/*
 * Lists the current user's orders and runs payment for one of them. initEvents registers the
 * activity on the default EventBus and calls onRefresh, which fetches the orders and installs a
 * new adapter. A PayEvent posted on the bus opens a PayDialog; the chosen platform requests a
 * charge from the server, and the charge is handed to an in-package payment activity started for a
 * result. onActivityResult reads the pay_result extra: on success it logs events, marks the
 * remembered order paid and shows a dialog for that product; on failure it offers a call to the
 * consult number. mPayOrder carries the order across that round trip, and onDestroy undoes the bus
 * registration.
 */
package com.valbenex.assistant.android.activity.pay;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.user.AccountActivity;
import com.valbenex.assistant.android.adapter.OrderAdapter;
import com.valbenex.assistant.android.bean.Order;
import com.valbenex.assistant.android.bean.event.PayEvent;
import com.valbenex.assistant.android.dialog.ChancePaySuccessDialog;
import com.valbenex.assistant.android.dialog.DoubleBtnDialog;
import com.valbenex.assistant.android.dialog.PayDialog;
import com.valbenex.assistant.android.dialog.SinglePaySuccessDialog;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class OrderActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mRefershLayout;
    private RecyclerView mRecyclerView;
    private ViewGroup mPerfectLayout;
    private Button mPerfectBtn;

    /**
     * Set just before the payment activity is launched and read in onActivityResult, so the result
     * can be tied back to the order being paid.
     */
    private Order mPayOrder;

    /**
     * The last list returned by the server; it stays null until the first successful load, and
     * refershOrderType checks it before touching the adapter.
     */
    private List<Order> mOrders;

    public static void startAction(Context context) {
        Intent intent = new Intent(context, OrderActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
    }

    @Override
    protected void initViews() {
        mPerfectLayout = (ViewGroup) findViewById(R.id.order_perfect_layout);
        mPerfectBtn = (Button) findViewById(R.id.order_perfect);
        mRefershLayout = (SwipeRefreshLayout) findViewById(R.id.order_refersh_layout);
        mRefershLayout.setColorSchemeResources(R.color.green_btn_def_color);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The prompt to complete the profile appears only when the current user has no phone
        // number; nothing in this class hides it again.
        if (TextUtils.isEmpty(App.sInstance.getCurrentUser().getPhone())) {
            mPerfectLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvents() {
        // This registration pairs with the unregister in onDestroy; while registered, EventBus
        // delivers each PayEvent to onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
        mPerfectBtn.setOnClickListener(this);
        mRefershLayout.setOnRefreshListener(this);
        // The list loads once on start, without waiting for a pull to refresh.
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_perfect:
                AccountActivity.startAction(this);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_order, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the consult item is handled here; any other item falls through to the base class,
        // whose return value is passed on.
        boolean handle = false;
        switch (item.getItemId()){
            case R.id.menu_sale_consult:
                callConsult();
                handle = true;
                break;
            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }

    @Override
    public void onRefresh() {
        // Each successful load builds a fresh OrderAdapter over the new list rather than updating
        // the old one.
        API.getOrders().enqueue(new HttpCallBack<List<Order>>() {
            @Override
            public void onSuccess(List<Order> object) {
                mOrders = object;
                mRecyclerView.setAdapter(new OrderAdapter(mOrders));
            }

            @Override
            public void onFinish() {
                mRefershLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Any component that posts a PayEvent on the default bus opens the pay dialog here for the
     * order the event carries.
     */
    public void onEventMainThread(PayEvent event) {
        showPayDialog(event.order);
    }

    private void showPayDialog(final Order order) {
        // Title and logged event depend on the product: plan orders get the plan deposit title and
        // "click_make_another_plan", and every other product gets the chance deposit title and
        // "click_confirm_pay_button".
        final PayDialog dialog = new PayDialog(this, getString(order.getProduct() == Order.ORDER_PRODUCT.plan ?
                R.string.pay_plan_deposit_title : R.string.pay_chance_deposit_title));
        dialog.setOnPayListener(new PayDialog.OnPayListener() {
            @Override
            public void onPay(PayDialog.PLATFORM platform) {
                App.eventLoginedLog(order.getProduct() == Order.ORDER_PRODUCT.plan ? "click_make_another_plan" : "click_confirm_pay_button");
                pay(order, platform);
            }
        });
        dialog.show();
    }

    private void pay(final Order order, final PayDialog.PLATFORM payType) {
        // The platform enum's name is sent as the channel string, and its request code is used
        // later so onActivityResult can tell which platform was used.
        API.getCharge(order.getId(), payType.name()).enqueue(new HttpCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> obj) {
                Intent intent = new Intent();
                String packageName = getPackageName();
                // The payment screen is addressed by class name inside this app's own package,
                // e.g. package a.b gives a.b.wxapi.WXPayEntryActivity, and the server's charge map
                // goes to it as JSON under a fixed extra key.
                ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                intent.setComponent(componentName);
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", new JSONObject(obj).toString());
                // The order is remembered only once the server has returned a charge, immediately
                // before the payment screen starts.
                mPayOrder = order;
                startActivityForResult(intent, payType.getRequestCode());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are examined. The outcome is the pay_result string: "success"
        // marks the order paid, "fail" or "invalid" shows the failure dialog, and any other value
        // does nothing.
        if (resultCode == RESULT_OK) {
            String result = data.getExtras().getString("pay_result");
            switch (result) {
                case "success":
                    // The product decides the success event name, and the request code adds a
                    // second event naming the platform.
                    App.eventLoginedLog(mPayOrder.getProduct() == Order.ORDER_PRODUCT.plan ? "trigger_pay_another_plan_success" : "trigger_pay_advance_success");
                    if (requestCode == PayDialog.REQUEST_CODE_PAYMENT_ALIPAY) {
                        App.eventLoginedLog("trigger_pay_alipay");
                    } else if (requestCode == PayDialog.REQUEST_CODE_PAYMENT_WX) {
                        App.eventLoginedLog("trigger_pay_wx");
                    }
                    refershOrderType(mPayOrder);
                    showToast(R.string.pay_success);
                    break;
                case "fail":
                case "invalid":
                    // The confirm button of this two-button dialog dismisses it and then dials the
                    // consult number.
                    DoubleBtnDialog dialog = new DoubleBtnDialog(this, getString(R.string.pay_failed), getString(R.string.pay_failed_message_with_consult), getString(R.string.dialog_got_it),
                            getString(R.string.call_consult)) {
                        @Override
                        public void onConfirmClick() {
                            dismiss();
                            callConsult();
                        }
                    };
                    dialog.show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The state is set on the order object passed in and the adapter is told to redraw, so a row
     * shows as paid only if that same object is held in mOrders.
     */
    private void refershOrderType(Order order) {
        // If no order list has been loaded yet, nothing happens, not even the success dialog.
        if (mOrders != null) {
            order.setState(Order.ORDER_STATE.paid);
            mRecyclerView.getAdapter().notifyDataSetChanged();

            Dialog dialog = null;
            switch (order.getProduct()) {
                case plan:
                    dialog = new SinglePaySuccessDialog(this);
                    break;
                case chance:
                    // A paid chance order adds one to the app-wide trip count, e.g. 2 becomes 3,
                    // before its dialog appears; a plan order only shows its dialog, and other
                    // products show none.
                    App.sInstance.setTripAvailableCount(App.sInstance.getTripAvailableCount() + 1);
                    dialog = new ChancePaySuccessDialog(this);
                    break;
                default:
            }

            if (dialog != null) {
                dialog.show();
            }
        }
    }

    private void callConsult() {
        String phone = getString(R.string.consult_tel);
        // ACTION_VIEW on a tel: URI opens the dialer with the number filled in; it does not place
        // the call.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone));
        startActivity(intent);
    }
}
