/*
 * Shows a planner's review photos in a swipeable pager with a dot indicator and opens a full
 * gallery when one is tapped. loadPic fetches page 1 with up to 30 images into mPics, and only
 * then are the adapter and indicator attached. Each page is a ReviewsCardFrag that posts a
 * GalleryEvent on tap; this fragment listens on EventBus and launches GalleryActivity with the
 * whole list and the tapped index. Registration happens in initEvents and is removed in onDestroy.
 */
package com.valbenex.assistant.android.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.GalleryActivity;
import com.valbenex.assistant.android.bean.LoadMore;
import com.valbenex.assistant.android.bean.Planner;
import com.valbenex.assistant.android.bean.ReviewImage;
import com.valbenex.assistant.android.bean.event.GalleryEvent;
import com.valbenex.assistant.android.framework.BaseFrag;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ReviewsFrag extends BaseFrag {

    private CirclePageIndicator mIndicator;
    private ViewPager mViewPager;
    private Planner mPlanner;
    /**
     * Survives view rebuilds for the same instance, so the fetch is repeated only while the list
     * is still empty.
     */
    private ArrayList<ReviewImage> mPics = new ArrayList<>();

    public static ReviewsFrag newInstance(Planner planner) {
        ReviewsFrag frag = new ReviewsFrag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("planner", planner);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlanner = (Planner) getArguments().getSerializable("planner");
    }

    @Override
    public int createViewById() {
        return R.layout.frag_evaluate;
    }

    @Override
    protected void initViews() {
        mIndicator = find(R.id.indicator);
        mViewPager = find(R.id.viewpager);
        if (mPics.isEmpty()) {
            loadPic();
        }
    }

    @Override
    protected void initEvents() {
        // A view rebuilt for the same instance finds the registration still there.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void loadPic() {
        // Asks for page 1 with a page size of 30; later pages are never requested here.
        API.getReviews(mPlanner.getId(), 1, 30).enqueue(new HttpCallBack<LoadMore<ReviewImage>>() {
            @Override
            public void onSuccess(LoadMore<ReviewImage> object) {
                // The list is filled even when the fragment is no longer added, so a later rebuilt
                // view finds it non-empty and skips the fetch.
                mPics.addAll(object.getItems());
                // Nothing is shown once the user has left the screen.
                if (!isAdded()) {
                    return;
                }
                mViewPager.setAdapter(new Adapter(getChildFragmentManager()));
                mIndicator.setViewPager(mViewPager);
            }
        });
    }

    /**
     * EventBus calls this on the main thread because of its onEventMainThread name, which also
     * explains the unused warning being suppressed.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(GalleryEvent event) {
        GalleryActivity.startAction(getActivity(), mPics, event.position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when the fragment itself is destroyed, not when its view goes away, to
        // match the check in initEvents.
        EventBus.getDefault().unregister(this);
    }

    private class Adapter extends FragmentPagerAdapter {

        Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its image and its index; the pager creates pages only for positions
            // below getCount.
            return ReviewsCardFrag.newInstance(mPics.get(position), position);
        }

        @Override
        public int getCount() {
            return mPics.size();
        }

    }

}
