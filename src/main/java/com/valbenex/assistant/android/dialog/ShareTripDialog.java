/*
 * Bottom sheet listing the app's stored trips as single-choice rows, leaving out trips still in
 * the making state. When the share button is pressed, it passes the chosen trip to a listener.
 * Each row carries its trip as the view tag and gets a generated id. One click handler tells the
 * share button and the rows apart by id, and it remembers the selected row so it can uncheck it on
 * the next choice.
 */
package com.valbenex.assistant.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.SimpleCountry;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.utils.GenerateIdUtils;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

public class ShareTripDialog extends BottomSheetDialog implements View.OnClickListener {

    private ViewGroup mTripLayout;
    private View mSubmitBtn;
    private OnTripShareListener mListener;
    /**
     * 选中的行程
     */
    private SimpleTrip mSelectedTrip;

    private View mSelectedTripLayout;

    private View mRootView;

    public ShareTripDialog(@NonNull Context context) {
        super(context);
        // Content is set in the constructor, so mRootView already holds the views when onCreate
        // looks them up.
        mRootView = View.inflate(context, R.layout.dialog_share_trip, null);
        setContentView(mRootView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initEvents();
    }

    private void initViews() {
        mTripLayout = (LinearLayout) mRootView.findViewById(R.id.trip_layout);
        mSubmitBtn = mRootView.findViewById(R.id.trip_share_btn);
        // Rows reflect the trips held in App.sInstance.mTrips when onCreate runs.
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
        View tripLayout = View.inflate(getContext(), R.layout.item_simple_trip, null);
        RadioButton radio = (RadioButton) tripLayout.findViewById(R.id.trip_radio);
        // A row needs an id other than trip_share_btn so that its clicks reach the default branch
        // of onClick; the generated id serves for that.
        tripLayout.setId(GenerateIdUtils.generateViewId());
        SimpleDraweeView tripIcon = (SimpleDraweeView) tripLayout.findViewById(R.id.trip_icon);
        TextView title = (TextView) tripLayout.findViewById(R.id.trip_title);
        ViewGroup tripCountryLayout = (ViewGroup) tripLayout.findViewById(R.id.trip_country_layout);
        radio.setVisibility(View.VISIBLE);

        tripLayout.setTag(trip);
        tripIcon.setImageURI(ImageUrlUtils.clipPic(trip.getIcon_url(), ImageUrlUtils.S.S));
        title.setText(trip.getTitle());
        // A trip without a country list simply gets no country labels.
        if (trip.getCountries() != null) {
            for (SimpleCountry country : trip.getCountries()) {
                // The first child of the inflated country item is used as its name TextView.
                ViewGroup group = (ViewGroup) View.inflate(getContext(), R.layout.item_country, null);
                TextView name = (TextView) group.getChildAt(0);
                name.setText(country.getName());
                tripCountryLayout.addView(group);
            }
        }
        tripLayout.setOnClickListener(this);
        return tripLayout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // mSelectedTrip is the trip of the row clicked last; the listener runs before the
            // sheet is dismissed.
            case R.id.trip_share_btn:
                if (mListener != null) {
                    mListener.onShare(mSelectedTrip);
                }
                dismiss();
                break;
            default:
                // Picking any row enables sharing, unchecks the previously picked row and checks
                // this one, so at most one radio stays checked. For example, clicking row A and
                // then row B leaves only B checked and B's trip selected.
                mSubmitBtn.setEnabled(true);
                if (mSelectedTripLayout != null) {
                    ((RadioButton) mSelectedTripLayout.findViewById(R.id.trip_radio)).setChecked(false);
                }
                mSelectedTripLayout = v;
                RadioButton radio = (RadioButton) v.findViewById(R.id.trip_radio);
                radio.setChecked(true);
                mSelectedTrip = (SimpleTrip) v.getTag();
                break;
        }
    }

    public void setOnTripClickListener(OnTripShareListener listener) {
        mListener = listener;
    }

    public interface OnTripShareListener {
        /**
         * 分享
         */
        void onShare(SimpleTrip trip);
    }
}
