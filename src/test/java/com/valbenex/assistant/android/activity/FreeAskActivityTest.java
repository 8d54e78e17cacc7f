/*
 * Checks the list of the user's consultations. Two questions on one trip each get an answer, so
 * the server, App and the badge on tab 3 all show 2. The list has one row per trip, with that
 * trip's own badge. Tapping the row hides its badge, opens AskDetailActivity, and brings the app's
 * count and, once settled, the server's count to 0.
 */
package com.valbenex.assistant.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "none yet" toast of the list is in frag/MyFragTest. */
@RunWith(RobolectricTestRunner.class)
public class FreeAskActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    private static int unreadOnServer() throws Exception {
        return BaseActivity.API.getUnreadCount().execute().body().get("count");
    }

    @Test
    public void myConsultations_rowsWithBadges_openingOneDropsTheUnreadCountByItsAnswers() throws Exception {
        UserSteps.login();
        UserSteps.ask(UserSteps.makeTrip().getUuid(), "Is November too cold?", "Any ryokan to suggest?");
        assertEquals(2, unreadOnServer());   // one answer to each question
        MainActivity main = UserSteps.main();
        // App's count arrives only after the main screen has started, hence the wait.
        assertTrue(AppTestSupport.waitUntil(() -> App.sInstance.getUnReadMessagesCount() == 2, 5000));
        UserSteps.tab(main, 3);
        assertEquals("2", ((TextView) main.findViewById(R.id.unread_ask_count)).getText().toString());

        main.findViewById(R.id.my_free_ask).performClick();
        Activity asks = AppTestSupport.startIntent(AppTestSupport.nextStarted(main, 5000));
        assertEquals(FreeAskActivity.class, asks.getClass());
        RecyclerView rows = (RecyclerView) asks.findViewById(R.id.free_ask_recycler);
        // A single row, since both questions are on the same trip.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Japan in 5 days", ((TextView) rows.getChildAt(0).findViewById(R.id.free_ask_title)).getText().toString());
        assertEquals("2", ((TextView) rows.getChildAt(0).findViewById(R.id.unread_ask_count)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.free_ask_click).performClick();
        // The badge is hidden on the tap itself, before the thread opens.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.unread_ask_count).getVisibility());
        assertEquals(AskDetailActivity.class, AppTestSupport.startNext(asks).getClass());
        assertEquals(0, App.sInstance.getUnReadMessagesCount());
        // The app's count drops at once. The server's count is read only after settle lets the
        // pending calls finish.
        AppTestSupport.settle();
        assertEquals(0, unreadOnServer());
    }
}
