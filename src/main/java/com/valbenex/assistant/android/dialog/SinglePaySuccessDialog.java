/*
 * Builds a one-button payment confirmation whose button label and action depend on whether the
 * current user has a phone number.
 */
package com.valbenex.assistant.android.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.user.AccountActivity;
import com.valbenex.assistant.android.framework.App;

/**
 * Shown when a plan is paid from the order list. It is PlanPaySuccessDialog with one button, as
 * the orders are already on screen: when the user has no phone yet the button opens the account
 * to complete it, otherwise it only closes the dialog.
 */
public class SinglePaySuccessDialog extends SingleBtnDialog {

    public SinglePaySuccessDialog(Context context) {
        // Delegating to a private constructor lets the phone check run before super is called.
        // TextUtils.isEmpty counts both null and "" as missing. A current user must exist, because
        // getCurrentUser() is dereferenced directly.
        this(context, TextUtils.isEmpty(App.sInstance.getCurrentUser().getPhone()));
    }

    private SinglePaySuccessDialog(Context context, boolean needPerfectInfo) {
        super(context, context.getString(R.string.single_pay_success_message),
                context.getString(needPerfectInfo ? R.string.single_pay_success_perfect_btn
                        : R.string.single_pay_success_got_btn));
        if (needPerfectInfo) {
            // A listener is set only in this case; otherwise the button keeps whatever the base
            // dialog does by default.
            setOnBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountActivity.startAction(getContext());
                }
            });
        }
    }
}
