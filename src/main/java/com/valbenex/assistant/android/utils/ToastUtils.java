/*
 * Wraps Toast creation around one Context. showToast posts to a main-looper Handler when it is
 * called off the main thread. showSingletonToast and getSingleLongToast each keep one Toast and
 * only change its text, so a burst of messages replaces the text instead of queueing toasts. The
 * cached toasts are built on first use and kept for the life of the object.
 */
package com.valbenex.assistant.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts of the app (App.sInstance.mToaster). showToast may be called from any thread; the toast
 * is shown on the main thread.
 */
public class ToastUtils {

    private final Context mContext;
    /**
     * Bound to the main looper, so runnables posted from worker threads run where a Toast may be
     * created.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Toast mSingletonToast;
    private Toast mSingleLongToast;

    public ToastUtils(Context context) {
        mContext = context;
    }

    public void showToast(final int resId) {
        // Resolves the string on the calling thread, then follows the same threading path as the
        // text overload.
        showToast(mContext.getString(resId));
    }

    public void showToast(final String text) {
        // On the main thread the toast is shown at once rather than waiting in the message queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * One short toast reused, so repeated calls replace the text instead of queueing toasts.
     */
    public void showSingletonToast(int resId) {
        if (mSingletonToast == null) {
            mSingletonToast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
        } else {
            mSingletonToast.setText(resId);
        }
        mSingletonToast.show();
    }

    /**
     * One long toast reused, with its text set; the caller shows it.
     */
    public Toast getSingleLongToast(String text) {
        if (mSingleLongToast == null) {
            mSingleLongToast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
        } else {
            mSingleLongToast.setText(text);
        }
        return mSingleLongToast;
    }
}
