/*
 * A card view that shows one SimpleTrip: its title, cover image, day count, an unread marker, a
 * date line and, while the trip is in the making state, a countdown. setTrip stores the trip and
 * fills the child views, which onFinishInflate looks up, so setTrip must come after inflation.
 * While attached to a window the view is registered with the default EventBus, and each
 * CountDownEvent redraws the countdown from the trip's current countdown value. A tap opens the
 * trip screen, and a long press shows a delete dialog whose delete button posts a DelTripEvent
 * carrying the trip.
 */
package com.valbenex.assistant.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.trip.TripSchmeActivity;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.bean.event.CountDownEvent;
import com.valbenex.assistant.android.bean.event.DelTripEvent;
import com.valbenex.assistant.android.dialog.DelDialog;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class TripLayout extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    private TextView mTitleView;
    private SimpleDraweeView mTripPicView;
    private View mShadowView;
    private View mNewView;
    private TextView mTimeDateView;
    private TextView mDayView;
    private TextView mCountDownView;
    /**
     * Null until setTrip is called; onWindowVisibilityChanged and onEventMainThread skip their
     * work while it is null.
     */
    private SimpleTrip mTrip;

    public TripLayout(Context context) {
        super(context);
    }

    public TripLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TripLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The refresh methods dereference these fields without checks, so they rely on the layout
        // having been inflated with all of these ids present.
        mTitleView = (TextView) findViewById(R.id.trip_title);
        mTripPicView = (SimpleDraweeView) findViewById(R.id.trip_pic);
        mShadowView = findViewById(R.id.trip_shadow);
        mNewView = findViewById(R.id.trip_new);
        mDayView = (TextView) findViewById(R.id.trip_day);
        mTimeDateView = (TextView) findViewById(R.id.trip_date_type);
        mCountDownView = (TextView) findViewById(R.id.trip_count_down);
        setOnLongClickListener(this);
        setOnClickListener(this);
    }

    public void setTrip(SimpleTrip trip) {
        mTrip = trip;
        refershView();
    }

    /**
     * Assumes mTrip is set; setTrip is the only caller.
     */
    private void refershView() {
        mTitleView.setText(getContext().getString(R.string.trip_name_model,
                mTrip.getTitle()));
        mTripPicView.setImageURI(ImageUrlUtils.clipPic(
                mTrip.getHorizontal_cover_url(), ImageUrlUtils.S.XH));
        mNewView.setVisibility(mTrip.isRead() ? GONE : VISIBLE);
        mDayView.setText(mTrip.getDays() + "");
        refershDateType();
        updateCounDown();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            if (mTrip != null) {
                // Only the unread marker and date line are redone on becoming visible; title,
                // picture, day count and countdown keep what setTrip or the last CountDownEvent
                // set.
                mNewView.setVisibility(mTrip.isRead() ? GONE : VISIBLE);
                refershDateType();
            }
        }
    }

    /**
     * The returned state wins over any arrival date. Otherwise a non-empty arrival date is shown
     * with each '-' replaced by '/'. With neither, the line is hidden.
     */
    private void refershDateType() {
        if (mTrip.getState() == SimpleTrip.STATE.returned) {
            mTimeDateView.setText(R.string.trip_date_type_returned);
            mTimeDateView.setVisibility(VISIBLE);
        } else if (!TextUtils.isEmpty(mTrip.getArrive_date())) {
            mTimeDateView.setText(getResources().getString(R.string.trip_date_type_model, mTrip.getArrive_date().replaceAll("-", "/")));
            mTimeDateView.setVisibility(VISIBLE);
        } else {
            mTimeDateView.setVisibility(GONE);
        }
    }

    /**
     * The greenrobot EventBus calls methods named onEventMainThread on the main thread, where view
     * changes are allowed.
     */
    public void onEventMainThread(CountDownEvent event) {
        if (mTrip != null) {
            updateCounDown();
        }
    }

    /**
     * The countdown is in seconds. Above one day (86400) it shows whole days, so 200000 gives
     * 200000 / 86400 = 2. Otherwise, including exactly 86400, the seconds are turned into
     * milliseconds and printed with COUNT_DOWN_FORMAT.
     */
    private void updateCounDown() {
        if (mTrip.getState() == SimpleTrip.STATE.making) {
            mCountDownView.setVisibility(VISIBLE);
            String timeString;
            if (mTrip.getCountdown() > 24 * 60 * 60) {
                timeString = getResources().getString(R.string.day_model, mTrip.getCountdown() / (24 * 60 * 60));
            } else {
                timeString = Configs.COUNT_DOWN_FORMAT.format(new Date(
                        mTrip.getCountdown() * 1000));
            }

            mCountDownView.setText(getResources().getString(R.string.trip_count_down)
                    + "   " + timeString);
            // The making state gets its own shadow drawable, and any other state restores the
            // default one, so a reused view does not keep the wrong shadow.
            mShadowView.setBackgroundResource(R.drawable.shape_making_shadow);
        } else {
            mCountDownView.setVisibility(GONE);
            mShadowView.setBackgroundResource(R.drawable.trip_radius_shadow);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Register and unregister are paired with attach and detach, so a detached card gets no
        // countdown events and the bus stops holding a reference to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onLongClick(View v) {
        new DelDialog(getContext(), R.string.del_trip) {
            @Override
            public void onDelBtnClick() {
                // The dialog deletes nothing itself. It only posts the event, and removing the
                // trip is left to whatever subscribes to DelTripEvent.
                EventBus.getDefault().post(new DelTripEvent(TripLayout.this.mTrip));
            }
        }.show();
        // Returning true consumes the long press, so releasing the finger does not fire onClick as
        // well.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Passes the current trip to the trip screen.
        TripSchmeActivity.startAction(getContext(), mTrip);
    }
}
