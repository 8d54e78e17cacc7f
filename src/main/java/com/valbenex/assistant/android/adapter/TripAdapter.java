/*
 * Lists the shared App.sInstance.mTrips in a ListView. Each row is a recycled TripLayout that
 * setTrip fills with the trip at that position.
 */
package com.valbenex.assistant.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.view.TripLayout;

/**
 * Lists the user's trips held in App.sInstance.mTrips. The adapter keeps no copy, so callers
 * change that list and then call notifyDataSetChanged(). Each row is a TripLayout.
 */
public class TripAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    public TripAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Read live from the shared list, so changing it without calling notifyDataSetChanged
        // leaves the ListView with a stale count.
        return App.sInstance.mTrips.size();
    }

    @Override
    public SimpleTrip getItem(int position) {
        return App.sInstance.mTrips.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id does not stay with a trip when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row. The cast holds because this adapter only hands out rows
        // inflated from item_trip.
        TripLayout tripLayout = (TripLayout) convertView;
        if (tripLayout == null) {
            // attachToRoot is false, so the ListView keeps control of adding the row.
            tripLayout = (TripLayout) mInflater.inflate(R.layout.item_trip, parent, false);
        }
        tripLayout.setTrip(getItem(position));
        return tripLayout;
    }
}
