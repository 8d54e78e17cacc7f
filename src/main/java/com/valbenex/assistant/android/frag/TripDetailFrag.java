/*
 * Shows one trip as a strip of radio-button tabs above a pager, with page 0 as the overview and
 * one page per released day after it. getInstance hands the trip over through StoragePool under
 * "trip", and onCreate takes it back out, or reads it from saved state after re-creation. Checking
 * a tab moves the pager and scrolls the strip, and swiping the pager checks the matching tab. A
 * one-shot pre-draw listener picks the first tab. addEventTab appends days later, and a
 * SkipTripEvent jumps to a tab by index.
 */
package com.valbenex.assistant.android.frag;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.adapter.SimpleFragPageAdapter;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.bean.Trip;
import com.valbenex.assistant.android.bean.event.SkipTripEvent;
import com.valbenex.assistant.android.framework.BaseFrag;
import com.valbenex.assistant.android.utils.GenerateIdUtils;
import com.valbenex.assistant.android.utils.StoragePool;
import com.valbenex.assistant.android.view.EventViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class TripDetailFrag extends BaseFrag {

    private HorizontalScrollView mTabsScrollView;
    private EventViewPager mContentPager;
    private RadioGroup mTabsGroup;
    private Trip mTrip;
    View mIsTODOView;
    private List<Fragment> frags;

    public static TripDetailFrag getInstance(Trip trip) {
        TripDetailFrag frag = new TripDetailFrag();
        // The trip goes into the shared pool instead of fragment arguments, so onCreate must run
        // before another getInstance call overwrites the "trip" entry.
        StoragePool.storage("trip", trip);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the pool only when no trip is set, so the stored entry is taken once. A fragment
        // that the system re-creates takes the trip it saved instead.
        if(null == mTrip) {
            mTrip = savedInstanceState != null ? (Trip) savedInstanceState.getSerializable("trip") : (Trip) StoragePool.remove("trip");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a re-created fragment restore the trip in onCreate without the pool entry, which
        // was already removed.
        outState.putSerializable("trip", mTrip);
    }

    @Override
    public int createViewById() {
        return R.layout.frag_detail_trip;
    }


    @Override
    protected void initViews() {
        mTabsScrollView = find(R.id.travel_radio_scroll_view);
        mContentPager = find(R.id.travel_viewpager);
        mContentPager.setChildId(R.id.overview_map);
        mTabsGroup = find(R.id.travel_radio_group);
        mIsTODOView = find(R.id.travel_is_todo_type_msg);
        if(mTrip.getState() == SimpleTrip.STATE.making) {
            mIsTODOView.setVisibility(View.VISIBLE);
        }
        frags = new ArrayList<>();
        int i = 0;
        frags.add(TravelOverViewFrag.getInstance(mTrip));
        // A trip still being made shows only the days pushed so far, which is next_push_day - 1.
        // Any other trip shows all its days. For example, a making trip with next_push_day 4 runs
        // i = 0..2 and adds schedules 0 to 2 as three day pages.
        for (i = 0; mTrip.getState() == SimpleTrip.STATE.making ? i < mTrip.getNext_push_day() - 1 : i < mTrip.getDays(); i++) {
            frags.add(TravelDayFrag.getInstance(mTrip.getSchedules().get(i), mTrip.getUuid(), mTrip.getTitle()));
        }
        // Inserting at index 1 keeps the group's existing first child (the overview tab) in front.
        // Walking down from the last page puts D1 right after it. With four frags, D3 goes in,
        // then D2 and D1 go in ahead of it, giving [overview, D1, D2, D3], so child index equals
        // page index.
        for (i = frags.size() - 1; i >= 1; --i) {
            RadioButton btn = getRadioButton(getActivity(), i);
            mTabsGroup.addView(btn, 1);
        }
        mContentPager.setAdapter(new SimpleFragPageAdapter(getChildFragmentManager(), frags));
    }

    @Override
    protected void initEvents() {
        // A view rebuilt for the same instance finds the registration still there.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mTabsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Relies on child index matching pager position, as built in initViews and
                // addEventTab.
                for (int i = 0; i < group.getChildCount(); ++i) {
                    if (group.getChildAt(i).getId() == checkedId) {
                        mContentPager.setCurrentItem(i);
                        animateToTab(i);
                    }
                }
            }
        });

        mContentPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // check() fires the checked-change listener, which also scrolls the strip to the
                // tab.
                mTabsGroup.check(mTabsGroup.getChildAt(position).getId());
            }
        });
        mRootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            //根节点的preDraw监听用来保证每个childview初始化完成
            @Override
            public boolean onPreDraw() {
                checkTabs();
                mRootView.getViewTreeObserver().removeOnPreDrawListener(this);
                // The listener is removed first, so only this frame's draw is cancelled and the
                // next frame draws with the selected tab.
                return false;
            }
        });
    }

    /**
     * A trip still being made opens on its last tab, the newest pushed day. Other trips open on
     * the overview at index 0.
     */
    private void checkTabs() {
        int i = 0;
        if(mTrip.getState() == SimpleTrip.STATE.making) {
            i = mTabsGroup.getChildCount() - 1;
        }
        mTabsGroup.getChildAt(i).performClick();
        animateToTab(i);
    }

    private void animateToTab(int position) {
        ValueAnimator animator = new ValueAnimator();
        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.setDuration(300);
        // Half a tab plus the padding gives the offset of the tab's centre from its x. For
        // example, with a tab at x = 800, a screen 1080 wide, a tab 120 wide and padding 16, the
        // offset is 76 and the target is 800 - 540 + 76 = 336, which centres the tab.
        int offset = (int) (getResources().getDimension(R.dimen.travel_tabs_width) / 2 + getResources().getDimension(R.dimen.def_padding));
        int toPosition = (int) (mTabsGroup.getChildAt(position).getX() - Configs.SCREEN_WIDTH / 2 + offset);
        animator.setIntValues(mTabsScrollView.getScrollX(), toPosition);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTabsScrollView.scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    /**
     * curDay is 1-based: the button reads "D" + curDay, and the page uses schedule curDay - 1.
     * Calls must come in consecutive day order so that the new button's index matches the new
     * page's index. The to-do banner is hidden only once the trip has left the making state.
     */
    public void addEventTab(Context context, int curDay) {
        RadioButton btn = getRadioButton(context, curDay);
        mTabsGroup.addView(btn);
        frags.add(TravelDayFrag.getInstance(mTrip.getSchedules().get(curDay - 1), mTrip.getUuid(), mTrip.getTitle()));
        mContentPager.getAdapter().notifyDataSetChanged();
        if (mTrip.getState() != SimpleTrip.STATE.making) {
            mIsTODOView.setVisibility(View.GONE);
        }
    }

    @NonNull
    private RadioButton getRadioButton(Context context, int i) {
        RadioButton btn = (RadioButton) View.inflate(context, R.layout.item_travel_radiobutton, null);
        // A fresh id per button is what onCheckedChanged and check() match children against.
        btn.setId(GenerateIdUtils.generateViewId());
        btn.setText("D" + i);
        return btn;
    }

    public int getCurrentPage() {
        return mContentPager.getCurrentItem();
    }

    public void backToOverView() {
        mTabsGroup.getChildAt(0).performClick();
    }

    /**
     * 接收到跳转条目事件.
     */
    public void onEventMainThread(SkipTripEvent event) {
        // event.day is used directly as a child index: 0 is the overview and n is Dn.
        mTabsGroup.check(mTabsGroup.getChildAt(event.day).getId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in initEvents.
        EventBus.getDefault().unregister(this);
    }
}
