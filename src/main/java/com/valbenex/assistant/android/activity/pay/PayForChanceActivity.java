/*
 * Offers two ways to get more trip plans: paying for an extra planning chance, or sharing the app
 * or a finished trip. The pay button opens a PayDialog; its onPay callback posts an order and
 * starts the payment activity for a result, and onActivityResult adds one to the app-wide trip
 * count on success. Sharing goes through SocialSDK, and the outcome comes back on the Otto bus to
 * onShareResult. The bus registration made in initEvents is undone in onDestroy, so events stop
 * reaching a destroyed activity.
 */
package com.valbenex.assistant.android.activity.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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
import com.valbenex.assistant.android.dialog.ShareTripDialog;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 继续付款页面
 */
public class PayForChanceActivity extends BaseActivity implements View.OnClickListener, PayDialog.OnPayListener {
    /**
     * Label showing the original price; initViews strikes it through so it reads as the old price.
     */
    private TextView mOriginalView;

    private View mPay;

    private View mShare;

    /**
     * Passed as the first SocialShareScene argument to tell an app share from a trip share.
     */
    private static int SHARE_APP_TYPE = 1;

    private static int SHARE_TRIP_TYPE = 2;

    public static void startAction(Activity activity) {
        Intent intent = new Intent(activity, PayForChanceActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SocialSDK is set up here with the three platform app ids, before any share button can be
        // pressed.
        setContentView(R.layout.activity_custom_more);
        // 初始化分享参数
        SocialSDK.init(getString(R.string.wechat_auth_id), getString(R.string.weibo_auth_id), getString(R.string.qq_auth_id));
    }

    @Override
    protected void initViews() {
        mPay = findViewById(R.id.pay);
        mShare = findViewById(R.id.share);
        mOriginalView = (TextView) findViewById(R.id.pay_original_price);
        mOriginalView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 设置中间的划线
    }

    @Override
    protected void initEvents() {
        // Registering here and unregistering in onDestroy keeps the pair balanced so onShareResult
        // only fires while the activity is alive.
        BusProvider.getInstance().register(this);
        mPay.setOnClickListener(this);
        mShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay:
                // This activity is the dialog's OnPayListener, so choosing a platform calls onPay
                // below.
                PayDialog dialog = new PayDialog(this, getString(R.string.pay_chance_deposit_title));
                dialog.setOnPayListener(this);
                dialog.show();
                break;
            case R.id.share:
                App.eventLog("logined_click_share_app_website_for_more_planning_button");
                openShearPanel();
                break;
        }
    }

    /**
     * Shares the app when the user has no trip outside the making state; otherwise it lets the
     * user pick a trip to share from a ShareTripDialog.
     */
    private void openShearPanel() {
        List<SimpleTrip> trips = new ArrayList<>();
        for(SimpleTrip trip : App.sInstance.mTrips) {
            if(trip.getState() != SimpleTrip.STATE.making) trips.add(trip);
        }
        if(isEmptyFinishTrips()) shareApp();
        else {
            ShareTripDialog frag = new ShareTripDialog(this);
            frag.setOnTripClickListener(new ShareTripDialog.OnTripShareListener() {
                @Override
                public void onShare(SimpleTrip trip) {
                    shareTrip(trip);
                }
            });
            frag.show();
        }
    }

    /**
     * Returns true when every trip in App.sInstance.mTrips is still in the making state, including
     * when the list is empty, so an empty list leads to an app share.
     */
    private boolean isEmptyFinishTrips(){
        for(SimpleTrip trip : App.sInstance.mTrips) {
            if(trip.getState() != SimpleTrip.STATE.making) {
                return false;
            }
        }
        return true;
    }

    private void shareApp(){
        SocialShareScene scene = new SocialShareScene(
                SHARE_APP_TYPE,
                getString(R.string.app_name),
                getString(R.string.share_app_title),
                getString(R.string.share_app_msg),
                getString(R.string.share_app_icon_url),
                getString(R.string.share_url));
        SocialSDK.shareTo(this, scene);
    }

    /**
     * The title joins country names with "-", drops the trailing dash, then strips all dashes
     * before formatting. For France and Italy that gives "France-Italy-", then "France-Italy",
     * then "FranceItaly".
     */
    private void shareTrip(SimpleTrip trip){
        StringBuilder countrys = new StringBuilder();
        for(SimpleCountry country : trip.getCountries()) {
            countrys.append(country.getName() + "-");
        }
        if(countrys.length() > 0) {
            countrys.deleteCharAt(countrys.length() - 1);
        }
        // The user's avatar is the share image; the trip's horizontal cover is used when the
        // avatar URL is null or empty.
        String shareImageUrl = App.sInstance.getCurrentUser().getAvatar_url();
        if(TextUtils.isEmpty(shareImageUrl)) shareImageUrl = trip.getHorizontal_cover_url();

        // Picks one of two title templates at random, each with equal chance.
        int i = new Random().nextBoolean() ? R.string.share_trip_title_1 : R.string.share_trip_title_2;
        SocialShareScene scene = new SocialShareScene(
                SHARE_TRIP_TYPE,
                getString(R.string.app_name),
                getString(i, countrys.toString().replaceAll("-","")),
                trip.getShare_url(),
                shareImageUrl,
                trip.getShare_url());
        SocialSDK.shareTo(this, scene);
    }

    @Subscribe
    public void onShareResult(ShareBusEvent event) {
        // Type 0 is success and type 1 is failure; any other type shows nothing.
        switch (event.getType()) {
            case 0: // 分享成功
                App.eventLog("logined_trigger_share_app_website_for_more_planning_succeed");
                showToast(R.string.share_success);
                break;
            case 1: // 分享失败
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
        // Results other than RESULT_OK are ignored, so no dialog appears for them.
        if (resultCode == RESULT_OK) {
            String errorMsg = data.getExtras().getString("pay_result");
            // Any pay_result other than "success" is shown as is in a PayFailedDialog.
            switch (errorMsg) {
                case "success":
                    App.eventLoginedLog("trigger_pay_another_plan_success");
                    // The request code is the one onPay passed from platform.getRequestCode(), so
                    // it tells which platform was used.
                    if (requestCode == PayDialog.REQUEST_CODE_PAYMENT_ALIPAY) {
                        App.eventLoginedLog("trigger_pay_alipay");
                    } else if (requestCode == PayDialog.REQUEST_CODE_PAYMENT_WX) {
                        App.eventLoginedLog("trigger_pay_wx");
                    }
                    // Adds one plan chance to the app-wide count right away, without waiting for a
                    // server refresh.
                    App.sInstance.setTripAvailableCount(App.sInstance.getTripAvailableCount() + 1);
                    ChancePaySuccessDialog dl = new ChancePaySuccessDialog(this);
                    dl.show();
                    break;
                default:
                    PayFailedDialog dialog = new PayFailedDialog(this, errorMsg);
                    dialog.show();
                    break;
            }
        }
    }

    @Override
    public void onPay(final PayDialog.PLATFORM platform) {
        App.eventLoginedLog("click_make_another_plan");
        // The order is posted with the chance product name and the platform name. Only the success
        // callback is handled here, so a failed order starts no payment.
        API.postChanceOrder(Order.ORDER_PRODUCT.chance.name(), platform.name()).enqueue(new HttpCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> obj) {
                Intent intent = new Intent();
                String packageName = getPackageName();
                // The payment screen is found by class name under this app's package, so the
                // target activity must sit in the package's wxapi subpackage.
                ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                intent.setComponent(componentName);
                // The server's order response is sent on as a JSON string in the charge extra that
                // the payment screen reads.
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", new JSONObject(obj).toJSONString());
                startActivityForResult(intent, platform.getRequestCode());
            }
        });
    }
}
