/*
 * Drives a TimerButton through a countdown: onStart saves the label and disables the button,
 * onUpdate writes each remaining second, and onFinish restores the label and re-enables it.
 * onStart must run before onFinish, since the saved label is captured only there.
 */
package com.valbenex.assistant.android.adapter;

import android.content.Context;

import com.valbenex.assistant.android.view.TimerButton;

public class TimerUpdateAdapter implements TimerButton.OnTimerUpdateListener {

    private Context mContext;
    private TimerButton mButton;
    private CharSequence startText;
    private int mUpdateStrId;

    public TimerUpdateAdapter(Context context, TimerButton button, int updateStrId) {
        mContext = context;
        mButton = button;
        mUpdateStrId = updateStrId;
    }

    @Override
    public void onStart() {
        startText = mButton.getText();
        int textColor = mButton.getCurrentTextColor();
        mButton.setEnabled(false);
        // Reapplying the current color as a fixed color keeps the disabled button from switching
        // to a disabled text color.
        mButton.setTextColor(textColor);
    }

    @Override
    public void onUpdate(int second) {
        String msg;
        // -1 means no format string, so second 5 shows as "5"; otherwise 5 is passed as the format
        // argument.
        if (mUpdateStrId != -1) {
            msg = mContext.getString(mUpdateStrId, second);
        } else {
            msg = second + "";
        }
        mButton.setText(msg);
    }

    @Override
    public void onFinish() {
        mButton.setText(startText);
        mButton.setEnabled(true);
    }
}
