/*
 * Walks a made trip from its card to the liked-places list, then to a place's detail screen, and
 * checks what each screen shows and starts under Robolectric. Each screen is taken from the intent
 * the one before it started, so the steps must run in this order. The test ends by opening a
 * second detail straight from a bare Place to check that a place with no images is handled.
 */
package com.valbenex.assistant.android.activity.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.activity.MainActivity;
import com.valbenex.assistant.android.bean.Image;
import com.valbenex.assistant.android.bean.Place;
import com.valbenex.assistant.android.bean.Trip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class POIDetailActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @Test
    public void likedListOfTheCard_aRowOpensThePlaceWithItsImagesAndTheMapLink() throws Exception {
        Trip trip = UserSteps.makeTrip();
        MainActivity main = UserSteps.main();
        TripSchmeActivity card = UserSteps.openCard(main);
        shadowOf(card).clickMenuItem(R.id.menu_liked);
        LikePOIListActivity liked = (LikePOIListActivity) AppTestSupport.startNext(card);
        assertEquals(trip.getUuid(), liked.getIntent().getStringExtra("uuid"));
        ListView rows = (ListView) liked.findViewById(R.id.like_poi_list);
        // The adapter is set only after the liked places load, so the test polls for up to 5000 ms
        // before it counts rows.
        assertTrue(AppTestSupport.waitUntil(() -> rows.getAdapter() != null, 5000));
        // There is one row more than the five liked places of the made trip, and the place at
        // child 2 is the one that is then clicked.
        assertEquals(1 + 5, rows.getAdapter().getCount());
        AppTestSupport.idle();
        assertEquals("Shibuya Crossing", ((TextView) rows.getChildAt(2).findViewById(R.id.item_poi_title)).getText().toString());

        // Position 2 is the row whose title was just read, so the detail that opens must belong to
        // that place.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        POIDetailActivity poi = (POIDetailActivity) AppTestSupport.startIntent(AppTestSupport.nextStarted(liked, 5000));
        assertEquals("Tokyo", ((CollapsingToolbarLayout) poi.findViewById(R.id.toolbarLayout)).getTitle().toString());
        assertEquals("Shibuya Crossing", ((TextView) poi.findViewById(R.id.poi_detail_title)).getText().toString());
        assertEquals(2, ((ViewPager) poi.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The images travel in the intent as a serializable Image array, and the pager gets one
        // page per image, which is two here.
        assertTrue(poi.getIntent().getSerializableExtra("imgs") instanceof Image[]);

        shadowOf(poi).clickMenuItem(R.id.menu_map);
        Intent map = shadowOf(poi).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map menu starts a browser-style view intent whose link carries the place name as a
        // query parameter.
        assertTrue(map.getDataString(), map.getDataString().startsWith("http://localhost:18321/pages/map?name=Shibuya"));

        // a place that has no images opens with no pages
        Place bare = new Place();
        bare.setName("Gion");
        // This uses the same static starter the list uses, with the previous detail as the
        // context. A Place whose images were never set must still give a pager with zero pages.
        POIDetailActivity.startAction(poi, bare);
        POIDetailActivity noImages = (POIDetailActivity) AppTestSupport.startNext(poi);
        assertEquals(0, ((ViewPager) noImages.findViewById(R.id.viewpager)).getAdapter().getCount());
    }
}
