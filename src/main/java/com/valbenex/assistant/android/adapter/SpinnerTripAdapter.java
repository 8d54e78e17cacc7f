/*
 * Supplies SimpleTrip items to a spinner-style widget using two row looks. getView draws the
 * collapsed selection as an icon and a title. getDropDownView draws each option with a 1-based
 * scheme label, icon, title, country labels and a selected marker. Trips accumulate through
 * appendAll, which adds to the internal list and refreshes. The caller sets mSelectedPos through
 * setSelectedPos, and it only affects which drop-down row shows its marker.
 */
package com.valbenex.assistant.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.SimpleCountry;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.valbenex.assistant.android.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class SpinnerTripAdapter extends BaseAdapter {

    private Resources mRes;
    /**
     * The adapter owns this list. appendAll copies the given elements in, so later changes to the
     * caller's list do not show here.
     */
    private List<SimpleTrip> mTrips = new ArrayList<SimpleTrip>();
    private Context mContext;
    /**
     * -1 means no drop-down row shows the selected marker.
     */
    private int mSelectedPos = -1;

    public SpinnerTripAdapter(Context context) {
        this.mContext = context;
        mRes = mContext.getResources();
    }

    public void appendAll(List<SimpleTrip> trips) {
        // Appends without clearing, so passing the same trips twice lists them twice.
        mTrips.addAll(trips);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTrips.size();
    }

    @Override
    public SimpleTrip getItem(int position) {
        return mTrips.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to trip identity.
        return position;
    }


    public int getSelectedPos() {
        return mSelectedPos;
    }

    public void setSelectedPos(int mSelectedPos) {
        // Does not call notifyDataSetChanged; the marker moves the next time drop-down rows are
        // drawn.
        this.mSelectedPos = mSelectedPos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The two views are looked up on every call rather than cached in a tag.
        if (convertView == null)
            convertView = View.inflate(mContext, R.layout.item_selected_trip, null);

        SimpleDraweeView iconView = (SimpleDraweeView) convertView.findViewById(R.id.item_trip_icon);
        TextView titleView = (TextView) convertView.findViewById(R.id.item_trip_title);
        iconView.setImageURI(ImageUrlUtils.clipPic(mTrips.get(position).getIcon_url(), ImageUrlUtils.S.S));
        titleView.setText(mTrips.get(position).getTitle());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder is stored in the tag only for newly inflated rows; recycled rows read it
            // back.
            convertView = View.inflate(mContext, R.layout.item_selector_trip, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SimpleTrip trip = getItem(position);
        // Position 0 is shown with the scheme label for 1.
        holder.mTripPositionView.setText(mRes.getString(R.string.scheme_model,
                NumberUtils.translate(position + 1)));
        holder.mIconView.setImageURI(ImageUrlUtils.clipPic(trip.getIcon_url(), ImageUrlUtils.S.S));
        holder.mTitleView.setText(trip.getTitle());
        // Cleared before refilling because recycled rows still carry the last trip's country
        // labels.
        holder.mCountryLayout.removeAllViews();
        if (trip.getCountries() != null) {
            for (SimpleCountry country : trip.getCountries()) {
                ViewGroup countryLayout = (ViewGroup) View.inflate(mContext,
                        R.layout.item_country, null);
                TextView countryView = (TextView) countryLayout.getChildAt(0);
                countryView.setText(country.getName());
                holder.mCountryLayout.addView(countryLayout);
            }
        }
        // Both visibilities are set because a recycled row may have shown the marker for another
        // position.
        if (position == mSelectedPos) {
            holder.mSelectedView.setVisibility(View.VISIBLE);
        } else {
            holder.mSelectedView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {

        private TextView mTripPositionView;
        private SimpleDraweeView mIconView;
        private TextView mTitleView;
        private ViewGroup mCountryLayout;
        private View mSelectedView;

        ViewHolder(View itemView) {

        }
    }
}
