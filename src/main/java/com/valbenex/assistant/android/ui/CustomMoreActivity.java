/*
 * Offers two ways to get another travel plan: paying a deposit, or sharing the app or a trip.
 * Sharing goes through SocialSDK, set up in onCreate. Its results come back as ShareBusEvents on
 * an Otto bus that initEvents registers with and onDestroy unregisters from. Paying starts with
 * PayDialog, whose chosen platform reaches onPay. onPay posts a chance order and opens the payment
 * screen with the returned charge, and onActivityResult reads the outcome, adding one to the
 * available trip count on success.
 */
package com.valbenex.assistant.android.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elbbbird.android.socialsdk.SocialSDK;
import com.elbbbird.android.socialsdk.model.SocialShareScene;
import com.elbbbird.android.socialsdk.otto.BusProvider;
import com.elbbbird.android.socialsdk.otto.ShareBusEvent;
import com.squareup.otto.Subscribe;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.Order;
import com.valbenex.assistant.android.bean.SimpleCountry;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.dialog.ChancePaySuccessDialog;
import com.valbenex.assistant.android.dialog.PayDialog;
import com.valbenex.assistant.android.dialog.PayFailedDialog;
import com.valbenex.assistant.android.frag.ShareTripFrag;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CustomMoreActivity extends BaseActivity implements View.OnClickListener, PayDialog.OnPayListener {

    /**
     * Type codes given to SocialShareScene to tell an app share (1) from a trip share (2).
     */
    private static int SHARE_APP_TYPE = 1;
    private static int SHARE_TRIP_TYPE = 2;
    private View mCustomByPay;
    private View mShare;

    public static void startAction(Activity activity) {
        Intent intent = new Intent(activity, CustomMoreActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_more);

        //init sdk
        SocialSDK.init(getString(R.string.wechat_auth_id), getString(R.string.weibo_auth_id),
                getString(R.string.qq_auth_id));
    }

    @Override
    protected void initViews() {
        mCustomByPay = findViewById(R.id.custom_by_pay);
        mShare = findViewById(R.id.share);
    }

    @Override
    protected void initEvents() {
        // Registration lets onShareResult receive events; it stays active until onDestroy
        // unregisters it.
        BusProvider.getInstance().register(this);
        mCustomByPay.setOnClickListener(this);
        mShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                App.eventLog("logined_click_share_app_website_for_more_planning_button");
                openShearPanel();
                break;
            case R.id.custom_by_pay:
                PayDialog dialog = new PayDialog(this, getString(R.string.pay_chance_deposit_title));
                // The dialog reports the chosen platform back through onPay.
                dialog.setOnPayListener(this);
                dialog.show();
                break;
        }
    }

    private void openShearPanel() {
        List<SimpleTrip> shareTrips = new ArrayList<>();
        for (SimpleTrip trip : App.sInstance.mTrips) {
            if (trip.getState() != SimpleTrip.STATE.making) {
                shareTrips.add(trip);
            }
        }
        // With no trips there is nothing to pick, so the app itself is shared. Otherwise a sheet
        // lets the user pick a trip, and that trip is shared.
        if (App.sInstance.isEmptyTrips()) {
            shareApp();
        } else {
            ShareTripFrag frag = new ShareTripFrag();
            frag.setOnTripClickListener(new ShareTripFrag.OnTripShareListener() {
                @Override
                public void onShare(SimpleTrip trip) {
                    shareTrip(trip);
                }
            });
            frag.show(getSupportFragmentManager(), R.id.sheet_layout);
        }
    }

    private void shareApp() {
        SocialShareScene shareScene = new SocialShareScene(SHARE_APP_TYPE, getString(R.string.app_name), getString(R.string.share_app_title),
                getString(R.string.share_app_msg), getString(R.string.share_app_icon_url), getString(R.string.share_url));
        SocialSDK.shareTo(this, shareScene);
    }

    private void shareTrip(SimpleTrip trip) {
        StringBuilder countrys = new StringBuilder();
        for (SimpleCountry country : trip.getCountries()) {
            countrys.append(country.getName() + "-");
        }
        if (countrys.length() > 0) {
            countrys.deleteCharAt(countrys.length() - 1);
        }
        // The user's avatar is preferred as the share image. TextUtils.isEmpty also treats null as
        // empty, so a missing avatar falls back to the trip's horizontal cover.
        String shareImageUrl = App.sInstance.getCurrentUser().getAvatar_url();
        if (TextUtils.isEmpty(shareImageUrl)) {
            shareImageUrl = trip.getHorizontal_cover_url();
        }
        // One of two title strings is picked at random on each share.
        int titleId = new Random().nextBoolean() ? R.string.share_trip_title_1 : R.string.share_trip_title_2;

        SocialShareScene shareScene = new SocialShareScene(SHARE_TRIP_TYPE, getString(R.string.app_name), getString(titleId, countrys.toString().replaceAll("-", "")),
                trip.getShare_url(), shareImageUrl, trip.getShare_url());
        SocialSDK.shareTo(this, shareScene);
    }

    @Subscribe
    public void onShareResult(ShareBusEvent shareEvent) {
        // Type 0 logs the success event and shows a success toast, type 1 shows an error toast,
        // and any other type is ignored.
        switch (shareEvent.getType()) {
            case 0:
                App.eventLog("logined_trigger_share_app_website_for_more_planning_succeed");
                showToast(R.string.share_success);
                break;
            case 1:
                showToast(R.string.share_error);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is read; any other result code, such as a cancelled screen, does nothing
        // here.
        if (resultCode == Activity.RESULT_OK) {
            String payResult = data.getExtras().getString("pay_result");
            // The "pay_result" string chooses the outcome. "success" logs the platform by request
            // code and grants the chance, and any other value is shown in PayFailedDialog as it
            // came.
            switch (payResult) {
                case "success":
                    App.eventLoginedLog("trigger_pay_another_plan_success");
                    if (requestCode == PayDialog.REQUEST_CODE_PAYMENT_ALIPAY) {
                        App.eventLoginedLog("trigger_pay_alipay");

                    } else if (requestCode == PayDialog.REQUEST_CODE_PAYMENT_WX) {
                        App.eventLoginedLog("trigger_pay_wx");
                    }
                    // One paid chance adds one plan, so 2 available becomes 3.
                    App.sInstance.setTripAvailableCount(App.sInstance.getTripAvailableCount() + 1);
                    new ChancePaySuccessDialog(this).show();
                    break;
                default:
                    new PayFailedDialog(this, payResult).show();
                    break;
            }
        }
    }

    @Override
    public void onPay(final PayDialog.PLATFORM plat) {
        App.eventLoginedLog("click_make_another_plan");
        // The enum constant's name is sent as the payment channel. The same constant's request
        // code later tells onActivityResult which platform paid.
        String platString = plat.name();
        API.postChanceOrder(Order.ORDER_PRODUCT.chance.name(), platString).enqueue(new HttpCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> obj) {
                Intent intent = new Intent();
                String packageName = getPackageName();
                // The payment screen is addressed by class name under the app's own package, taken
                // from getPackageName.
                ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                intent.setComponent(componentName);
                // The server's response map is serialised to a JSON string with fastjson and
                // passed as the charge.
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", new JSONObject(obj).toJSONString());
                startActivityForResult(intent, plat.getRequestCode());
            }
        });
    }

}
