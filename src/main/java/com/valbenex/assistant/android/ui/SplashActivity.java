/*
 * Splash screen that loads the user's trips, and for a logged-in user also the available
 * countries, then opens the main screen or the guide. It moves on as soon as both loads have
 * succeeded, or after five seconds at most, whichever comes first. The handler timeout and the
 * load callbacks both end in startNextActivity, which cancels the timeout and finishes the splash
 * so that the next screen is started once.
 */
package com.valbenex.assistant.android.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.CountryCount;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

    private static final long MAX_MILLIS = 5000;

    /**
     * Set only by a successful country load, so it stays false for a guest, who therefore always
     * waits for the timeout.
     */
    private boolean isDestinationsLoaded;
    private boolean isMakedLoaded;
    /**
     * Countries passed to the main screen; the list is empty if the timeout wins before the
     * country load succeeds.
     */
    private ArrayList mCountries = new ArrayList();

    public static void startAction(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        activity.startActivity(intent);
    }

    private Handler mHandler = new Handler();
    private Runnable mNextRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only while a load is still missing; once both have finished, the next screen
            // was already started and this callback removed.
            if (!isMakedLoaded || !isDestinationsLoaded) {
                startNextActivity();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        loadMadeTripList();
        if (App.sInstance.isLogined()) {
            loadDestinations();
        }
        mHandler.postDelayed(mNextRunnable, MAX_MILLIS);

        // Cancels every notification this app has posted.
        clearNotification();
    }

    private void clearNotification() {
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancelAll();
    }

    private void loadDestinations() {
        API.getSimpleCountry().enqueue(new HttpCallBack<CountryCount>() {
            @Override
            public void onSuccess(CountryCount object) {
                mCountries.clear();
                App.sInstance.setTripAvailableCount(object.getUser_available_trip_count());
                mCountries.addAll(object.getAvailable_countries());
                isDestinationsLoaded = true;
                tryStartNext();
            }
        });
    }

    private void loadMadeTripList() {
        API.getTrip().enqueue(new HttpCallBack<List<SimpleTrip>>() {
            @Override
            public void onSuccess(List<SimpleTrip> object) {
                // Replaces the app-wide trip list, the same list that logout in the settings
                // screen clears.
                App.sInstance.mTrips = (ArrayList) object;
                isMakedLoaded = true;
                tryStartNext();
            }
        });
    }

    private void tryStartNext() {
        // A splash already finishing (timed out or left) starts nothing more.
        if (isDestinationsLoaded && isMakedLoaded && !isFinishing()) {
            startNextActivity();

        }
    }

    private void startNextActivity() {
        // Cancels the timeout so that it cannot start a second screen.
        mHandler.removeCallbacks(mNextRunnable);
        if (App.sInstance.isLogined()) {
            MainActivity.startAction(this, mCountries);
        } else {
            GuideActivity.startAction(this);
        }
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timeout must not start a screen after the user has left.
        mHandler.removeCallbacks(mNextRunnable);
    }
}
