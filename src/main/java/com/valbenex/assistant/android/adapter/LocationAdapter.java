/*
 * Binds Location items to rows of item_location_choose, showing only the name. The data list and
 * the click hook come from AbstractRecycleViewAdapter, and getItem(position) reads the bound item.
 */
package com.valbenex.assistant.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.album.Location;

/**
 * One row per location name.
 */
public class LocationAdapter extends AbstractRecycleViewAdapter<LocationAdapter.LocationViewHolder, Location> {

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new LocationViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_location_choose, parent, false));
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        // The super call attaches the item click listener.
        super.onBindViewHolder(holder, position);
        holder.mNameView.setText(getItem(position).getName());
    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding a recycled row does not search the view tree
         * again.
         */
        public TextView mNameView;

        public LocationViewHolder(View itemView) {
            super(itemView);
            mNameView = (TextView) itemView.findViewById(R.id.location_choose_name);
        }
    }
}
