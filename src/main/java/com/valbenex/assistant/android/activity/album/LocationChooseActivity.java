/*
 * Lets the user pick a place name, first from the parts of a passed geocoded location and then
 * from search results as they type. onCreate fills the list with the non-empty country, province,
 * city and route, in that order; typing replaces the list with results from the remote location
 * API. Tapping any entry returns its name under EXTRA_LOCATION with RESULT_OK and closes the
 * screen, hiding the keyboard on the way out.
 */
package com.valbenex.assistant.android.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.adapter.AbstractRecycleViewAdapter;
import com.valbenex.assistant.android.adapter.LocationAdapter;
import com.valbenex.assistant.android.bean.album.GeocodeLocation;
import com.valbenex.assistant.android.bean.album.Location;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.UniqueSubscriber;
import com.valbenex.assistant.android.net.ValbenexApiModule;
import com.valbenex.assistant.android.utils.BugReportUtils;
import com.valbenex.assistant.android.view.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LocationChooseActivity extends BaseActivity {
    private static final String EXTRA_OLD_LOCATION = "oldLocation";
    private static final String EXTRA_NOW_LOCATION = "nowLocation";
    public static final String EXTRA_LOCATION = "extra_location";


    private EditText mLocationInput;

    private RecyclerView mLocationList;

    private LocationAdapter mAdapter;

    private GeocodeLocation mLocation;

    /**
     * The geocoded location is required because onCreate reads its fields without a null check;
     * the current-location text serves only as the input hint.
     */
    public static void startActionForResult(Activity activity, GeocodeLocation location, String nowLocation ,int requestCode) {
        Intent intent = new Intent(activity, LocationChooseActivity.class);
        intent.putExtra(EXTRA_OLD_LOCATION, location);
        intent.putExtra(EXTRA_NOW_LOCATION, nowLocation);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mLocationList is used right after this call, so it depends on initViews having assigned
        // it during setContentView.
        setContentView(R.layout.activity_loction_choose);
        mLocation = (GeocodeLocation) getIntent().getSerializableExtra(EXTRA_OLD_LOCATION);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mAdapter = new LocationAdapter();

        mLocationList.setLayoutManager(manager);
        mLocationList.setAdapter(mAdapter);
        mLocationList.addItemDecoration(new DividerItemDecoration(
                ContextCompat.getColor(LocationChooseActivity.this, R.color.trip_item_place_divider),
                1,
                1
        ));

        // Returns only the name of the tapped entry, whether it came from the geocoded parts or
        // from a search.
        mAdapter.setOnItemClickListener(new AbstractRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_LOCATION, mAdapter.getItem(position).getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Empty parts are skipped, so a location with only a country and a city gives two entries
        // in that order.
        List<Location> loc = new ArrayList<>();
        if(!TextUtils.isEmpty(mLocation.getCountry())){
            loc.add(new Location(mLocation.getCountry()));
        }
        if(!TextUtils.isEmpty(mLocation.getProvince())){
            loc.add(new Location(mLocation.getProvince()));
        }
        if(!TextUtils.isEmpty(mLocation.getCity())){
            loc.add(new Location(mLocation.getCity()));
        }
        if(!TextUtils.isEmpty(mLocation.getRoute())){
            loc.add(new Location(mLocation.getRoute()));
        }
        mAdapter.setData(loc);
    }

    @Override
    protected void initViews() {
        mLocationInput = (EditText) findViewById(R.id.location_input);
        mLocationList = (RecyclerView) findViewById(R.id.location_list);
        mLocationInput.setHint(getIntent().getStringExtra(EXTRA_NOW_LOCATION));
    }

    @Override
    protected void initEvents() {
        // Waits until typing pauses for 200 ms and skips empty text, so clearing the field keeps
        // the last list on screen.
        RxTextView.textChanges(mLocationInput)
                .debounce(200, TimeUnit.MILLISECONDS)
                .filter(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        return !TextUtils.isEmpty(charSequence);
                    }
                })
                .switchMap(new Func1<CharSequence, Observable<List<Location>>>() {
                    @Override
                    public Observable<List<Location>> call(CharSequence charSequence) {
                        Log.d("TAG", "call: " + charSequence);
                        // switchMap drops the previous request's result when newer text arrives,
                        // so only the latest query updates the list. Each request runs on the io
                        // scheduler, and results are delivered on the main thread.
                        return ValbenexApiModule.getInstance().getApi()
                                .getLocation(charSequence.toString())
                                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<Location>>>() {
                                    @Override
                                    public Observable<? extends List<Location>> call(Throwable throwable) {
                                        throwable.printStackTrace();
                                        // A failed request is reported and replaced by an empty
                                        // list. This clears the shown results but keeps the text
                                        // stream alive for the next query.
                                        BugReportUtils.sendCrashManually(throwable);
                                        return Observable.just(new ArrayList<Location>());
                                    }
                                })
                                .subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UniqueSubscriber<List<Location>>() {

                    @Override
                    public void onNext(List<Location> locations) {
                        // The new results replace the list; they are not merged into it.
                        mAdapter.setData(locations);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void finish() {
        // Hides the soft keyboard through the focused view's window token before closing.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        super.finish();
    }
}
