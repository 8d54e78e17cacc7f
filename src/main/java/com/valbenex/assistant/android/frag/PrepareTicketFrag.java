/*
 * Shows the flight step of trip preparation: an outbound card fed by ticket task 0, a return card
 * fed by ticket task 1, a date row that sets the trip's arrival date, and a row that marks every
 * flight task done or undone together. onCreate copies the tasks, the trip and two time strings
 * from the hosting PrepareTripActivity, so the fragment only works inside that activity. initViews
 * fills the cards from those values, and initEvents routes four clicks into onClick. Picking a
 * date or toggling the row changes the trip or tasks in memory, posts an UpdateTaskEvent and then
 * sends the change to the server through API.
 */
package com.valbenex.assistant.android.frag;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.trip.PrepareTripActivity;
import com.valbenex.assistant.android.bean.PrepareTask;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.bean.event.UpdateTaskEvent;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.framework.BaseFrag;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.net.Log;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class PrepareTicketFrag extends BaseFrag implements View.OnClickListener {

    private TextView mStartTitleView;
    private TextView mEndTitleView;
    /**
     * Tappable row that opens the date picker; it also shows the chosen arrival date with slashes
     * in place of dashes.
     */
    private TextView mSettingDateView;
    /**
     * Shows the trip's last day, which updateDate derives from the arrival date and the trip
     * length.
     */
    private TextView mEndDateView;
    private TextView mStartTimeView;
    private TextView mEndTimeView;
    /**
     * Whole row acts as the toggle; the checkbox inside it only mirrors the state and has no
     * listener of its own.
     */
    private View mBoughtTicketView;
    private CheckBox mTicketCheckBox;
    private TextView mStartLinkView;
    private TextView mEndLinkView;

    /**
     * Holds the same trip object as the host activity, so setArrive_date here changes the
     * activity's copy too.
     */
    private SimpleTrip mTrip;
    protected List<PrepareTask> mTasks;
    private String mStartTime, mEndTime;
    /**
     * One day in milliseconds, 86,400,000, which fits in an int, so the constant is computed
     * exactly.
     */
    protected static final long DAY_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * The same pattern writes the arrival date onto the trip and parses it back in updateDate, so
     * the two uses must stay in step.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private View mScrollHolder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of this list matters: index 0 drives the outbound card and its link, and index
        // 1 drives the return card and its link.
        mTasks = ((PrepareTripActivity) getActivity()).getTasks("ticket");
        mTrip = ((PrepareTripActivity) getActivity()).mTrip;
        mStartTime = ((PrepareTripActivity) getActivity()).mStartTime;
        mEndTime = ((PrepareTripActivity) getActivity()).mEndTime;
    }

    @Override
    public int createViewById() {
        return R.layout.frag_prepare_ticket_page;
    }

    @Override
    protected void initViews() {
        mStartTitleView = find(R.id.ticket_start_title);
        mEndTitleView = find(R.id.ticket_end_title);
        mSettingDateView = find(R.id.ticket_setting_date);
        mEndDateView = find(R.id.ticket_end_date);
        mStartTimeView = find(R.id.ticket_start_time);
        mEndTimeView = find(R.id.ticket_end_time);
        mBoughtTicketView = find(R.id.ticket_plane_layout);
        mTicketCheckBox = find(R.id.ticket_checkbox);
        mStartLinkView = find(R.id.ticket_start_link);
        // Both link labels are the same string resource followed by an arrow sign.
        mStartLinkView.setText(getString(R.string.task_plane_tab_item_info) + "＞");
        mEndLinkView = find(R.id.ticket_end_link);
        mEndLinkView.setText(getString(R.string.task_plane_tab_item_info) + "＞");

        mScrollHolder = find(R.id.scroll_holder);
        // Fills the screen minus three and a half action bars; for example, a 1920px screen with
        // 168px bars gives 1920 − 588 = 1332px.
        mScrollHolder.getLayoutParams().height =
                (int) (Configs.SCREEN_HEIGHT - getResources().getDimension(R.dimen.action_bar_size) * 3.5f);

        // With no ticket tasks the cards keep their layout text and the checkbox stays unchecked,
        // but the clicks wired in initEvents still work.
        if (mTasks.isEmpty())
            return;

        mStartTitleView.setText("DAY1  " + mTasks.get(0).getContent());
        mStartTitleView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources()
                .getDrawable(R.drawable.ic_decision_date), null, null, null);
        mStartTimeView.setText(getString(R.string.task_start_time_model, mStartTime));
        updateDate();

        // The return flight is labelled with the trip's last day, so a 7-day trip shows "DAY7". A
        // trip with one ticket task shows the day alone.
        mEndTitleView.setText("DAY" + mTrip.getDays() + "  " + (mTasks.size() > 1 ? mTasks.get(1).getContent() : ""));
        mEndTitleView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources()
                .getDrawable(R.drawable.ic_decision_back_date), null, null, null);
        mEndTimeView.setText(getString(R.string.task_end_time_model, mEndTime));
        // The checkbox starts checked only when every task is done; a single undone task leaves it
        // unchecked.
        boolean isAllDone = true;
        for (PrepareTask task : mTasks) {
            if (!task.isDone()) {
                isAllDone = false;
                break;
            }
        }
        if (isAllDone) {
            mTicketCheckBox.setChecked(true);
        }
    }

    @Override
    protected void initEvents() {
        mSettingDateView.setOnClickListener(this);
        mBoughtTicketView.setOnClickListener(this);
        mStartLinkView.setOnClickListener(this);
        mEndLinkView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ticket_setting_date:
                selectDate();
                break;
            case R.id.ticket_plane_layout:
                // Toggling needs an arrival date. Without one, a toast is shown and no task or
                // view changes.
                if (TextUtils.isEmpty(mTrip.getArrive_date())) {
                    ((BaseActivity) getActivity()).showToast(R.string.ticket_please_selected_date_info);
                    return;
                }
                // Every flight task flips together, first locally and then on the server. The
                // booking links collapse when the tasks are done and expand again when undone.
                if (mTicketCheckBox.isChecked()) {
                    for (PrepareTask task : mTasks) {
                        task.setDone(false);
                        putTask(task.getId(), false);
                    }
                    mTicketCheckBox.setChecked(false);
                    animLinkView(mStartLinkView, true);
                    animLinkView(mEndLinkView, true);
                } else {
                    for (PrepareTask task : mTasks) {
                        task.setDone(true);
                        putTask(task.getId(), true);
                    }
                    mTicketCheckBox.setChecked(true);
                    animLinkView(mStartLinkView, false);
                    animLinkView(mEndLinkView, false);
                    // Logged only when the tasks are marked done, not when they are undone.
                    App.eventLoginedLog("trigger_finish_flight");
                }
                // Posted in both branches, after the local tasks are already changed and while the
                // server requests may still be pending.
                EventBus.getDefault().post(new UpdateTaskEvent());
                break;
            case R.id.ticket_start_link:
                App.eventLoginedLog("click_booking_flight_button");
                String link;
                // With no tasks, the configured default booking address is opened instead.
                if (mTasks.isEmpty()) {
                    link = getString(R.string.ticket_default_url);
                } else {
                    link = mTasks.get(0).getLink();
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                break;
            case R.id.ticket_end_link:
                App.eventLoginedLog("click_booking_flight_button");
                // The return card falls back to the default address unless a second task exists.
                link = mTasks.size() > 1 ? mTasks.get(1).getLink() : getString(R.string.ticket_default_url);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                break;
        }
    }

    /**
     * The picker opens on today's date. Both the picked day and today are built at midnight, so
     * choosing today itself passes the check.
     */
    private void selectDate() {
        final Calendar calendar = Calendar.getInstance();
        // The calendar holds the moment the dialog opened. A picked date before that day is
        // refused with a toast, and nothing is stored or sent.
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                Date date = new GregorianCalendar(year, month, day).getTime();
                long newTime = date.getTime();
                if (new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).getTimeInMillis() > newTime) {
                    Toast.makeText(getActivity(), R.string.date_not_before_today, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The trip is updated, the rows refreshed and the event posted before the request
                // goes out, so the screen shows the new date while the request is pending.
                String newDate = mDateFormat.format(date);
                mTrip.setArrive_date(newDate);
                updateDate();
                EventBus.getDefault().post(new UpdateTaskEvent(true));
                putDate(newDate);
            }
        };
        DatePickerDialog dpd = DatePickerDialog.newInstance(dateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
        dpd.setYearRange(2015, 2030);
        dpd.setCloseOnSingleTapDay(false);
        dpd.show(getChildFragmentManager(), "datepicker");
    }

    /**
     * Fire-and-forget update of one task's done flag for this trip; nothing here reads the outcome
     * or reverts the local flag.
     */
    protected void putTask(int taskId, boolean isDone) {
        API.putTasks(taskId, mTrip.getUuid(), isDone).enqueue(new HttpCallBack<>());
    }

    /**
     * Leaves both rows untouched when no arrival date is set. The end date is the arrival midnight
     * plus days − 1 whole days, so a 7-day trip ends 6 × 86,400,000 ms after arrival.
     */
    private void updateDate() {
        if (!TextUtils.isEmpty(mTrip.getArrive_date())) {
            mSettingDateView.setText(mTrip.getArrive_date().replaceAll("-", "/"));
            try {
                mEndDateView.setText(mDateFormat.format(new Date(mDateFormat
                        .parse(mTrip.getArrive_date()).getTime() + DAY_MILLIS * (mTrip.getDays() - 1)))
                        .replaceAll("-", "/"));
            } catch (ParseException e) {
                // On a date the format can't parse, the end row keeps its previous text; the start
                // row was already set.
                e.printStackTrace();
            }
        }
    }

    /**
     * Grows the link from 0 to its dimension height when show is true, or shrinks it to 0
     * otherwise, over 200 ms with deceleration. Each frame writes the animated value into the
     * view's height.
     */
    protected void animLinkView(final TextView linkView, final boolean show) {
        final int linkViewHeight = (int) getResources().getDimension(R.dimen.item_task_link_view_height);
        final ValueAnimator anim = ValueAnimator.ofInt(show ? 0 : linkViewHeight, show ? linkViewHeight : 0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast requires the link's parent to be a LinearLayout.
                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linkView.getLayoutParams();
                params.height = (int) animation.getAnimatedValue();
                linkView.setLayoutParams(params);
            }
        });
        anim.setDuration(200).setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    /**
     * Sends the chosen date for this trip; only success is logged.
     */
    private void putDate(String date) {
        API.putDate(mTrip.getUuid(), date).enqueue(new HttpCallBack<Void>() {
            @Override
            public void onSuccess(Void object) {
                Log.d("put date success");
            }
        });
    }

}
