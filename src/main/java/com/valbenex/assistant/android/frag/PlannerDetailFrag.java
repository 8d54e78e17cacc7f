/*
 * Shows one planner's details as three swipeable tab pages. newInstance stores the Planner in the
 * fragment arguments, and onCreate reads it back. initViews attaches a pager adapter backed by the
 * child fragment manager, and initEvents links the tab strip to that pager, so the tab labels come
 * from the adapter's page titles. initEvents uses the views found in initViews, so it must run
 * after them.
 */
package com.valbenex.assistant.android.frag;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.Planner;
import com.valbenex.assistant.android.framework.BaseFrag;

public class PlannerDetailFrag extends BaseFrag {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private Planner mPlanner;

    public static PlannerDetailFrag newInstance(Planner planner) {
        PlannerDetailFrag frag = new PlannerDetailFrag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("planner", planner);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the planner only while the field is unset. getArguments() is non-null for
        // instances built by newInstance.
        if (mPlanner == null)
            mPlanner = (Planner) getArguments().getSerializable("planner");
    }

    @Override
    public int createViewById() {
        return R.layout.frag_planner_detail;
    }

    @Override
    protected void initViews() {
        mTabLayout = find(R.id.detail_tab_layout);
        mViewPager = find(R.id.detail_viewpager);
        mViewPager.setAdapter(new Adapter(getChildFragmentManager()));
        // With three pages, a limit of 3 keeps every page alive, so no tab fragment is destroyed
        // and recreated while swiping.
        mViewPager.setOffscreenPageLimit(3);
    }

    @Override
    protected void initEvents() {
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private class Adapter extends FragmentPagerAdapter {

        Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0–2 leave this null; getCount keeps the pager within that range.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = PlannerAboutFrag.newInstance(mPlanner.getDesc());
                    break;
                case 1:
                    fragment = PicFallsFrag.newInstance(mPlanner);
                    break;
                case 2:
                    fragment = ReviewsFrag.newInstance(mPlanner);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                    title = getString(R.string.planner_detail_tab_about);
                    break;
                case 1:
                    title = getString(R.string.planner_detail_tab_place);
                    break;
                case 2:
                    title = getString(R.string.planner_detail_tab_evaluate);
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle. A larger count would make getItem
            // return null for the extra pages.
            return 3;
        }
    }

}
