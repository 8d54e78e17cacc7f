/*
 * Bottom sheet that lists each trip whose state is not making and lets the user pick one to share.
 * Each row is inflated from a template, tagged with its trip and given a generated id, so a tap on
 * it reaches the default case of onClick. That case moves the single checked radio button and
 * records the trip. The share button passes the recorded trip to the listener set through
 * setOnTripClickListener, then dismisses the sheet.
 */
package com.valbenex.assistant.android.frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.flipboard.bottomsheet.commons.BottomSheetFragment;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.SimpleCountry;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.utils.GenerateIdUtils;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

/**
 * 选择要分享的Trip
 */
public class ShareTripFrag extends BottomSheetFragment implements View.OnClickListener {

    private View mRootView;

    private View mSubmitBtn;
    private ViewGroup mTripLayout;
    /**
     * Row checked last; it is unchecked when another row is picked, which keeps one selection
     * across radio buttons that live in separately inflated rows.
     */
    private View mSelectedTripLayout;

    /**
     * Stays null until a row is tapped.
     */
    private SimpleTrip mSelectedTrip;

    private OnTripShareListener mListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.frag_share_trip, container, false);
        initViews();
        initEvents();
        return mRootView;
    }

    private void initViews() {
        mTripLayout = (LinearLayout) mRootView.findViewById(R.id.trip_layout);
        mSubmitBtn = mRootView.findViewById(R.id.trip_share_btn);

        // Only trips whose state is not making get a row, in list order.
        for (SimpleTrip trip : App.sInstance.mTrips) {
            if (trip.getState() != SimpleTrip.STATE.making) {
                mTripLayout.addView(generateItemTrip(trip));
            }
        }
    }

    private void initEvents() {
        mSubmitBtn.setOnClickListener(this);
    }

    private View generateItemTrip(SimpleTrip trip) {
        View view = View.inflate(getContext(), R.layout.item_simple_trip, null);
        RadioButton radioButton = (RadioButton) view.findViewById(R.id.trip_radio);
        // Gives each row its own id in place of the template's, so no row is mistaken for the
        // share button in the switch.
        view.setId(GenerateIdUtils.generateViewId());
        SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.trip_icon);
        TextView titleView = (TextView) view.findViewById(R.id.trip_title);
        ViewGroup countryLayout = (ViewGroup) view.findViewById(R.id.trip_country_layout);
        radioButton.setVisibility(View.VISIBLE);
        // Read back in onClick to find which trip a tapped row stands for.
        view.setTag(trip);
        iconView.setImageURI(ImageUrlUtils.clipPic(trip.getIcon_url(), ImageUrlUtils.S.S));
        titleView.setText(trip.getTitle());
        // A null country list leaves the strip empty; otherwise each country gets an inflated chip
        // whose first child is the name TextView.
        if (trip.getCountries() != null) {
            for (SimpleCountry country : trip.getCountries()) {
                ViewGroup itemCountryLayout = (ViewGroup) View.inflate(getContext(), R.layout.item_country, null);
                TextView countryView = (TextView) itemCountryLayout.getChildAt(0);
                countryView.setText(country.getName());
                countryLayout.addView(itemCountryLayout);
            }
        }
        view.setOnClickListener(this);
        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trip_share_btn:
                if (mListener != null) {
                    // mSelectedTrip is null here if no row has been tapped; the sheet dismisses
                    // whether or not a listener is set.
                    mListener.onShare(mSelectedTrip);
                }
                dismiss();
                break;
            default:
                // Picking any row enables the share button.
                mSubmitBtn.setEnabled(true);

                if (mSelectedTripLayout != null) {
                    ((RadioButton) mSelectedTripLayout.findViewById(R.id.trip_radio)).setChecked(false);
                }
                mSelectedTripLayout = v;
                RadioButton radioButton = (RadioButton) v.findViewById(R.id.trip_radio);
                radioButton.setChecked(true);
                mSelectedTrip = (SimpleTrip) v.getTag();
                break;

        }
    }

    /**
     * Replaces any earlier listener; a null listener makes the share button just dismiss the
     * sheet.
     */
    public void setOnTripClickListener(OnTripShareListener listener) {
        this.mListener = listener;
    }

    /**
     * 分享事件回调
     */
    public interface OnTripShareListener {

        void onShare(SimpleTrip trip);
    }
}
