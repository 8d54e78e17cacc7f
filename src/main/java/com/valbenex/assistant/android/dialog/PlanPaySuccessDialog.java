/*
 * Dialog shown after a payment, with two buttons: one opens the order screen and the other opens
 * the account screen. Which button gets the cyan text colour depends on whether the current user
 * has a phone number stored.
 */
package com.valbenex.assistant.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.pay.OrderActivity;
import com.valbenex.assistant.android.activity.user.AccountActivity;
import com.valbenex.assistant.android.framework.App;

public class PlanPaySuccessDialog extends Dialog implements View.OnClickListener {

    private Button mViewOrderBtn;
    private Button mPerfertInfoBtn;

    public PlanPaySuccessDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this stays ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getContext(), R.layout.dialog_pay_success, null);
        setContentView(view);
        initViews(view);
        initEvents();
    }

    /**
     * An empty or null phone colours the account-info button; any stored phone colours the
     * view-order button instead.
     */
    private void initViews(View view) {
        mPerfertInfoBtn = (Button) view.findViewById(R.id.pay_perfect_info);
        mViewOrderBtn = (Button) view.findViewById(R.id.pay_view_order);
        if (TextUtils.isEmpty(App.sInstance.getCurrentUser().getPhone())) {
            mPerfertInfoBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.app_cyan_color));
        } else {
            mViewOrderBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.app_cyan_color));
        }
    }

    private void initEvents() {
        mPerfertInfoBtn.setOnClickListener(this);
        mViewOrderBtn.setOnClickListener(this);
    }

    /**
     * Every click dismisses the dialog first, then starts the activity matching the clicked
     * button's id.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.pay_view_order:
                OrderActivity.startAction(getContext());
                break;
            case R.id.pay_perfect_info:
                AccountActivity.startAction(getContext());
                break;
        }
    }
}
