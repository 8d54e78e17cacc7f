/*
 * Reuses SingleBtnDialog with a fixed payment-success message and makes its single button open
 * MainActivity through startAction with a true flag.
 */
package com.valbenex.assistant.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.MainActivity;

public class ChancePaySuccessDialog extends SingleBtnDialog{

    public ChancePaySuccessDialog(Context context) {
        super(context, context.getString(R.string.pay_chance_success_message));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The click only starts MainActivity; nothing in this listener dismisses the dialog.
        setOnBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.startAction(getContext(),true);
            }
        });
    }
}
