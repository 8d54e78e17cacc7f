/*
 * A bottom sheet that lets the user pick a payment platform in a radio group and then reports the
 * choice. onCreate inflates dialog_pay and stretches the window across the bottom with its own
 * animation. initView checks the first radio button so one option starts selected. A tap on the
 * pay view dismisses the dialog, maps the checked id to a PLATFORM, logs a click event and calls
 * the OnPayListener.
 */
package com.valbenex.assistant.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.framework.App;

public class PayDialog extends Dialog implements View.OnClickListener {
    public static int REQUEST_CODE_PAYMENT_WX = 17;
    public static int REQUEST_CODE_PAYMENT_ALIPAY = 18;

    /**
     * Each constant carries the request code above through getRequestCode, and its name forms the
     * logged event, as in "click_pay_wx".
     */
    public enum PLATFORM {
        wx(REQUEST_CODE_PAYMENT_WX),
        alipay(REQUEST_CODE_PAYMENT_ALIPAY);
        private int requestCode;

        PLATFORM(int code) {
            this.requestCode = code;
        }

        public int getRequestCode() {
            return requestCode;
        }

    }

    private TextView mTitleView;
    private String mTitleText;

    private RadioGroup mRadioGroup;
    private View mPay;

    private OnPayListener mPayListener;

    public PayDialog(Context context, String titleText) {
        super(context, R.style.customize_dialog);
        this.mTitleText = titleText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is called before setContentView, since window features must be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pay, null, false);
        setContentView(rootView);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Full width with wrapped height and BOTTOM gravity makes the dialog sit along the bottom
        // edge.
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.custom_dialog_anim);
        initView(rootView);
        setCanceledOnTouchOutside(true);
    }

    private void initView(View rootView) {
        mTitleView = (TextView) rootView.findViewById(R.id.pay_title);
        mPay = rootView.findViewById(R.id.pay);
        mPay.setOnClickListener(this);
        // The group is found through the dialog, which works because setContentView has already
        // attached rootView.
        mRadioGroup = (RadioGroup) findViewById(R.id.pay_method);
        mTitleView.setText(mTitleText);
        // Child 0 of pay_method must be a RadioButton for this cast and the default selection.
        RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(0);
        radioButton.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first; the radio group keeps its checked state, so it can still be
        // read afterwards.
        dismiss();
        PLATFORM platform = null;
        // Example: a checked pay_alipay gives PLATFORM.alipay, which is logged as
        // "click_pay_alipay" and passed to the listener with request code 18.
        switch (mRadioGroup.getCheckedRadioButtonId()) {
            case R.id.pay_wechat:
                platform = PLATFORM.wx;
                break;
            case R.id.pay_alipay:
                platform = PLATFORM.alipay;
                break;
        }
        App.eventLoginedLog("click_pay_" + platform.name());
        // The listener is optional; without one, the choice is only logged.
        if (mPayListener != null) {
            mPayListener.onPay(platform);
        }
    }

    public void setOnPayListener(OnPayListener l) {
        this.mPayListener = l;
    }

    public interface OnPayListener {
        void onPay(PLATFORM platform);
    }
}
