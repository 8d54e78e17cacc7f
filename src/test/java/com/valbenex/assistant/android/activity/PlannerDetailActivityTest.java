/*
 * Follows a planner card into PlannerDetailActivity and checks its three parts. On tab 2, the
 * planner pager shows the first of three planners, and tapping its card starts the profile, whose
 * header waits for a bitmap. The About page loads the planner's page in a WebView. Places pages
 * its pictures 30 at a time, shows a toast when there are no more, reloads from page 1 when its
 * view is rebuilt, and opens the gallery at the tapped picture. Reviews opens the gallery with the
 * review places, whether the tap hits a card or goes through the pager.
 */
package com.valbenex.assistant.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlannerDetailActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @Test
    public void aPlannerCardOpensTheProfile_aboutPlacesPagedToTheEndAndReviews() {
        MainActivity main = UserSteps.startMain();
        UserSteps.tab(main, 2);
        final ViewPager planners = (ViewPager) main.findViewById(R.id.planner_view_pager);
        // The planner adapter is set only after the planners load.
        assertTrue(AppTestSupport.waitUntil(() -> planners.getAdapter() != null, 5000));
        AppTestSupport.idle();
        assertEquals("1/3", ((TextView) main.findViewById(R.id.planner_current_page)).getText().toString());
        assertEquals("Aiko Tanaka", ((TextView) main.findViewById(R.id.planner_name)).getText().toString());
        main.findViewById(R.id.cardview).performClick();
        PlannerDetailActivity detail = (PlannerDetailActivity) AppTestSupport.startNext(main);

        assertEquals("Aiko Tanaka", ((CollapsingToolbarLayout) detail.findViewById(R.id.detail_collapsing_layout)).getTitle().toString());
        final ImageView header = (ImageView) detail.findViewById(R.id.detail_blur_pic);
        // The header gets a BitmapDrawable once its image loads. Settle then lets the pages'
        // requests finish.
        assertTrue(AppTestSupport.waitUntil(() -> header.getDrawable() instanceof BitmapDrawable, 5000));
        AppTestSupport.settle();

        // About: the planner's page
        ViewGroup about = (ViewGroup) ((ViewPager) detail.findViewById(R.id.detail_viewpager)).getChildAt(0);
        // The WebView is the About page's last child.
        WebView web = (WebView) about.getChildAt(about.getChildCount() - 1);
        assertEquals("http://localhost:18321/pages/planner-1", shadowOf(web).getLastLoadedUrl());

        // Places: 32 pictures in pages of 30, the next page as the user scrolls, then "no more"
        RecyclerView places = (RecyclerView) ((ViewPager) detail.findViewById(R.id.detail_viewpager)).getChildAt(1);
        // The first page holds 30 of the 32 pictures.
        assertEquals(30, places.getAdapter().getItemCount());
        // scrollToTheEnd returns the count after scrolling to the end. The first scroll loads page
        // 2 for 32 in all. The second scroll adds nothing and shows the no-more toast.
        assertEquals(32, AppTestSupport.scrollToTheEnd(places));
        assertEquals(32, AppTestSupport.scrollToTheEnd(places));
        assertEquals(detail.getString(R.string.no_more), ShadowToast.getTextOfLatestToast());
        places.findViewHolderForAdapterPosition(31).itemView.performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery gets all 32 images and starts at the tapped index 31.
        assertEquals(31, gallery.getIntExtra("position", -1));
        assertEquals(32, ((ArrayList<?>) gallery.getSerializableExtra("images")).size());
        // the tab's view rebuilt, as a pager does for a page far from the one shown: page 1 again
        FragmentManager tabs = detail.getSupportFragmentManager().findFragmentById(R.id.detail_content).getChildFragmentManager();
        // The tag that FragmentPagerAdapter gives page 1 of this pager.
        Fragment placesTab = tabs.findFragmentByTag("android:switcher:" + R.id.detail_viewpager + ":1");
        // Detaching and attaching destroys and rebuilds the tab's view. The rebuilt grid must
        // start from page 1, so it holds 30 rows again.
        tabs.beginTransaction().detach(placesTab).commitNow();
        tabs.beginTransaction().attach(placesTab).commitNow();
        AppTestSupport.settle();
        assertEquals(30, ((RecyclerView) placesTab.getView()).getAdapter().getItemCount());

        // Reviews: a tap on a card opens the gallery of the reviews
        ViewPager reviews = (ViewPager) detail.findViewById(R.id.viewpager);
        // One page per review, three in all.
        assertEquals(3, reviews.getAdapter().getCount());
        View card = reviews.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A tap sent straight to the first card.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        AppTestSupport.idle();
        gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        ArrayList<?> places3 = (ArrayList<?>) gallery.getSerializableExtra("places");
        // The gallery gets the places of all three reviews, in pager order.
        assertEquals("[Kyoto, Jeju, Osaka]", places3.toString());
        // through the pager, as a finger taps: it lifts a pixel away from where it came down
        reviews.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // The 1 px shift between down and up must still count as a tap, not as a page drag.
        reviews.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 21, 21, 0));
        AppTestSupport.idle();
        assertEquals(GalleryActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
