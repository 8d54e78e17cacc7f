/*
 * Button carrying a countdown: start() creates a CountDownTimer running for mDuration ms and
 * ticking every mTimeinterval ms, and reports start, each tick's remaining whole seconds and the
 * finish to an optional OnTimerUpdateListener. mTimeCount doubles as the running flag read by
 * isRunning(). The button itself never changes its text or enabled state; only the listener reacts
 * to the countdown.
 */
package com.valbenex.assistant.android.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class TimerButton extends Button {
	private static final String TAG = TimerButton.class.getSimpleName();
	/**
	 * One minute, reported once per second by default.
	 */
	public static final long DEF_TIME_DURATION = 60*1000;
	public static final long DEF_TIME_INTERVAL = 1000;

	public interface OnTimerUpdateListener {
		public void onUpdate(int second);
		public void onStart();
		public void onFinish();
	}

	/**
	 * Read only by start(), so changing either value affects the next countdown, not a running
	 * one.
	 */
	private long mDuration = DEF_TIME_DURATION;
	private long mTimeinterval = DEF_TIME_INTERVAL;

	public TimerButton(Context context) {
		this(context, null);
	}

	public TimerButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A later setOnClickListener call replaces this logging listener.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e(TAG, "onClick");
			}
		});
	}

	public long getDuration() {
		return mDuration;
	}

	public void setDuration(long mDuration) {
		this.mDuration = mDuration;
	}

	public long getTimeinterval() {
		return mTimeinterval;
	}

	public void setTimeinterval(int mTimeinterval) {
		this.mTimeinterval = mTimeinterval;
	}

	private TimeCount mTimeCount;
	/**
	 * Calling this while a countdown is running does nothing, since mTimeCount is cleared only in
	 * onFinish or when the button is detached.
	 */
	public void start() {
		if(mTimeCount == null) {//防止重复启动倒计时
			mTimeCount = new TimeCount(getDuration(), getTimeinterval());
			mTimeCount.start();
			if (mListener != null) mListener.onStart();
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(null != mTimeCount){
			mTimeCount.cancel();
			// Cleared so that start() runs again once the button is reattached.
			mTimeCount = null;
		}
	}

	private class TimeCount extends CountDownTimer {
		TimeCount(long mDuration, long mTimeinterval) {
			super(mDuration, mTimeinterval);//参数依次为总时长, 时间间隔(时间单位都是毫秒)
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (mListener != null) {
				// Remaining time in whole seconds, truncated, e.g. 59400 ms gives 59.
				mListener.onUpdate((int) (millisUntilFinished / 1000));
			}
		}

		@Override
		public void onFinish() {					//倒计时结束后
			// Cleared before notifying, so the listener may call start() again from inside
			// onFinish.
			mTimeCount = null;
			if (mListener != null) {
				mListener.onFinish();
			}
		}
	}

	public boolean isRunning() {
		return null != mTimeCount;
	}

	public OnTimerUpdateListener getOnTimerUpdateListener() {
		return mListener;
	}

	private OnTimerUpdateListener mListener;

	/**
	 * May be null; every callback checks it, and setting a new one replaces the old.
	 */
	public void setOnTimerUpdateistener(OnTimerUpdateListener listener) {
		mListener = listener;
	}
}
