/*
 * Shows a live countdown for one trip, passed in as a serialised argument. A background AsyncTask
 * ticks once a second, lowering the trip's countdown and next_push_in fields, and publishes
 * progress so onUpdateTime redraws on the UI thread. The trip object is shared between the two
 * threads. Tapping the view opens a CountDownDialog built from the same fields, and onDestroy
 * cancels the task.
 */
package com.valbenex.assistant.android.frag;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.dialog.CountDownDialog;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseFrag;

/**
 * CountDown界面
 */
public class CountDownFrag extends BaseFrag {

    private TextView mCountDownDayView;
    private TextView mCountDownHourView;
    private TextView mCountDownMinView;
    private TextView mCountDownSecondView;
    private SimpleTrip mTrip;
    private View mCountDownDayLayout;

    public static CountDownFrag getInstance(SimpleTrip trip) {
        CountDownFrag frag = new CountDownFrag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("trip", trip);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the trip from the arguments once; the timer then changes this same SimpleTrip
        // instance in place.
        if (mTrip == null) {
            mTrip = (SimpleTrip) getArguments().getSerializable("trip");
        }
    }

    @Override
    public int createViewById() {
        return R.layout.frag_count_down;
    }

    @Override
    protected void initViews() {
        mCountDownDayLayout = find(R.id.trip_count_down_day_layout);
        mCountDownDayView = find(R.id.trip_count_down_day);
        mCountDownHourView = find(R.id.trip_count_down_hour);
        mCountDownMinView = find(R.id.trip_count_down_minute);
        mCountDownSecondView = find(R.id.trip_count_down_second);
        // A negative countdown is clamped to 0 and is neither drawn nor timed. Otherwise the first
        // frame is drawn now and the timer starts, and THREAD_POOL_EXECUTOR lets the loop run
        // beside other AsyncTasks instead of queueing behind them.
        if (mTrip.getCountdown() < 0) {
            mTrip.setCountdown(0);
        } else {
            onUpdateTime();
            mTimerCountDownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void initEvents() {
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.eventLoginedLog("click_time_counting_button");
                // Hours and minutes come from the countdown: 3725 seconds gives 1 hour and 2
                // minutes. next_push_in becomes whole minutes plus one, so 150 gives 3.
                new CountDownDialog(getActivity(),
                        mTrip.getNext_push_day(),
                        mTrip.getNext_push_in() / 60 + 1,
                        (int) mTrip.getCountdown() / (60 * 60),
                        (int) mTrip.getCountdown() % (60 * 60) / 60).show();
            }
        });
    }

    private AsyncTask mTimerCountDownTask = new AsyncTask<Object, Void, Void>() {
        @Override
        protected Void doInBackground(Object... params) {
            // Stops once cancelled or when the countdown reaches 0, checked after each one-second
            // sleep.
            while (!isCancelled() && mTrip.getCountdown() > 0) {
                SystemClock.sleep(1000);
                mTrip.setNext_push_in(mTrip.getNext_push_in() - 1);
                mTrip.setCountdown(mTrip.getCountdown() - 1);
                publishProgress();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            onUpdateTime();
        }
    };

    private void onUpdateTime() {
        // Whole days hide the day layout and show only the day count. Under a day, 3725 seconds
        // shows 01, 02 and 05 for hours, minutes and seconds.
        int day = (int) (mTrip.getCountdown() / 60 / 60 / 24);
        if (day > 0) {
            mCountDownDayLayout.setVisibility(View.GONE);
            mCountDownDayView.setVisibility(View.VISIBLE);
            mCountDownDayView.setText(getString(R.string.day_model, day));
        } else {
            mCountDownDayView.setVisibility(View.GONE);
            int h = (int) (mTrip.getCountdown() / 60 / 60);
            int m = (int) (mTrip.getCountdown() % (60 * 60) / 60);
            int s = (int) (mTrip.getCountdown() % 60);
            mCountDownHourView.setText((h < 10 ? "0" : "") + h);
            mCountDownMinView.setText((m < 10 ? "0" : "") + m);
            mCountDownSecondView.setText((s < 10 ? "0" : "") + s);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTimerCountDownTask.cancel(true);
    }
}
