/*
 * Shows a splash screen while it fetches the user's trips and, for a logged-in user, the available
 * countries, then opens either the intro guide or MainActivity. Each success callback sets its
 * flag and calls tryStartNext, which moves on once both flags are set. A runnable posted for
 * MAX_MILLIS moves on anyway if they are not. startNextActivity removes that runnable and
 * finishes, and onDestroy cancels the timer and both calls.
 */
package com.valbenex.assistant.android.activity.guide;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.MainActivity;
import com.valbenex.assistant.android.bean.CountryCount;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SplashActivity extends BaseActivity {
    private static final long MAX_MILLIS = 5 * 1000;
    /**
     * Countries from the latest successful destinations response, handed to MainActivity. The list
     * is empty if the timeout fires first.
     */
    private ArrayList mCountries = new ArrayList();

    /**
     * isDestinationsLoaded is set only by the destinations request, which runs only for a
     * logged-in user. Otherwise it stays false and only the timeout leaves the splash, after five
     * seconds.
     */
    private boolean isMakedLoaded;
    private boolean isDestinationsLoaded;

    Call<CountryCount> mCountryCountCall;
    Call<List<SimpleTrip>> mTripCall;

    public static void startAction(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        activity.startActivity(intent);
    }

    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        loadMadeTripList();
        if (App.sInstance.isLogined()) {
            loadDestinations();
        }

        mHandler.postDelayed(mNextRunnable, MAX_MILLIS);
        clearNotification();
    }

    private void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    private Runnable mNextRunnable = new Runnable() {
        @Override
        public void run() {
            // If both flags are set, tryStartNext has already moved on.
            if (isMakedLoaded && isDestinationsLoaded) {
                return;
            }
            startNextActivity();
        }
    };

    private void loadDestinations() {
        mCountryCountCall = API.getSimpleCountry();
        mCountryCountCall.enqueue(new HttpCallBack<CountryCount>() {
            @Override
            public void onSuccess(CountryCount object) {
                // Clearing first keeps the list to this response alone.
                mCountries.clear();
                App.sInstance.setTripAvailableCount(object.getUser_available_trip_count());
                mCountries.addAll(object.getAvailable_countries());
                isDestinationsLoaded = true;
                tryStartNext();
            }
        });
    }

    private void loadMadeTripList() {
        mTripCall = API.getTrip();
        mTripCall.enqueue(new HttpCallBack<List<SimpleTrip>>() {
            @Override
            public void onSuccess(List<SimpleTrip> object) {
                // The cast needs the response list to be an ArrayList.
                App.sInstance.mTrips = (ArrayList<SimpleTrip>) object;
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
        // Removing the runnable stops the timeout from opening a second screen after a success has
        // already started the next one.
        mHandler.removeCallbacks(mNextRunnable);
        // The guide opens instead of MainActivity while PrefUtils reports a first open; the guide
        // itself opens MainActivity at its end.
        if (PrefUtils.getInstance().isFirstOpen()) {
            FirstGuideActivity.startAction(this);
        } else {
            MainActivity.startAction(this, mCountries);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timeout and the requests still in flight so that nothing runs after the
        // activity is gone.
        mHandler.removeCallbacks(mNextRunnable);
        if (mCountryCountCall != null && !mCountryCountCall.isCanceled()) {
            mCountryCountCall.cancel();
        }
        if (mTripCall != null && !mTripCall.isCanceled()) {
            mTripCall.cancel();
        }
    }
}
