// Stand-in for the Ping++ payment screen (billing is not rebuilt). It takes no payment: it finishes
// at once with RESULT_OK and the extra "pay_result" = "fail", unless a test has called
// setAnswerPaidForTest(true), in which case the answer is "success".
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PaymentActivity extends Activity {
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    private static volatile boolean sAnswerPaid = false;

    /**
     * For tests only: make the following payments answer "success" (true) or "fail" (false).
     */
    public static void setAnswerPaidForTest(boolean paid) {
        sAnswerPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("PaymentActivity", "charge " + getIntent().getStringExtra(EXTRA_CHARGE));
        Intent data = new Intent();
        // Only "success" or "fail"; the Ping++ screen also answers "cancel" and "invalid" and adds
        // error_msg and extra_msg.
        data.putExtra("pay_result", sAnswerPaid ? "success" : "fail");
        setResult(RESULT_OK, data);
        finish();
    }
}
