/*
 * Shows a countdown to the next push. It shows a label for the next day, which is the
 * travel_overview text for day 0 and otherwise "D" plus the number, together with the hour, minute
 * and push-minute values given to the constructor. When the hour count is above 24, the hour and
 * minute row is hidden and a whole-day count is shown instead. A tap on the got button or outside
 * the dialog dismisses it.
 */
package com.valbenex.assistant.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valbenex.assistant.android.R;

public class CountDownDialog extends Dialog {

    private TextView mDoingDayView;
    private TextView mDayView;
    private TextView mMinuteView;
    private TextView mHourView;
    private TextView mMinView;
    private View mGotView;
    private View mTimeLayout;

    private int mNextDay;
    private int mNextPushMinutes;
    private int mHour;
    private int mMinute;

    /**
     * The four numbers are only stored here; they are written into the views when onCreate runs
     * initViews.
     */
    public CountDownDialog(Context context, int nextPushDay,int nextPushMinutes,int hour,int minute) {
        super(context);
        this.mNextDay = nextPushDay;
        this.mNextPushMinutes = nextPushMinutes;
        this.mHour = hour;
        this.mMinute = minute;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getContext(), R.layout.dialog_count_down, null);
        setContentView(view);
        initViews(view);
        initEvents();
    }
    private void initViews(View view){
        mDoingDayView = (TextView) view.findViewById(R.id.dialog_doing_day);
        mTimeLayout = view.findViewById(R.id.dialog_count_down_layout);
        mDayView = (TextView) view.findViewById(R.id.dialog_day);
        mMinuteView = (TextView) view.findViewById(R.id.dialog_minute);
        mHourView = (TextView) view.findViewById(R.id.dialog_hour);
        mMinView = (TextView) view.findViewById(R.id.dialog_min);

        mGotView = view.findViewById(R.id.dialog_got_btn);

        // Example: mNextDay 0 shows the travel_overview string and mNextDay 3 shows "D3", each
        // padded with one space on both sides.
        mDoingDayView.setText(" " +(mNextDay == 0 ? mDayView.getContext().getResources().getText(R.string.travel_overview) : "D" + mNextDay) + " ");
        // Example: mHour 50 hides the time row and passes 50 / 24 = 2 to day_model, while mHour 24
        // keeps the time row. The three setText calls below still run on the hidden views.
        if ( mHour > 24) {
            mTimeLayout.setVisibility(View.GONE);
            mDayView.setVisibility(View.VISIBLE);
            mDayView.setText(getContext().getString(R.string.day_model,mHour / 24));
        }
        mMinuteView.setText(" " + mNextPushMinutes + " ");
        mHourView.setText(" " + mHour + " ");
        mMinView.setText(" " + mMinute + " ");
    }
    private void initEvents(){
        // A tap outside cancels the dialog; the got button dismisses it.
        setCanceledOnTouchOutside(true);
        mGotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
