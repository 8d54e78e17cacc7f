/*
 * Lets the user set up and pay for printing a photo album. initViews shows the cover and starts
 * two requests: the user's consignee list, whose default entry becomes the shipping address, and a
 * price quote for one copy. The plus and minus buttons change mPrintCount and request a new quote,
 * which replaces mOrder and the price views; a header toggles a breakdown built from the quote's
 * detail list. Paying needs both an address and a quote; it posts the album order with the chosen
 * platform and launches an in-package payment activity. onActivityResult handles both the address
 * picker result and the payment outcome, and opens AlbumResultActivity on success.
 */
package com.valbenex.assistant.android.activity.pay;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.setting.ManagerPlaceActivity;
import com.valbenex.assistant.android.bean.Order;
import com.valbenex.assistant.android.bean.PlaceDetail;
import com.valbenex.assistant.android.bean.album.AlbumOrder;
import com.valbenex.assistant.android.bean.album.Book;
import com.valbenex.assistant.android.dialog.PayDialog;
import com.valbenex.assistant.android.dialog.PayFailedDialog;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.valbenex.assistant.android.view.AutoResizeDraweeView;

import java.util.List;
import java.util.Map;

public class PayForAlbumActivity extends BaseActivity implements View.OnClickListener, PayDialog.OnPayListener {

    private Book mBook;
    /**
     * Kept from the last load; only its default entry is used here.
     */
    private List<PlaceDetail> mAddressList;
    /**
     * Null until a default address loads or one is picked; the pay button refuses to continue
     * while it is null.
     */
    private PlaceDetail mAddress;
    /**
     * The latest price quote; null until the first quote arrives, and both the breakdown toggle
     * and the pay button wait for it.
     */
    private AlbumOrder mOrder;

    /**
     * Number of copies to print; it starts at 1, and the minus button never takes it below 1.
     */
    private int mPrintCount = 1;

    private View mAddressGroup;
    private View mAddAddressView;
    private ViewGroup mAddressLayout;

    private TextView mNameView;
    private TextView mPhoneView;
    private TextView mAddressView;

    private TextView mPriceView;
    private TextView mPageCountView;
    private TextView mPicCountView;
    private TextView mPrintCountView;

    private AutoResizeDraweeView mAlbumPicView;

    private View mAddCountView;
    private View mSubCountView;

    private View mPriceListHeader;
    private View mPriceListArrowView;
    private ViewGroup mPriceListGroup;

    private View mPayBtn;

    public static void startAction(Activity activity, Book book) {
        Intent intent = new Intent(activity, PayForAlbumActivity.class);
        intent.putExtra("book", book);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBook = (Book) getIntent().getSerializableExtra("book");
        setContentView(R.layout.activity_pay_for_album);
    }

    @Override
    protected void initViews() {
        mAddressGroup = findViewById(R.id.order_address_group);
        mAddAddressView = findViewById(R.id.order_add_address);
        mAddressLayout = (ViewGroup) findViewById(R.id.order_address_layout);

        mNameView = (TextView) findViewById(R.id.order_name);
        mPhoneView = (TextView) findViewById(R.id.order_phone);
        mAddressView = (TextView) findViewById(R.id.order_address);

        mAlbumPicView = (AutoResizeDraweeView) findViewById(R.id.order_album_pic);

        mPriceView = (TextView) findViewById(R.id.order_price);
        mPageCountView = (TextView) findViewById(R.id.order_page_count);
        mPicCountView = (TextView) findViewById(R.id.order_pic_count);
        mPrintCountView = (TextView) findViewById(R.id.order_print_count);
        mSubCountView = findViewById(R.id.order_sub_count);
        mAddCountView = findViewById(R.id.order_add_count);

        mPriceListHeader = findViewById(R.id.order_price_list_header);
        mPriceListArrowView = findViewById(R.id.order_price_arrow);
        mPriceListGroup = (ViewGroup) findViewById(R.id.order_price_list_layout);

        mPayBtn = findViewById(R.id.order_pay);

        // The cover is loaded from a local file path at the M size.
        mAlbumPicView.setImageUrlResize(Uri.parse("file://" + mBook.getCoverLocalPath()), ImageUrlUtils.S.M);

        // Both requests run in parallel; the count label is set at once by loadPrice, while the
        // price views fill in only when the quote arrives.
        loadAddress();
        loadPrice(1);
    }

    @Override
    protected void initEvents() {
        mAddressGroup.setOnClickListener(this);
        mSubCountView.setOnClickListener(this);
        mAddCountView.setOnClickListener(this);
        mPriceListHeader.setOnClickListener(this);
        mPayBtn.setOnClickListener(this);
    }

    private void loadAddress() {
        API.getUsersConsignees(App.sInstance.getCurrentUser().getId()).enqueue(new HttpCallBack<List<PlaceDetail>>() {
            @Override
            public void onSuccess(List<PlaceDetail> object) {
                mAddressList = object;
                // Only the first entry flagged as default is applied; if none is flagged, the
                // add-address prompt stays visible and mAddress remains null.
                for (PlaceDetail address : mAddressList) {
                    if (address.is_default()) {
                        updateAddress(address);
                        break;
                    }
                }
            }
        });
    }

    private void loadPrice(int count) {
        // The label updates before the request, and each response then overwrites mOrder and the
        // price views.
        mPrintCountView.setText(count + "");
        API.getAlbumPrice(mBook.getId(), count).enqueue(new HttpCallBack<AlbumOrder>() {
            @Override
            public void onSuccess(AlbumOrder object) {
                mOrder = object;
                updatePrice(object);
            }
        });
    }

    private void updateAddress(PlaceDetail address) {
        mAddress = address;
        // Picking or loading an address swaps the add-address prompt for the filled address block.
        mAddAddressView.setVisibility(View.GONE);
        mAddressLayout.setVisibility(View.VISIBLE);

        mNameView.setText(address.getName());
        mPhoneView.setText(address.getPhone());
        mAddressView.setText(address.getDetail_address());
    }

    private void updatePrice(AlbumOrder order) {
        mPriceView.setText(order.getPrice());
        mPageCountView.setText(order.getPage_count() + "");
        mPicCountView.setText(order.getImage_count() + "");
        // A breakdown that has rows counts as open, so it is rebuilt for the new quote; a closed
        // one stays closed.
        if (mPriceListGroup.getChildCount() > 0) {
            showPriceList(order);
        }
    }

    private void showPriceList(AlbumOrder order) {
        // Rows are cleared first so repeated calls do not stack duplicates; a null or empty detail
        // list leaves no rows, and the toggle then treats the breakdown as closed.
        mPriceListGroup.removeAllViews();

        if (order.getDetail() != null) {
            for (AlbumOrder.Detail detail : order.getDetail()) {
                View itemView = View.inflate(this, R.layout.item_album_price_detail, null);
                TextView titleView = (TextView) itemView.findViewById(R.id.item_title);
                TextView priceView = (TextView) itemView.findViewById(R.id.item_price);
                titleView.setText(detail.getName());
                priceView.setText(detail.getPrice());
                mPriceListGroup.addView(itemView);
            }
        }
    }

    private void hidePriceList() {
        mPriceListGroup.removeAllViews();
    }

    /**
     * Animates from the arrow's current rotation to the target angle over 300 ms.
     */
    private void rotationArrow(float to) {
        ObjectAnimator valueAnim = ObjectAnimator.ofFloat(mPriceListArrowView, "rotation",
                mPriceListArrowView.getRotation(), to);
        valueAnim.setDuration(300);
        valueAnim.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_address_group:
                // 0x127 is the request code that onActivityResult matches to take the picked
                // address.
                ManagerPlaceActivity.startActionForResult(this, 0x127);
                break;
            case R.id.order_add_count:
                // The pre-increment stores the new count and sends it, e.g. 1 becomes 2 and the
                // quote for 2 copies is requested.
                loadPrice(++mPrintCount);
                break;
            case R.id.order_sub_count:
                if (mPrintCount > 1)
                    loadPrice(--mPrintCount);
                break;
            case R.id.order_price_list_header:
                if (mOrder != null) {
                    // The number of child rows doubles as the open or closed flag for the
                    // breakdown.
                    if (mPriceListGroup.getChildCount() > 0) {
                        hidePriceList();
                        rotationArrow(0);
                    } else {
                        showPriceList(mOrder);
                        rotationArrow(180);
                    }
                    mPriceListArrowView.setRotation(mPriceListArrowView.getRotation() + 180);
                }
                break;
            case R.id.order_pay:
                App.eventLog("click_print_album_pay_button");
                // An address is checked first and gets a toast; without a quote the tap does
                // nothing.
                if (mAddress == null) {
                    showToast(R.string.album_address_info);
                    break;
                }
                if (mOrder != null) {
                    showPayAlbumDialog();
                }
                break;
            default:
                break;
        }
    }

    private void showPayAlbumDialog() {
        PayDialog dialog = new PayDialog(this, getString(R.string.pay_album_title));
        dialog.setOnPayListener(this);
        dialog.show();
    }

    @Override
    public void onPay(final PayDialog.PLATFORM platform) {
        // mAddress and mPrintCount are read when a platform is chosen, so the order uses the
        // address and count current at that moment.
        API.postAlbumOrder(mBook.getId(), Order.ORDER_PRODUCT.album_book.name(), platform.name(), mAddress.getId(), mPrintCount)
                .enqueue(new HttpCallBack<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> object) {
                        Intent intent = new Intent();
                        String packageName = getPackageName();
                        // Uses the same in-package payment screen and charge extra key as
                        // OrderActivity, with the platform's request code so the result can be
                        // told apart.
                        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                        intent.setComponent(componentName);
                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", new JSONObject(object).toJSONString());
                        startActivityForResult(intent, platform.getRequestCode());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for 0x127 carry the picked address in the "address" extra, which replaces the
        // current one.
        if (requestCode == 0x127 && resultCode == RESULT_OK) {
            PlaceDetail address = (PlaceDetail) data.getSerializableExtra("address");
            updateAddress(address);
        } else if ((requestCode == PayDialog.REQUEST_CODE_PAYMENT_WX || requestCode == PayDialog.REQUEST_CODE_PAYMENT_ALIPAY) && resultCode == RESULT_OK) {
            String result = data.getExtras().getString("pay_result");
            // Every value other than "success", including unknown ones, shows PayFailedDialog with
            // the raw result string.
            switch (result) {
                case "success":
                    App.eventLog("trigger_print_album_pay_success");
                    if (requestCode == PayDialog.REQUEST_CODE_PAYMENT_ALIPAY) {
                        App.eventLoginedLog("trigger_pay_alipay");
                    } else if (requestCode == PayDialog.REQUEST_CODE_PAYMENT_WX) {
                        App.eventLoginedLog("trigger_pay_wx");
                    }
                    // The current book, address and quote go to the result screen as extras; this
                    // activity is not finished.
                    AlbumResultActivity.startAction(this, mBook, mAddress, mOrder);
                    break;
                case "fail":
                case "invalid":
                default:
                    PayFailedDialog dialog = new PayFailedDialog(this, result);
                    dialog.show();
                    break;
            }
        }
        // The base class receives every result, whatever its request code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
