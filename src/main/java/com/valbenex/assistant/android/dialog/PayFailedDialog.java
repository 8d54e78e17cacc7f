/*
 * Tells the user that a payment did not go through: the pay type "cancel" shows the pay_cancel
 * title and any other value shows pay_failed. Both buttons close the dialog, and the view-order
 * button also opens OrderActivity.
 */
package com.valbenex.assistant.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.pay.OrderActivity;

public class PayFailedDialog extends Dialog implements View.OnClickListener {

    private TextView mTitleView;
    private Button mGotBtn;
    private Button mViewOrderBtn;

    private String mPayType;

    public PayFailedDialog(Context context, String payType) {
        super(context);
        this.mPayType = payType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getContext(), R.layout.dialog_pay_failed, null);
        setContentView(view);
        initViews(view);
        initEvents();
    }

    private void initViews(View view) {
        mTitleView = (TextView) view.findViewById(R.id.pay_title);
        mGotBtn = (Button) view.findViewById(R.id.pay_got_btn);
        mViewOrderBtn = (Button) view.findViewById(R.id.pay_view_order);
        // A String switch compares with equals, so only the exact string "cancel" selects the
        // cancel title; every other value falls to the failure text.
        switch (mPayType) {
            case "cancel":
                mTitleView.setText(R.string.pay_cancel);
                break;
            default:
                mTitleView.setText(R.string.pay_failed);
                break;
        }
    }

    private void initEvents() {
        mGotBtn.setOnClickListener(this);
        mViewOrderBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // dismiss runs on every click before the id is checked, so the view-order button closes
        // the dialog before it starts OrderActivity.
        dismiss();
        switch (v.getId()) {
            case R.id.pay_got_btn:
                dismiss();
                break;
            case R.id.pay_view_order:
                // The activity is started from the dialog's own context.
                OrderActivity.startAction(getContext());
                break;
        }
    }
}
