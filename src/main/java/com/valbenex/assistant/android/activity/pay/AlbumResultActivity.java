/*
 * Shows a confirmation screen for a paid album print order. startAction packs the book, shipping
 * address and priced order into the Intent as serializable extras, onCreate unpacks them, and
 * initViews fills the cover image, recipient name, phone, address and price from them. initEvents
 * routes two buttons to the shared onClick, which returns to the main screen or opens the order
 * list. The screen keeps no state beyond the three objects it was launched with.
 */
package com.valbenex.assistant.android.activity.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.MainActivity;
import com.valbenex.assistant.android.bean.PlaceDetail;
import com.valbenex.assistant.android.bean.album.AlbumOrder;
import com.valbenex.assistant.android.bean.album.Book;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.valbenex.assistant.android.view.AutoResizeDraweeView;

public class AlbumResultActivity extends BaseActivity implements View.OnClickListener {

    private Book mBook;
    private PlaceDetail mAddress;
    private AlbumOrder mOrder;

    private AutoResizeDraweeView mHeaderPicView;
    private TextView mNameView;
    private TextView mPhoneView;
    private TextView mAddressView;
    private TextView mPriceView;
    private View mBackToMainBtn;
    private View mOrderBtn;

    /**
     * The extra keys "book", "address" and "order" must match the ones onCreate reads back with
     * getSerializableExtra, so all three objects travel as Serializable values.
     */
    public static void startAction(Activity activity, Book book, PlaceDetail address, AlbumOrder order){
        Intent intent = new Intent(activity, AlbumResultActivity.class);
        intent.putExtra("book", book);
        intent.putExtra("address", address);
        intent.putExtra("order", order);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are read before the layout is set because initViews dereferences all three; a
        // launch without an extra leaves its field null.
        mBook = (Book) getIntent().getSerializableExtra("book");
        mAddress = (PlaceDetail) getIntent().getSerializableExtra("address");
        mOrder = (AlbumOrder) getIntent().getSerializableExtra("order");

        setContentView(R.layout.activity_album_result);
    }

    @Override
    protected void initViews() {
        mHeaderPicView = (AutoResizeDraweeView) findViewById(R.id.result_header_pic);
        mNameView = (TextView) findViewById(R.id.result_name);
        mPhoneView = (TextView) findViewById(R.id.result_phone);
        mAddressView = (TextView) findViewById(R.id.result_address);
        mPriceView = (TextView) findViewById(R.id.result_price);
        mBackToMainBtn = findViewById(R.id.result_back_to_main);
        mOrderBtn = findViewById(R.id.result_to_order);

        mHeaderPicView.setImageUrlResize(Uri.parse("file://" + mBook.getCoverLocalPath()), ImageUrlUtils.S.XXH);
        mNameView.setText(mAddress.getName());
        mPhoneView.setText(mAddress.getPhone());
        mAddressView.setText(mAddress.getDetail_address());
        mPriceView.setText(mOrder.getPrice());
    }

    @Override
    protected void initEvents() {
        mBackToMainBtn.setOnClickListener(this);
        mOrderBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch starts another activity without finishing this one, so this screen stays on
        // the back stack.
        switch (v.getId()){
            case R.id.result_back_to_main:
                MainActivity.startAction(this);
                break;
            case R.id.result_to_order:
                OrderActivity.startAction(this);
                break;
            default:
                break;
        }
    }
}
