/*
 * Drives the prepare screen of the trip built by UserSteps against the test server and checks its
 * task rows. setUp opens the screen, row finds a task row by tab page and position, and openLink
 * clicks a row's link and returns the address of the view intent it started. The hotel test reads
 * the same row before and after an arrival date is picked, so its expectations depend on that
 * order.
 */
package com.valbenex.assistant.android.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.activity.trip.PrepareTripActivity;
import com.valbenex.assistant.android.bean.PrepareTask;
import com.valbenex.assistant.android.bean.Trip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/**
 * The trip of UserSteps.makeTrip: Japan in 5 days, one place a day (Tokyo, Tokyo, Kyoto, Kyoto,
 * Osaka), so the hotel tab holds Tokyo D1-D2, Kyoto D3-D4 and Osaka D5.
 */
@RunWith(RobolectricTestRunner.class)
public class PrepareOtherFragTest {
    private PrepareTripActivity mPrepare;

    /**
     * Runs before every test, so each test gets its own server setup, trip and prepare screen, and
     * no test sees a date picked by another.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        Trip trip = UserSteps.makeTrip();
        mPrepare = UserSteps.prepare(UserSteps.main(), trip);
    }

    /**
     * Rows are the children of the page's task_tab_layout in display order, so index 1 on page 2
     * is the second hotel, Kyoto.
     */
    private View row(int page, int index) {
        ViewGroup items = (ViewGroup) UserSteps.page(mPrepare, page).getView().findViewById(R.id.task_tab_layout);
        return items.getChildAt(index);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String openLink(View row) {
        row.findViewById(R.id.item_task_link).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call to
        // openLink sees only the intent its own click started.
        Intent open = shadowOf(mPrepare).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        return open.getDataString();
    }

    @Test
    public void aTaskShowsItsTitle_itsLinkOpensTheBrowser() {
        View traffic = row(3, 0);
        PrepareTask task = mPrepare.getTasks(PrepareTripActivity.TRAFFIC).get(0);
        assertEquals(task.getContent(), text(traffic, R.id.item_task_title));
        assertEquals(task.getLink(), openLink(traffic));
    }

    @Test
    public void houseLinkPlaceholders_blankWithoutADate_filledFromIt_dayLabelsFollowTheDate() {
        View kyoto = row(2, 1);
        assertEquals("(D3 - D4)", text(kyoto, R.id.item_task_date));
        assertTrue(openLink(kyoto).endsWith("&ci=&co=&ym=&md="));

        // Kyoto covers D3 and D4, so check-in is arrive plus 2 days and check-out is arrive plus
        // 4, the day after D4. ym takes the first seven characters of the ISO check-in date, which
        // are year and month, and md takes its last two, the day.
        LocalDate arrive = LocalDate.now().plusDays(30);
        UserSteps.pickArriveDate(mPrepare, arrive);
        LocalDate in = arrive.plusDays(2), out = arrive.plusDays(4);
        assertEquals("(D3 - D4)   " + in + "~" + out, text(kyoto, R.id.item_task_date));
        assertTrue(openLink(kyoto).endsWith("&ci=" + in + "&co=" + out
                + "&ym=" + in.toString().substring(0, 7) + "&md=" + in.toString().substring(8)));
        // other tasks end on their last day: the event of day 1 shows one date
        assertEquals("(D1)   " + arrive, text(row(4, 0), R.id.item_task_date));
    }
}
