/*
 * Shows a list of SimpleTrip items as RecyclerView cards. Each card has a numbered label, an icon,
 * a title, a state text and one small label per country. onBindViewHolder fills the card and
 * stores the trip as the item view's tag. The click listener, attached once in onCreateViewHolder,
 * reads that tag back, so it acts on whichever trip the recycled card shows now. A click either
 * posts a CustomAppendEvent on the default EventBus or fetches the full trip by its URL and opens
 * TravelActivity with the result.
 */
package com.valbenex.assistant.android.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.SimpleCountry;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.bean.Trip;
import com.valbenex.assistant.android.bean.event.CustomAppendEvent;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.ObjRespHandler;
import com.valbenex.assistant.android.ui.TravelActivity;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.valbenex.assistant.android.utils.NumberUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DoingSchemeAdapter extends
        RecyclerView.Adapter<DoingSchemeAdapter.ViewHolder> {

    /**
     * The list is held by reference, not copied. No method here calls a notify method, so a caller
     * that changes the list must notify the adapter itself.
     */
    private List<SimpleTrip> mTrips;

    public DoingSchemeAdapter(List<SimpleTrip> trips) {
        mTrips = trips;
    }


    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The layout is inflated with a null parent, so the root's layout params from the XML are
        // not applied to the card.
        View itemView = View.inflate(parent.getContext(), R.layout.item_doing_scheme, null);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set at the end of onBindViewHolder, and a click can only come from a
                // bound card, so the tag holds the trip for the card's current position.
                SimpleTrip trip = (SimpleTrip) v.getTag();
                //未开始的状态
                if (trip.getNext_push_day() < 1) {
                    EventBus.getDefault().post(new CustomAppendEvent(trip));
                } else {
                    // Fetches the full Trip from the summary's URL. Only onSuccess is overridden,
                    // so no activity is opened here when the request fails.
                    BaseActivity.HTTP.get(trip.getUrl(), new ObjRespHandler<Trip>() {
                        @Override
                        public void onSuccess(Trip obj) {
                            // Uses the RecyclerView's context, captured when this holder was
                            // created.
                            TravelActivity.startAction(parent.getContext(), obj);
                        }
                    });
                }
            }

        });
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        SimpleTrip trip = mTrips.get(position);
        Resources res = holder.itemView.getResources();
        // Labels are 1-based: position 0 is passed to NumberUtils.translate as 1 and then
        // formatted into the scheme_model string.
        holder.mSchemeIndexView.setText(res.getString(R.string.scheme_model, NumberUtils.translate(position + 1)));
        //如果pushDay小于1，则表明是未开始状态
        String state = res.getString(R.string.overview);
        // For example, next_push_day 3 gives the day_model string formatted with 3, while 0 or a
        // negative value keeps the overview text.
        if (trip.getNext_push_day() > 0) {
            state = res.getString(R.string.day_model, trip.getNext_push_day());
        }
        holder.mIconView.setImageURI(ImageUrlUtils.clipPic(trip.getIcon_url(), ImageUrlUtils.S.S));
        holder.mScheduleView.setText(state);
        holder.mTitleSchemeView.setText(trip.getTitle());
        // Recycled cards still hold the previous trip's country labels, so clearing first stops
        // labels from piling up.
        holder.mCountryLayout.removeAllViews();
        // A null country list leaves the country layout empty.
        if (trip.getCountries() != null) {
            for (SimpleCountry country : trip.getCountries()) {
                ViewGroup countryLayout = (ViewGroup) View.inflate(holder.itemView.getContext(), R.layout.item_country, null);
                TextView countryView = (TextView) countryLayout.getChildAt(0);
                countryView.setText(country.getName());
                holder.mCountryLayout.addView(countryLayout);
            }
        }
        // This must stay after the binding above so that the click listener sees this trip.
        holder.itemView.setTag(trip);
    }


    @Override
    public int getItemCount() {
        return mTrips.size();
    }

    /**
     * Looks each child view up once per card, so binding does not search the view tree every time.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mSchemeIndexView;
        private TextView mScheduleView;
        private TextView mTitleSchemeView;
        private SimpleDraweeView mIconView;
        private ViewGroup mCountryLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            mIconView = (SimpleDraweeView) itemView.findViewById(R.id.item_scheme_icon);
            mSchemeIndexView = (TextView) itemView.findViewById(R.id.item_scheme_index);
            mScheduleView = (TextView) itemView.findViewById(R.id.item_scheme_schedule);
            mTitleSchemeView = (TextView) itemView.findViewById(R.id.item_scheme_title);
            mCountryLayout = (ViewGroup) itemView.findViewById(R.id.item_scheme_country_layout);
        }
    }

}
