/*
 * Builds one tab of a trip-preparation checklist. The tab takes its task list from the hosting
 * PrepareTripActivity and renders one row per task with a date label, icon, title, optional link
 * and a done checkbox. Toggling a row updates the task object, animates its link row, sends the
 * new state through API.putTasks, posts an UpdateTaskEvent, and logs the all-done event id once
 * every task in the tab is done. Dates are derived from the trip's arrival date plus each task's
 * day numbers, and lodging links get check-in and check-out dates substituted into URL
 * placeholders.
 */
package com.valbenex.assistant.android.frag;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.trip.PrepareTripActivity;
import com.valbenex.assistant.android.bean.PrepareTask;
import com.valbenex.assistant.android.bean.event.UpdateTaskEvent;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseFrag;
import com.valbenex.assistant.android.net.HttpCallBack;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PrepareOtherFrag extends BaseFrag {

    /**
     * Parses the trip's arrival date and formats every derived date. The substring offsets in
     * booking2Booking rely on this fixed yyyy-MM-dd layout.
     */
    protected DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    protected TextView mTabTitleView;
    protected ViewGroup mItemGroup;

    protected List<PrepareTask> mTasks;
    private String mTabTitle;
    private String mItemLinkStr;
    private String mLinkedEventId;
    private View mScrollHolder;

    /**
     * type selects the task list, tabTitle heads the page, itemLinkText labels each row's link,
     * and the two event ids are logged on a link tap and when the whole tab is completed.
     */
    public static PrepareOtherFrag getInstance(String type, String tabTitle, String itemLinkText, String linkEventId, String prepareAllEventId) {
        PrepareOtherFrag frag = new PrepareOtherFrag();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("tabTitle", tabTitle);
        bundle.putString("itemLinkText", itemLinkText);
        bundle.putString("linkEventId", linkEventId);
        bundle.putString("prepareAllEventId", prepareAllEventId);
        frag.setArguments(bundle);
        return frag;
    }

    private String mPrepareAllEventId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means this fragment can only be hosted by PrepareTripActivity; any other host
        // throws ClassCastException here.
        mTasks = ((PrepareTripActivity) getActivity()).getTasks(getArguments().getString("type"));
        mTabTitle = getArguments().getString("tabTitle");
        mItemLinkStr = getArguments().getString("itemLinkText");
        mLinkedEventId = getArguments().getString("linkEventId");
        mPrepareAllEventId = getArguments().getString("prepareAllEventId");
    }

    @Override
    public int createViewById() {
        return R.layout.frag_prepare_page;
    }

    @Override
    protected void initViews() {
        mTabTitleView = find(R.id.task_tab_title);
        mItemGroup = find(R.id.task_tab_layout);
        mScrollHolder = find(R.id.scroll_holder);
        // The holder is set to the screen height minus 3.5 action-bar heights. For example, 1920
        // px minus 3.5 × 168 px gives 1332 px.
        mScrollHolder.getLayoutParams().height = (int) (Configs.SCREEN_HEIGHT - getResources().getDimension(R.dimen.action_bar_size) * 3.5f);
        mTabTitleView.setText(mTabTitle);
        // Rows are added in list order, so child i of mItemGroup shows mTasks.get(i). updateTask()
        // depends on that match.
        for (final PrepareTask task : mTasks) {
            View itemTaskView = generateTaskView(task);
            mItemGroup.addView(itemTaskView);
        }
    }

    protected View generateTaskView(final PrepareTask task) {
        View taskView = View.inflate(getActivity(), R.layout.item_task, null);
        View contentLayout = taskView.findViewById(R.id.item_task_content);
        final TextView dateView = (TextView) contentLayout.findViewById(R.id.item_task_date);
        TextView titleView = (TextView) contentLayout.findViewById(R.id.item_task_title);
        final TextView linkView = (TextView) taskView.findViewById(R.id.item_task_link);
        final CheckBox checkBox = (CheckBox) taskView.findViewById(R.id.item_task_check_box);

        // This runs before the checkbox listener is attached, so pre-checking a done task fires no
        // callback. The link row starts collapsed, matching the state animLinkView leaves after a
        // check.
        if (task.isDone()) {
            checkBox.setChecked(true);
            linkView.getLayoutParams().height = 0;
        }
        updateTask(task, dateView);

        int leftIconId = 0;
        // Several transport types share a drawable: public and intercity bus use the bus icon, and
        // rental and chartered cars use the taxi icon.
        switch (task.getIcon()) {//by_train, by_public, by_inter_bus, by_rent_car, by_chartered_car, by_plane, by_ship,house,visa,event
            case by_train:
                leftIconId = R.drawable.ic_decision_train;
                break;
            case by_public:
            case by_inter_bus:
                leftIconId = R.drawable.ic_decision_bus;
                break;
            case by_rent_car:
            case by_chartered_car:
                leftIconId = R.drawable.ic_decision_taix;
                break;
            case by_plane:
                leftIconId = R.drawable.ic_decision_plane;
                break;
            case by_ship:
                leftIconId = R.drawable.ic_decision_ship;
                break;
            case house:
                leftIconId = R.drawable.ic_decision_hotel;
                break;
            case visa:
                leftIconId = R.drawable.ic_decision_visa;
                break;
            case event:
                leftIconId = R.drawable.ic_decision_event;
                break;

        }
        dateView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(leftIconId), null, null, null);
        titleView.setText(task.getContent());
        linkView.setText(mItemLinkStr + "＞");
        // A row with no link gets its link view hidden instead of getting a click handler.
        if (!TextUtils.isEmpty(task.getLink()))
            linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    App.eventLoginedLog(mLinkedEventId);
                    // The choice uses the first task in the tab, so a tab whose first task is
                    // "house" sends every link through the date-filling path.
                    if ("house".equals(mTasks.get(0).getIcon().name())) {
                        booking2Booking(task.getStart_day(), task.getEnd_day(), task.getLink());
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(task.getLink()));
                        startActivity(intent);
                    }
                }
            });
        else {
            linkView.setVisibility(View.GONE);
        }
        // The task, the link row, the server, and the other EventBus listeners are all updated
        // before the completion check. A row that is unchecked again simply fails the check.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                checkBox.setChecked(isChecked);
                task.setDone(isChecked);
                animLinkView(linkView, !isChecked);
                putTask(task.getId(), isChecked);
                EventBus.getDefault().post(new UpdateTaskEvent());
                boolean isAllDone = true;
                // Scans the whole tab after each toggle. The all-done event is logged on every
                // toggle that leaves all tasks done, not just once.
                for (PrepareTask task : mTasks) {
                    if (!task.isDone()) {
                        isAllDone = false;
                        break;
                    }
                }
                if (isAllDone) {//事件统计: 完成每一日游行前准备
                    App.eventLoginedLog(mPrepareAllEventId);
                }
            }
        });
        // Tapping the row body flips the checkbox, which fires the listener above, so both paths
        // share one update routine.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        return taskView;
    }

    /**
     * Fills date placeholders in a lodging URL. Check-in is arrival + (startDay − 1) days, and
     * check-out is the day after endDay. For example, startDay 2 and endDay 3 give check-in at
     * arrival + 1 day and check-out at arrival + 3 days.
     */
    private void booking2Booking(int startDay, int endDay, String targetUrl) {
        String tripStartDate = ((PrepareTripActivity) getActivity()).mTrip.getArrive_date();
        // With no arrival date, every placeholder is stripped, so the link opens without dates.
        if (TextUtils.isEmpty(tripStartDate)) {
            String url = new String(targetUrl)
                    .replace("{checkin_year_month}", "")
                    .replace("{checkin_monthday}", "")
                    .replace("{checkout_year_month}", "")
                    .replace("{checkout_monthday}", "")
                    .replace("{ci_date}", "")
                    .replace("{co_date}", "");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else {
            try {
                Date startDate = new Date(mDateFormat.parse(tripStartDate).getTime() + (startDay - 1) * DAY_MILLIS);
                Date endDate = new Date(startDate.getTime() + (endDay - startDay + 1) * DAY_MILLIS);
                String startDateStr = mDateFormat.format(startDate);
                String endDateStr = mDateFormat.format(endDate);
                String url = new String(targetUrl);
                // Characters 0–6 of yyyy-MM-dd are the year-month and characters from index 8 are
                // the day of month, which these placeholders need separately.
                url = url.replace("{checkin_year_month}", startDateStr.substring(0, 7));
                url = url.replace("{checkin_monthday}", startDateStr.substring(8));
                url = url.replace("{checkout_year_month}", endDateStr.substring(0, 7));
                url = url.replace("{checkout_monthday}", endDateStr.substring(8));
                url = url.replace("{ci_date}", startDateStr);
                url = url.replace("{co_date}", endDateStr);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 86,400,000 ms. The long literal keeps products such as (startDay − 1) × DAY_MILLIS in long
     * arithmetic.
     */
    protected static final long DAY_MILLIS = 24 * 3600 * 1000L;

    /**
     * Animates the link row's height over 200 ms, from 0 to the dimension value when show is true
     * and the reverse when false. The cast requires the link view's parent to be a LinearLayout.
     */
    protected void animLinkView(final TextView linkView, boolean show) {
        int linkViewHeight = (int) getResources().getDimension(R.dimen.item_task_link_view_height);
        final ValueAnimator anim = ValueAnimator.ofInt(show ? 0 : linkViewHeight, show ? linkViewHeight : 0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linkView.getLayoutParams();
                params.height = (int) animation.getAnimatedValue();
                linkView.setLayoutParams(params);
            }
        });
        anim.setDuration(200).setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    /**
     * Sends the task id, the trip's uuid and the done flag asynchronously. The checkbox and task
     * have already changed locally before this request is queued.
     */
    protected void putTask(int id, boolean isDone) {
        API.putTasks(id, ((PrepareTripActivity) getActivity()).mTrip.getUuid(), isDone)
                .enqueue(new HttpCallBack<>());
    }

    /**
     * Refreshes the date label of every row, for example after the trip's arrival date changes.
     * The null check skips the refresh before initViews has built the rows, and the loop pairs
     * children with tasks by index.
     */
    public void updateTask() {
        if (mItemGroup != null) {
            for (int i = 0; i < mItemGroup.getChildCount(); i++) {
                View itemTaskView = mItemGroup.getChildAt(i);
                TextView dateView = (TextView) itemTaskView.findViewById(R.id.item_task_date);
                updateTask(mTasks.get(i), dateView);
            }
        }
    }

    /**
     * The label is only set when both day numbers are non-zero. Otherwise the date view keeps its
     * layout text.
     */
    public void updateTask(PrepareTask task, TextView dateView) {
        if (task.getStart_day() != 0 && task.getEnd_day() != 0) {
            int offsetDay = task.getEnd_day() - task.getStart_day();
            // Start 2 and end 4 give "(D2 - D4)"; equal days give just "(D2)".
            String day = "(D" + task.getStart_day() + (offsetDay == 0 ? "" : " - D" + task.getEnd_day()) + ")";
            String startDate = ((PrepareTripActivity) getActivity()).mTrip.getArrive_date();
            dateView.setText(day);
            if (!TextUtils.isEmpty(startDate))
                try {
                    Date startD = mDateFormat.parse(startDate);
                    startD.setTime(startD.getTime() + (task.getStart_day() - 1) * DAY_MILLIS);//startDate+(day-1)天
                    // Lodging always shows a range ending the day after the last day: days 2–4
                    // show arrival+1 ~ arrival+4. Other tasks end on the last day itself
                    // (arrival+3) and show no range when the task lasts a single day.
                    if ("house".equals(task.getIcon().name())) {
                        dateView.append("   " + mDateFormat.format(startD) + "~" + mDateFormat.format(new Date(startD.getTime() + (offsetDay + 1) * DAY_MILLIS)));
                    } else {
                        dateView.append("   " + mDateFormat.format(startD) +
                                (offsetDay == 0 ? "" : "~" + mDateFormat.format(new Date(startD.getTime() + offsetDay * DAY_MILLIS)))
                        );
                    }
                } catch (ParseException e) {
                    // A parse failure leaves only the day label that was already set.
                    e.printStackTrace();

                }

        }
    }

}
