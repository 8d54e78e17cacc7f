/*
 * Shows the planners one per page in a ViewPager, with a "current/total" label updated as pages
 * change. The list is fetched once and kept in mPlanners, so when a view is rebuilt for the same
 * fragment instance, its pages come from that list with no new request.
 */
package com.valbenex.assistant.android.frag;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.adapter.SimpleFragPageAdapter;
import com.valbenex.assistant.android.bean.Planner;
import com.valbenex.assistant.android.framework.BaseFrag;
import com.valbenex.assistant.android.net.HttpCallBack;

import java.util.ArrayList;
import java.util.List;

public class OurPlannerFrag extends BaseFrag {

    private ViewPager mViewPager;
    private TextView mCurrentPage;

    private List<Planner> mPlanners;

    @Override
    public int createViewById() {
        return R.layout.frag_our_planner;
    }

    @Override
    protected void initViews() {
        mCurrentPage = find(R.id.planner_current_page);
        mViewPager = find(R.id.planner_view_pager);

        // A response that arrives after the fragment has lost its activity is still stored, so a
        // later initViews can reuse it.
        if (mPlanners == null) {
            API.getPlanners()
                    .enqueue(new HttpCallBack<List<Planner>>() {
                        @Override
                        public void onSuccess(List<Planner> object) {
                            mPlanners = object;

                            if (getActivity() == null) {
                                return;
                            }

                            initPlanners();
                        }
                    });
        } else {
            initPlanners();
        }
    }

    private void initPlanners() {
        //填充策划师界面
        List<EveryPlannerOverViewFrag> frags = new ArrayList<>();
        for (int i = 0; i < mPlanners.size(); i++) {
            // Each page fragment gets its planner and its index in the list.
            frags.add(EveryPlannerOverViewFrag.newInstance(mPlanners.get(i), i));
        }

        mViewPager.setAdapter(new SimpleFragPageAdapter(getChildFragmentManager(), frags));
        // Positions start at zero, so one is added: with 4 planners the first page reads "1/4" and
        // the last "4/4".
        mCurrentPage.setText(mViewPager.getCurrentItem() + 1 + "/" + mPlanners.size());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPage.setText(position + 1 + "/" + mPlanners.size());
            }
        });
    }
}
