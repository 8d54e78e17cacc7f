/*
 * Checks the ticket page of the prepare screen against the test server: the times shown before any
 * date, the arrival date picker and its checks, and the tickets-bought toggle that marks ticket
 * tasks done on the server. serverTasks reads the tasks back through the app's own API after
 * AppTestSupport.settle has let the requests run, so the assertions cover what was stored and not
 * only the views. The last test cuts the activity's ticket list to one task and reattaches the
 * page so its view is rebuilt from that list.
 */
package com.valbenex.assistant.android.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.activity.trip.PrepareTripActivity;
import com.valbenex.assistant.android.bean.PrepareTask;
import com.valbenex.assistant.android.bean.Tasks;
import com.valbenex.assistant.android.bean.Trip;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.framework.BaseFrag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrepareTicketFragTest {
    private Trip mTrip;
    private PrepareTripActivity mPrepare;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        mTrip = UserSteps.makeTrip();
        mPrepare = UserSteps.prepare(UserSteps.main(), mTrip);
    }

    /**
     * A synchronous execute on the API call, made anew each time, so the result reflects the
     * server after the clicks that came before.
     */
    private Tasks serverTasks() throws Exception {
        return BaseActivity.API.getTasks(mTrip.getUuid()).execute().body();
    }

    @Test
    public void setTheArrivalDate_thenTicketsBoughtMarksBothFlights_linksOpenTheBooking() throws Exception {
        // Times are shown even before any arrival date is picked.
        assertEquals(mPrepare.getString(R.string.task_start_time_model, "09:00"),
                ((TextView) mPrepare.findViewById(R.id.ticket_start_time)).getText().toString());
        assertEquals(mPrepare.getString(R.string.task_end_time_model, "11:00"),   // one place on the last day
                ((TextView) mPrepare.findViewById(R.id.ticket_end_time)).getText().toString());
        LocalDate arrive = LocalDate.now().plusDays(10);
        UserSteps.pickArriveDate(mPrepare, arrive);
        TextView date = (TextView) mPrepare.findViewById(R.id.ticket_setting_date);
        // The page shows the ISO date with dashes turned into slashes, while the server keeps the
        // dashed ISO form, as the getArrive_date check shows.
        assertEquals(arrive.toString().replace('-', '/'), date.getText().toString());
        // A 5-day trip ends 4 days after arrival, because day 1 is the arrival date itself.
        assertEquals(arrive.plusDays(4).toString().replace('-', '/'),
                ((TextView) mPrepare.findViewById(R.id.ticket_end_date)).getText().toString());
        assertEquals(arrive.toString(), BaseActivity.API.getTrip(mTrip.getUuid(), false).execute().body().getArrive_date());

        // settle lets the update requests finish; then both the checkbox and every ticket task on
        // the server must be done.
        mPrepare.findViewById(R.id.ticket_plane_layout).performClick();
        AppTestSupport.settle();
        assertTrue(((CheckBox) mPrepare.findViewById(R.id.ticket_checkbox)).isChecked());
        for (PrepareTask task : serverTasks().getTicket().getItems()) assertTrue(task.isDone());

        // The end link opens the link of the second ticket task in a view intent.
        List<PrepareTask> tickets = mPrepare.getTasks(PrepareTripActivity.TICKET);
        mPrepare.findViewById(R.id.ticket_end_link).performClick();
        Intent open = shadowOf(mPrepare).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(tickets.get(1).getLink(), open.getDataString());
    }

    @Test
    public void dateChecks_aPastDayIsRefused_todayIsTaken_ticketsNeedADate_andUntickBoth() throws Exception {
        TextView date = (TextView) mPrepare.findViewById(R.id.ticket_setting_date);
        CheckBox bought = (CheckBox) mPrepare.findViewById(R.id.ticket_checkbox);
        // The text before any date is kept to prove that a refused date leaves the view unchanged.
        String unset = date.getText().toString();

        // With no arrival date the toggle is refused with a toast, the box stays unticked and
        // nothing is marked done on the server.
        mPrepare.findViewById(R.id.ticket_plane_layout).performClick();
        AppTestSupport.settle();
        assertEquals(mPrepare.getString(R.string.ticket_please_selected_date_info), ShadowToast.getTextOfLatestToast());
        assertFalse(bought.isChecked());
        assertFalse(serverTasks().getTicket().getItems().get(0).isDone());

        // Yesterday is refused: a toast is shown and both the date text and the activity's trip
        // arrival date stay untouched.
        UserSteps.pickArriveDate(mPrepare, LocalDate.now().minusDays(1));
        assertEquals(mPrepare.getString(R.string.date_not_before_today), ShadowToast.getTextOfLatestToast());
        assertEquals(unset, date.getText().toString());
        assertNull(mPrepare.mTrip.getArrive_date());

        // Resetting lets the null check below prove that picking today raises no toast at all.
        ShadowToast.reset();
        UserSteps.pickArriveDate(mPrepare, LocalDate.now());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(LocalDate.now().toString(), mPrepare.mTrip.getArrive_date());

        // Two taps toggle the tickets on and back off; after the second, every ticket task on the
        // server is not done.
        mPrepare.findViewById(R.id.ticket_plane_layout).performClick();
        AppTestSupport.settle();
        mPrepare.findViewById(R.id.ticket_plane_layout).performClick();
        AppTestSupport.settle();
        assertFalse(bought.isChecked());
        for (PrepareTask task : serverTasks().getTicket().getItems()) assertFalse(task.isDone());
    }

    @Test
    public void aTripWithOneTicketTask_showsThePageAndTicketsBoughtMarksIt() throws Exception {
        mPrepare.getTasks(PrepareTripActivity.TICKET).remove(1);   // only the outbound flight
        BaseFrag page = UserSteps.page(mPrepare, 0);
        // The detach and attach, each committed at once, rebuild the page's view after the ticket
        // list has been cut to one task.
        mPrepare.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        mPrepare.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // With only one ticket task, the end title still reads DAY5 followed by two spaces, the
        // last day of the 5-day trip.
        assertEquals("DAY5  ", ((TextView) page.getView().findViewById(R.id.ticket_end_title)).getText().toString());

        UserSteps.pickArriveDate(mPrepare, LocalDate.now().plusDays(10));
        page.getView().findViewById(R.id.ticket_plane_layout).performClick();
        AppTestSupport.settle();
        assertTrue(serverTasks().getTicket().getItems().get(0).isDone());
    }
}
