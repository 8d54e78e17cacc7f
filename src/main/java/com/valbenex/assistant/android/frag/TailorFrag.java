/*
 * Shows one of two child pages, a planner page and a see-world page, under a radio group, and
 * swaps them into the content container through the child fragment manager with a fade. initViews
 * builds the page list only once per instance, so both page fragments outlive a rebuilt view.
 * initEvents attaches the listener before checking a button, so that check fires the listener and
 * loads the page saved in mCurPage. Activity results reach only the see-world page, and only for
 * the gift place request.
 */
package com.valbenex.assistant.android.frag;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.setting.ManagerPlaceActivity;
import com.valbenex.assistant.android.framework.BaseFrag;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制界面
 */
public class TailorFrag extends BaseFrag {
    private RadioGroup mTabsGroup;
    private FragmentManager mFragManager;
    /**
     * Index into mFrags of the shown page: 0 for the planner, 1 for see-world; it survives a view
     * rebuild and picks the button to check.
     */
    private int mCurPage;
    private List<Fragment> mFrags;

    @Override
    public int createViewById() {
        return R.layout.frag_tailor;
    }

    @Override
    protected void initViews() {
        mFragManager = getChildFragmentManager();
        mTabsGroup = find(R.id.tailor_tabs);

        // Guarded so a rebuilt view reuses the same two fragment instances instead of creating new
        // ones.
        if (mFrags == null) {
            mFrags = new ArrayList<>();
            mFrags.add(new OurPlannerFrag());
            mFrags.add(new SeeWorldFrag());
        }
    }

    @Override
    protected void initEvents() {
        mTabsGroup.setOnCheckedChangeListener(mListener);
        // The listener is already attached, so checking a button on the freshly built group
        // triggers the page replace.
        mTabsGroup.check(mCurPage == 0 ? R.id.tailor_planner : R.id.tailor_see_world);
    }

    private RadioGroup.OnCheckedChangeListener mListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            FragmentTransaction ft = mFragManager.beginTransaction();
            // Any checked id other than the planner button falls to page 1.
            if (checkedId == R.id.tailor_planner) {
                mCurPage = 0;
            } else {
                mCurPage = 1;
            }
            // replace removes whichever page is in the container before adding the chosen one.
            ft.replace(R.id.tailor_content, mFrags.get(mCurPage))
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gift place's request code is forwarded only to the see-world page at index 1; other
        // codes are dropped here.
        if (ManagerPlaceActivity.REQUEST_GIFT_PLACE == requestCode) {
            mFrags.get(1).onActivityResult(requestCode, resultCode, data);
        }
    }
}
