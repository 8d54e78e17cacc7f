/*
 * Backs a ViewPager with a list of fragments that the caller owns. getItem and getCount read that
 * list by position on every call.
 */
package com.valbenex.assistant.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over the given fragments. The list is read live, so after adding to it the caller only
 * calls notifyDataSetChanged().
 */
public class SimpleFragPageAdapter extends FragmentPagerAdapter {

    private List<? extends Fragment> mFrags;

    public SimpleFragPageAdapter(FragmentManager fm, List<? extends Fragment> frags) {
        super(fm);
        // Kept by reference rather than copied; the caller keeps ownership of the list.
        mFrags = frags;
    }

    @Override
    public Fragment getItem(int position) {
        return mFrags.get(position);
    }

    @Override
    public int getCount() {
        return mFrags.size();
    }
}
