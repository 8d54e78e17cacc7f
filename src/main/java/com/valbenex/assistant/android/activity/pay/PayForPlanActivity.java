/*
 * Pay screen for one trip's plan, opened with the trip's uuid. It loads an info web page with a
 * loading indicator, and the confirm button opens a PayDialog. Choosing a platform in onPay posts
 * a plan order for that uuid and starts the payment activity for a result. onActivityResult then
 * shows a success or failure dialog, and on success raises the app-wide trip count by one.
 */
package com.valbenex.assistant.android.activity.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.Order;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.dialog.PayDialog;
import com.valbenex.assistant.android.dialog.PayFailedDialog;
import com.valbenex.assistant.android.dialog.PlanPaySuccessDialog;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.view.ValbenexProgressView;

import java.util.Map;

/**
 * 支付页面
 */
public class PayForPlanActivity extends BaseActivity implements View.OnClickListener, PayDialog.OnPayListener {


    private WebView mWebView;

    /**
     * Shown from page start to page finish while the WebView loads.
     */
    private ValbenexProgressView mProgress;

    private TextView mPayInfo;

    private TextView mConfirm;

    public static void startAction(Activity activity, SimpleTrip trip) {
        Intent intent = new Intent(activity, PayForPlanActivity.class);
        // Only the uuid travels in the intent; onPay reads it back to tie the order to this trip.
        intent.putExtra("uuid", trip.getUuid());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
    }

    @Override
    protected void initViews() {
        mPayInfo = (TextView) findViewById(R.id.pay_info);
        mConfirm = (TextView) findViewById(R.id.confirm);
        mWebView = (WebView) findViewById(R.id.webView);
        mProgress = (ValbenexProgressView) findViewById(R.id.custom_progress);
        mPayInfo.setText(Html.fromHtml(getString(R.string.planner_select_need_pay)));
        // The page loads here, while the WebViewClient that drives the progress view is set in
        // initEvents, so callbacks from this load depend on initEvents running before the page
        // starts.
        mWebView.loadUrl(getString(R.string.pay_url));
    }

    @Override
    protected void initEvents() {
        mConfirm.setOnClickListener(this);
        // The pay info page needs JavaScript on to work.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are loaded into this same WebView instead of leaving the app.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // This activity listens for the platform choice, which comes back through onPay.
                PayDialog dialog = new PayDialog(this, getString(R.string.pay_plan_deposit_title));
                dialog.setOnPayListener(this);
                dialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any resultCode other than RESULT_OK is dropped without a dialog.
        if (resultCode == RESULT_OK) {
            String errorMsg = data.getExtras().getString("pay_result");
            // Each switch branch sets this once, and the single show call below covers both
            // outcomes.
            Dialog dialog;
            switch (errorMsg) {
                case "success":
                    App.eventLoginedLog("trigger_pay_advance_success");
                    if (requestCode == PayDialog.REQUEST_CODE_PAYMENT_ALIPAY) {
                        App.eventLoginedLog("trigger_pay_alipay");
                    } else if (requestCode == PayDialog.REQUEST_CODE_PAYMENT_WX) {
                        App.eventLoginedLog("trigger_pay_wx");
                    }
                    // On success one more trip becomes available in the app-wide count.
                    App.sInstance.setTripAvailableCount(App.sInstance.getTripAvailableCount() + 1);
                    dialog = new PlanPaySuccessDialog(this);
                    break;
                default:
                    // The raw pay_result text is handed to the failure dialog to show.
                    dialog = new PayFailedDialog(this, errorMsg);
                    break;

            }
            dialog.show();
        }
    }

    @Override
    public void onPay(final PayDialog.PLATFORM platform) {
        App.eventLoginedLog("click_confirm_pay_button");
        // The uuid comes from the intent built in startAction. Only the success callback is
        // handled here, so a failed order starts no payment.
        API.postPlanOrder(Order.ORDER_PRODUCT.plan.name(), platform.name(), getIntent().getStringExtra("uuid")).enqueue(new HttpCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> obj) {
                Intent intent = new Intent();
                String packageName = getPackageName();
                // The payment activity is found by name under the app package, and its result
                // returns to onActivityResult with the platform's request code.
                ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                intent.setComponent(componentName);
                // The server's order map is sent on as JSON in the charge extra the payment screen
                // reads.
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", new JSONObject(obj).toJSONString());
                startActivityForResult(intent, platform.getRequestCode());
            }
        });
    }

}
