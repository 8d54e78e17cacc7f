/*
 * Feeds a list of strings to a wheel picker, one text row per entry. Both constructors start from
 * a fresh internal list, so later changes to the caller's list don't reach the wheel. addAll and
 * clear edit that list and post a data-changed event so the wheel redraws.
 */
package com.valbenex.assistant.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbenex.assistant.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelAdapter;

public class AddressAdapter extends AbstractWheelAdapter {
    private Context mContext;
    private List<String> mData;

    public AddressAdapter(Context context, List<String> allProvince) {
        mContext = context;
        mData = new ArrayList<>();
        mData.addAll(allProvince);
    }

    public AddressAdapter(Context context) {
        mContext = context;
        mData = new ArrayList<>();
    }

    @Override
    public int getItemsCount() {
        return mData.size();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {

        // A reused row keeps its inflated layout and only gets new text.
        if(convertView == null){
            convertView  = LayoutInflater.from(mContext).inflate(R.layout.item_address, null);
        }

        TextView text = (TextView) convertView.findViewById(R.id.name);
        text.setText(mData.get(index));
        return convertView;
    }

    /**
     * Returns the raw string at a wheel position, such as the entry the wheel has stopped on.
     */
    public String getValue(int position){
        return mData.get(position);
    }

    public void addAll(Collection<String> collection) {
        mData.addAll(collection);
        notifyDataChangedEvent();
    }


    public void clear() {
        mData.clear();
        notifyDataChangedEvent();
    }
}
