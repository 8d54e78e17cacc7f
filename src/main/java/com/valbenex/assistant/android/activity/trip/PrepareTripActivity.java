/*
 * Shows a trip's preparation checklist as five tabbed pages (ticket, visa, house, traffic, event)
 * in a ViewPager under a collapsing header, with a progress bar for completed tasks. The task
 * lists come either from saved instance state or from a network request. In both cases initPages
 * builds the fragments and tags the tab buttons before onEventMainThread recomputes completion.
 * The radio tabs and the pager keep each other in sync. Each UpdateTaskEvent on the EventBus
 * recomputes the per-tab checkmarks and the overall percentage, which is also written back to the
 * shared trip object.
 */
package com.valbenex.assistant.android.activity.trip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.pay.PayForPlanActivity;
import com.valbenex.assistant.android.adapter.SimpleFragPageAdapter;
import com.valbenex.assistant.android.bean.PrepareTask;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.bean.Tasks;
import com.valbenex.assistant.android.bean.event.UpdateTaskEvent;
import com.valbenex.assistant.android.frag.PrepareOtherFrag;
import com.valbenex.assistant.android.frag.PrepareTicketFrag;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.framework.BaseFrag;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrepareTripActivity extends BaseActivity {
    /**
     * These keys index mDecisionTask and are also set as tags on the tab buttons, so
     * onEventMainThread can find each category's button with findViewWithTag.
     */
    public static final String TICKET = "ticket";
    public static final String VISA = "visa";
    public static final String HOUSE = "house";
    public static final String TRAFFIC = "traffic";
    public static final String EVENT = "event";

    /**
     * Filled from the task response or from saved state, and written back in onSaveInstanceState.
     */
    public String mStartTime;
    public String mEndTime;

    private TextView mTripDayView;
    private NumberProgressBar mProgressBar;
    private ViewPager mPreparePager;
    private Button mTailorBtn;
    private RadioGroup mTabsGroup;
    private SimpleDraweeView mTripPicView;
    private CollapsingToolbarLayout mCollapsingToolbar;
    private AppBarLayout mAppBarLayout;
    private List<BaseFrag> mFrags = new ArrayList<>();
    /**
     * Largest collapse distance seen so far. It only grows and serves as the divisor for the
     * toolbar alpha.
     */
    float mCollapsingOffset;
    /**
     * Category key to task list. It is null until tasks are loaded or restored, and getTasks and
     * onEventMainThread read it without a null check.
     */
    private HashMap<String,ArrayList<PrepareTask>>mDecisionTask;
    public SimpleTrip mTrip;

    /**
     * Only the uuid travels in the intent; onCreate looks the trip up again in App.sInstance.
     */
    public static void startAction(Activity context, SimpleTrip trip){
        App.eventLoginedLog("click_prepare_button");
        Intent intent = new Intent(context,PrepareTripActivity.class);
        intent.putExtra("uuid",trip.getUuid());
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring before setContentView means initViews finds a non-null mDecisionTask and skips
        // the network load.
        if(savedInstanceState != null){
            mDecisionTask = (HashMap<String, ArrayList<PrepareTask>>) savedInstanceState.getSerializable("tasks");
            mStartTime = savedInstanceState.getString("start_time");
            mEndTime = savedInstanceState.getString("end_time");
        }

        mTrip = App.sInstance.findTripByUuid(getIntent().getStringExtra("uuid"));

        super.onCreate(savedInstanceState);
        // An unknown trip closes the screen before initViews reads it.
        if(mTrip == null){
            finish();
            return;
        }
        setContentView(R.layout.activity_prepare_trip);
    }

    @Override
    protected void initViews() {
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbarLayout);
        mCollapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.prepare_collapsing_layout);
        mTripPicView = (SimpleDraweeView)findViewById(R.id.prepare_pic);
        mTripDayView = (TextView)findViewById(R.id.trip_day);
        mTabsGroup = (RadioGroup)findViewById(R.id.prepare_tabs_group);
        mTailorBtn = (Button)findViewById(R.id.decision_tab_tailor_btn);
        mProgressBar = (NumberProgressBar)findViewById(R.id.prepare_progress_bar);
        mPreparePager = (ViewPager) findViewById(R.id.prepare_viewpager);
        // A limit of 5 keeps all five pages alive while the user switches tabs.
        mPreparePager.setOffscreenPageLimit(5);

        mCollapsingToolbar.setTitle(mTrip.getTitle());
        mTabsGroup.check(mTabsGroup.getChildAt(0).getId());
        mTripPicView.setImageURI(ImageUrlUtils.clipPic(mTrip.getHorizontal_cover_url(), ImageUrlUtils.S.XXH));
        // The empty-string concatenation turns the int into text; an int passed to setText would
        // be read as a string resource id.
        mTripDayView.setText(""+mTrip.getDays());
        if(mDecisionTask == null) {
            loadTasks();
        }else {
            initPages();
            // Restored tasks rebuild the pages and recompute tab marks and progress without a
            // network request.
            onEventMainThread(new UpdateTaskEvent(false));
        }
    }

    @Override
    protected void initEvents() {
        EventBus.getDefault().register(this);
        //当ToolBar隐藏时候ToolBar的背景色
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Collapse range is the header height minus the toolbar bottom, e.g. 600 - 168 =
                // 432 px.
                int colllapsingOffset = mCollapsingToolbar.getHeight() - mToolbar.getBottom();
                if (mCollapsingOffset < colllapsingOffset)
                    mCollapsingOffset = colllapsingOffset;
                // Masking with 0x00ffffff keeps the primary color's RGB and clears its alpha byte,
                // so a computed alpha can be OR-ed in.
                int rbgAppBarColor = getResources().getColor(R.color.colorPrimary) & 0x00ffffff;
                // verticalOffset is 0 when expanded and negative when collapsing. With a range of
                // 432, an offset of -216 gives 0.5 * 255 = 127 (half opaque) and -432 gives 255
                // (opaque).
                int alpha = (int) (-verticalOffset / mCollapsingOffset * 255);
                int currentColor = rbgAppBarColor | (alpha << 24);
                mToolbar.setBackgroundColor(currentColor);
            }
        });

        mTabsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Unknown ids fall through and keep the current page.
                int page = mPreparePager.getCurrentItem();
                switch (checkedId){
                    case R.id.prepare_tabs_time_plane:
                        page = 0; break;
                    case R.id.prepare_tabs_visa:
                        page = 1; break;
                    case R.id.prepare_tabs_hotel:
                        page = 2; break;
                    case R.id.prepare_tabs_traffic:
                        page = 3; break;
                    case R.id.prepare_tabs_activity:
                        page = 4; break;
                }
                mPreparePager.setCurrentItem(page);
            }
        });

        mPreparePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checking the tab fires the checked listener, which sets the pager to the page it
                // already shows.
                mTabsGroup.check(mTabsGroup.getChildAt(position).getId());
            }
        });

        mTailorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.eventLoginedLog("click_get_planner_help_button");
                PayForPlanActivity.startAction(PrepareTripActivity.this,mTrip);
            }
        });
    }

    /**
     * Counts tasks across all categories. A category whose tasks are all done, or that has no
     * tasks, keeps isFinish true and gets the green check.
     */
    public void onEventMainThread(UpdateTaskEvent event){
        int count = 0;
        int done = 0;
        for (Map.Entry<String, ArrayList<PrepareTask>> entry : mDecisionTask.entrySet()){
            boolean isFinish = true;
            for(PrepareTask task : entry.getValue()){
                count++;
                if(!task.isDone())isFinish = false;
                else done++;
            }

            // Relies on the tags set in initPages; without them btn is null.
            final RadioButton btn = (RadioButton)mTabsGroup.findViewWithTag(entry.getKey());
            if(isFinish) {
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_checked_green);
                btn.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
                btn.setTextColor(ContextCompat.getColor(this, R.color.green_btn_def_color));
            }else {
                btn.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                btn.setTextColor(ContextCompat.getColor(this, R.color.main_radio_button_def_text_color));
            }
        }
        // Truncates, e.g. 3 done of 8 gives 37.5 → 37. With no tasks, 0/0 is NaN and the int cast
        // yields 0.
        int percent = (int)(done*100f/count);
        mProgressBar.setProgress(percent);
        // Stored on the shared trip as a fraction, e.g. 37 → 0.37.
        mTrip.setTask_complete_percent(percent/100f);
        if(percent == 100) App.eventLoginedLog("trigger_finished_preparing");
        if(event.mChangedDate)refershTaskPage();
    }

    public void refershTaskPage(){
        // Starting at index 2 updates only the house, traffic and event pages. The cast holds
        // because initPages puts PrepareOtherFrag instances at those positions.
        for (int i = 2; i < mFrags.size(); i++) {//跳过前两个页面
            PrepareOtherFrag frag = (PrepareOtherFrag) mFrags.get(i);
            frag.updateTask();
        }
    }

    private void loadTasks() {
        // Only the success path is handled here; pages are built only once a response arrives.
        API.getTasks(mTrip.getUuid()).enqueue(new HttpCallBack<Tasks>() {
            @Override
            public void onSuccess(Tasks object) {
                initDatas(object);
                refershTaskPage();
            }
        });
    }

    private void initDatas(Tasks obj) {
        mDecisionTask = new HashMap<>();
        mStartTime = obj.getStart_time();
        mEndTime = obj.getEnd_time();

        // Each section of the response is read without null checks, so every category must be
        // present.
        mDecisionTask.put(TICKET,obj.getTicket().getItems());
        mDecisionTask.put(VISA,obj.getVisa().getItems());
        mDecisionTask.put(HOUSE,obj.getHouse().getItems());
        mDecisionTask.put(TRAFFIC,obj.getTraffic().getItems());
        mDecisionTask.put(EVENT,obj.getEvent().getItems());
        initPages();
        onEventMainThread(new UpdateTaskEvent());
    }

    /**
     * The add order must match the tab button order and the page numbers in the tab listener:
     * index 0 ticket through index 4 event.
     */
    private void initPages() {
        mFrags.add(new PrepareTicketFrag());
        mFrags.add(PrepareOtherFrag.getInstance(VISA,
                getString(R.string.task_visa_tab_info),
                getString(R.string.task_visa_tab_item_info),
                "click_get_visa_info_button",
                "trigger_finish_visa"));
        mFrags.add(PrepareOtherFrag.getInstance(HOUSE,
                getString(R.string.task_hotel_tab_info),
                getString(R.string.task_hotel__tab_item_info),
                "click_booking_hotel_button",
                "trigger_finish_hotel"));
        mFrags.add(PrepareOtherFrag.getInstance(TRAFFIC,
                getString(R.string.task_traffic_tab_info),
                getString(R.string.task_traffic_tab_item_info),
                "click_booking_traffic_button",
                "trigger_finish_traffic"));
        mFrags.add(PrepareOtherFrag.getInstance(EVENT,
                getString(R.string.task_activity_tab_info),
                getString(R.string.task_activity_tab_item_info),
                "click_booking_event_button",
                "trigger_finish_event"));
        // These tags link each tab button to its mDecisionTask key for onEventMainThread.
        mTabsGroup.getChildAt(0).setTag(TICKET);
        mTabsGroup.getChildAt(1).setTag(VISA);
        mTabsGroup.getChildAt(2).setTag(HOUSE);
        mTabsGroup.getChildAt(3).setTag(TRAFFIC);
        mTabsGroup.getChildAt(4).setTag(EVENT);

        mPreparePager.setAdapter(new SimpleFragPageAdapter(getSupportFragmentManager(),mFrags));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initEvents so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    public ArrayList<PrepareTask> getTasks(String type){
        // Returns null for an unknown key or before tasks are loaded.
        return mDecisionTask.get(type);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("uuid", mTrip.getUuid());
        // Read back in onCreate, so a recreated activity skips the network load.
        outState.putSerializable("tasks",mDecisionTask);
        outState.putString("start_time",mStartTime);
        outState.putString("end_time",mEndTime);
    }
}
