/*
 * Shows a full-screen, bottom-anchored dialog that lists the given trips as rows with radio
 * buttons and lets the user pick one to share. onCreate inflates the layout and sizes the window.
 * initViews builds one row per trip through generateItemTrip, and initEvents wires the backdrop
 * and the submit button. Every row and both buttons report to the one onClick, which keeps the
 * selection in mSelectedTripLayout and mSelectedTrip. Its submit branch passes mSelectedTrip to
 * the listener registered with setOnTripClickListener and then dismisses.
 */
package com.valbenex.assistant.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.SimpleCountry;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.utils.GenerateIdUtils;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

import java.util.List;

public class ShareDialog extends Dialog implements View.OnClickListener {

	private View mScrollHolderView;
	private View mTopHolderView;

	private LinearLayout mTripLayout;
	private View mSelectedTripLayout;
	private View mSubmitBtn;

	/**
	 * Optional; while it is null, submit only dismisses the dialog.
	 */
	private OnTripShareListener mListener;

	private SimpleTrip mSelectedTrip;
	/**
	 * Must be non-null because initViews iterates it; an empty list gives a dialog with no rows.
	 */
	private List<SimpleTrip> mTrips;

	public ShareDialog(Context context, int themeResId, List<SimpleTrip> trips) {
		super(context, themeResId);
		this.mTrips = trips;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(getContext(), R.layout.dialog_share, null);
		setContentView(view);
		Window window = getWindow();
		// Stretches the window to fill the screen, anchored at the bottom, replacing the size the
		// theme would give.
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		initViews(view);
		initEvents();
	}

	private void initViews(View view) {
		mTopHolderView = view.findViewById(R.id.collapsing_layout);
		mTripLayout = (LinearLayout) view.findViewById(R.id.trip_layout);
		mSubmitBtn = view.findViewById(R.id.trip_share_btn);
		mScrollHolderView = view.findViewById(R.id.scroll_holder);
		ViewGroup.LayoutParams params = mScrollHolderView.getLayoutParams();
		// The scroll holder's height is the screen height minus the bottom layout's height in
		// pixels, truncated; e.g. 1920 - 168.5 = 1751.5 gives 1751.
		params.height = (int) (Configs.SCREEN_HEIGHT - getContext().getResources().getDimension(R.dimen.share_bottom_layout_height));
		mScrollHolderView.setLayoutParams(params);
		for (SimpleTrip trip : mTrips) {
			mTripLayout.addView(generateItemTrip(trip));
		}
	}

	private void initEvents() {
		mTopHolderView.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}

	private View generateItemTrip(SimpleTrip trip) {
		View view = View.inflate(getContext(), R.layout.item_simple_trip, null);
		RadioButton radioButton = (RadioButton) view.findViewById(R.id.trip_radio);
		// onClick sends any id other than collapsing_layout and trip_share_btn to the row branch,
		// so each row gets its own generated id instead of the layout's.
		view.setId(GenerateIdUtils.generateViewId());
		SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.trip_icon);
		TextView titleView = (TextView) view.findViewById(R.id.trip_title);
		ViewGroup countryLayout = (ViewGroup) view.findViewById(R.id.trip_country_layout);
		radioButton.setVisibility(View.VISIBLE);
		// The tag is how onClick gets back the trip for the clicked row.
		view.setTag(trip);

		iconView.setImageURI(ImageUrlUtils.clipPic(trip.getIcon_url(), ImageUrlUtils.S.S));
		titleView.setText(trip.getTitle());

		// A null country list leaves the country layout empty; each country gets its own inflated
		// item, whose first child is the label.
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

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.collapsing_layout:
				dismiss();
				break;
			case R.id.trip_share_btn:
				// If no row has been clicked yet, mSelectedTrip is still null, and that null is
				// what the listener receives.
				if (mListener != null) {
					mListener.onShare(mSelectedTrip);
				}
				dismiss();
				break;
			default:
				// Single choice is kept by hand: the previous row's radio is unchecked before the
				// clicked one is checked, and from the first row click on the submit button is
				// enabled.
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

	public void setOnTripClickListener(OnTripShareListener listener) {
		mListener = listener;
	}

	public interface OnTripShareListener {
		void onShare(SimpleTrip trip);
	}

}
