/*
 * Shows one locally cached trip's scheme in a SchemeFrag, looking the trip up by the uuid in the
 * intent and closing at once when none matches. The menu offers the liked-POI list and, for trips
 * not being made, deletion. Deletion asks for confirmation, deletes on the server, drops the trip
 * from the app's cache and then closes the screen. While registered on the default EventBus, the
 * screen rebuilds its menu when the same trip leaves the making state.
 */
package com.valbenex.assistant.android.activity.trip;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.bean.event.RefreshCustomEvent;
import com.valbenex.assistant.android.dialog.DoubleBtnDialog;
import com.valbenex.assistant.android.frag.SchemeFrag;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;

import de.greenrobot.event.EventBus;

public class TripSchmeActivity extends BaseActivity{
    private SimpleTrip mTrip;

    /**
     * Only the uuid is passed, and onCreate resolves it against the trips held by App.sInstance.
     */
    public static void startAction(Context context,SimpleTrip trip){
        Intent intent = new Intent(context,TripSchmeActivity.class);
        intent.putExtra("uuid",trip.getUuid());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mTrip==null){
            String uuid = getIntent().getStringExtra("uuid");
            mTrip = App.sInstance.findTripByUuid(uuid);
        }
        // If no trip matches the uuid, the layout is never set and the screen closes.
        if (mTrip!=null){
            setContentView(R.layout.activity_trip_schme);
        }else {
            finish();
        }
    }

    @Override
    protected void initViews() {
        FragmentManager manager = getFragmentManager();
        // Uses the framework FragmentManager, so SchemeFrag must be an android.app.Fragment.
        manager.beginTransaction().replace(R.id.content, SchemeFrag.newInstance(mTrip)).commit();
    }

    @Override
    protected void initEvents() {
        // The registration made here is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scheme,menu);
        if (mTrip.getState()== SimpleTrip.STATE.making){
            menu.findItem(R.id.menu_delete).setVisible(false);
        }
        return true;
    }

    /**
     * EventBus delivers this method on the main thread because of its onEventMainThread name.
     * invalidateOptionsMenu makes onCreateOptionsMenu run again, and that method reads mTrip's
     * state, not the event's.
     */
    public void onEventMainThread(RefreshCustomEvent event){
        if (event.trip.getUuid().equals(mTrip.getUuid())&&event.trip.getState()!= SimpleTrip.STATE.making)
            invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSelected = true;
        switch (item.getItemId()){
            case R.id.menu_liked:
                LikePOIListActivity.startAction(this,mTrip.getUuid());
            break;
            case R.id.menu_delete:
                delete();
            break;
            default:
                isSelected = super.onOptionsItemSelected(item);
            break;
        }
        return isSelected;
    }

    private void delete() {
        new DoubleBtnDialog(this,getString(R.string.dialog_confirm_delete),getString(R.string.cancel),getString(R.string.confirm)){
            @Override
            public void onConfirmClick() {
                // The trip is removed from App's cache and the screen closed only on success;
                // until then the dialog stays open.
                BaseActivity.API.deleteTrips(mTrip.getUuid()).enqueue(new HttpCallBack<Void>() {
                    @Override
                    public void onSuccess(Void object) {
                        App.sInstance.removeTrip(mTrip);
                        dismiss();
                        TripSchmeActivity.this.finish();
                    }
                });
            }
        }.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
