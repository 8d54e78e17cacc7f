/*
 * A SweetAlert progress dialog that stays up for at least a minimum time. The constructor records
 * the creation time and the minimum duration, and the createDialog factories set the bar color and
 * title and show the dialog at once. dismiss compares the time since creation with that minimum
 * and either closes now or posts the close to a Handler for the time that is left.
 */
package com.valbenex.assistant.android.dialog;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valbenex.assistant.android.R;

public class LoadingDialog extends SweetAlertDialog {
    public static final long SHORT_DURATION = 1000l;
    public static final long LONG_DURATION = 1500l;
    /**
     * new Handler() binds to the Looper of the thread that builds the dialog, so the posted close
     * runs on that thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mHandlerTask = new Runnable() {
        @Override
        public void run() {
            try {
                // This calls the superclass dismiss directly, because this class's own dismiss
                // would run the timing check again.
                LoadingDialog.super.dismiss();
            } catch (Exception e) {
                // intercept system exception
            }
        }
    };

    private long mCreateMs;
    private long mDuration;

    public LoadingDialog(Context context, int alertType, long duration) {
        super(context, alertType);
        mCreateMs = System.currentTimeMillis();
        mDuration = duration;
    }

    public static LoadingDialog createDialog(Context context, String content, int color, long duration) {
        LoadingDialog sweetAlertDialog = new LoadingDialog(context, SweetAlertDialog.PROGRESS_TYPE, duration);
        sweetAlertDialog.getProgressHelper().setBarColor(color);
        // A null or empty content becomes an empty title rather than a null one.
        sweetAlertDialog.setTitleText(TextUtils.isEmpty(content) ? "" : content);
        sweetAlertDialog.show();
        return sweetAlertDialog;
    }

    public static LoadingDialog createDialog(Context context, String content) {
        // The short overloads fill in the color from sync_progress_bar_color and SHORT_DURATION
        // (1000 ms) unless a duration is given.
        return createDialog(context, content, getDefProgressColor(context), SHORT_DURATION);
    }

    public static LoadingDialog createDialog(Context context, String content, long duration) {
        return createDialog(context, content, getDefProgressColor(context), duration);
    }

    public static LoadingDialog createDialog(Context context) {
        return createDialog(context, "Loading...", getDefProgressColor(context), SHORT_DURATION);
    }

    private static int getDefProgressColor(Context context) {
        return ContextCompat.getColor(context, R.color.sync_progress_bar_color);
    }

    @Override
    public void dismiss() {
        long endMs = System.currentTimeMillis();
        // Example: mDuration 1000 and a dismiss 300 ms after creation give 300 - 1000 = -700, so
        // the close is posted 700 ms later; at 1200 ms the result is 200 and it closes at once.
        long duration = endMs - mCreateMs - mDuration;
        if (duration >= 0) {
            mHandlerTask.run();
        } else {
            mHandler.postDelayed(mHandlerTask, -duration);
        }
    }

}
