/*
 * Checks the trip preparation screen: five task pages chosen by a radio tab group, a progress bar
 * for the share of finished tasks, and a mark on each tab whose tasks are all done. Every toggle
 * must reach the test server as well as the views, so the tests read the task list back through
 * the API after the app settles. One test also covers the planner-help button. The last test
 * checks that a screen rebuilt for an unknown trip closes itself.
 */
package com.valbenex.assistant.android.activity.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.activity.MainActivity;
import com.valbenex.assistant.android.activity.pay.PayForPlanActivity;
import com.valbenex.assistant.android.bean.Trip;
import com.valbenex.assistant.android.bean.PrepareTask;
import com.valbenex.assistant.android.bean.Tasks;
import com.valbenex.assistant.android.frag.PrepareOtherFrag;
import com.valbenex.assistant.android.framework.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class PrepareTripActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @Test
    public void fromTheTripCard_tasksLoadInFiveTabs_aToggleMovesTheProgress_plannerHelpOpensThePayPage() throws Exception {
        UserSteps.login();
        Trip trip = UserSteps.makeTrip();
        MainActivity main = UserSteps.main();
        // Six seconds passes the five-second making, so the trip is preparing and the card shows
        // its prepare button.
        AppTestSupport.advance(6000);   // the app's timer ends the planner's making
        Activity scheme = UserSteps.openCard(main);
        AppTestSupport.settle();
        scheme.findViewById(R.id.scheme_prepare_btn).performClick();
        PrepareTripActivity prepare = UserSteps.openedPrepare(scheme);
        assertEquals(trip.getUuid(), prepare.getIntent().getStringExtra("uuid"));

        ViewPager pager = (ViewPager) prepare.findViewById(R.id.prepare_viewpager);
        // There is one page per task group, and the tabs follow the pages, so checking the visa
        // tab moves the pager to page 1.
        assertEquals(5, pager.getAdapter().getCount());
        RadioGroup tabs = (RadioGroup) prepare.findViewById(R.id.prepare_tabs_group);
        tabs.check(R.id.prepare_tabs_visa);
        assertEquals(1, pager.getCurrentItem());
        NumberProgressBar bar = (NumberProgressBar) prepare.findViewById(R.id.prepare_progress_bar);
        assertEquals(0, bar.getProgress());

        // Japan needs one visa: checking it finishes the visa tab
        assertEquals(1, prepare.getTasks(PrepareTripActivity.VISA).size());
        PrepareOtherFrag visaPage = (PrepareOtherFrag) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        ViewGroup items = (ViewGroup) visaPage.getView().findViewById(R.id.task_tab_layout);
        ((CheckBox) items.getChildAt(0).findViewById(R.id.item_task_check_box)).performClick();
        AppTestSupport.settle();
        // The bar shows the done share as a whole percent: 1 of 9 is 11.1, which shows as 11.
        assertEquals(11, bar.getProgress());   // 1 of 9 tasks
        // The trip keeps the same share to two places, 0.11, so the card can show it without
        // recounting.
        assertEquals(0.11f, prepare.mTrip.getTask_complete_percent(), 1e-6);
        // Index 2 of the compound drawables is the right-hand one. It marks the visa tab as
        // finished, while the ticket tab, which still has open tasks, has none.
        assertNotNull(((RadioButton) tabs.getChildAt(1)).getCompoundDrawables()[2]);
        assertNull(((RadioButton) tabs.getChildAt(0)).getCompoundDrawables()[2]);
        // The task list is fetched back from the server to show that the toggle was saved there
        // and not only in the checkbox.
        assertTrue(BaseActivity.API.getTasks(trip.getUuid()).execute().body().getVisa().getItems().get(0).isDone());

        // The tailor button opens the pay page for this trip and passes on the same uuid.
        prepare.findViewById(R.id.decision_tab_tailor_btn).performClick();
        Intent next = shadowOf(prepare).getNextStartedActivity();
        assertEquals(PayForPlanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(trip.getUuid(), next.getStringExtra("uuid"));
    }

    @Test
    public void progressIsTheTruncatedShareOfDoneTasks_aTabIsMarkedWhenAllItsTasksAreDone() throws Exception {
        Trip trip = UserSteps.makeTrip();
        PrepareTripActivity prepare = UserSteps.prepare(UserSteps.main(), trip);
        NumberProgressBar bar = (NumberProgressBar) prepare.findViewById(R.id.prepare_progress_bar);
        RadioGroup tabs = (RadioGroup) prepare.findViewById(R.id.prepare_tabs_group);
        // Setting the arrival date and then the plane ticket finishes two of the ticket page's
        // tasks: 2 of 9 is 22.2, which shows as 22.
        UserSteps.pickArriveDate(prepare, LocalDate.now().plusDays(3));
        prepare.findViewById(R.id.ticket_plane_layout).performClick();
        assertEquals(22, bar.getProgress());   // 2 of 9
        // Pages 1 to 4 hold the other seven tasks. Clicking a row's content toggles its task just
        // as the checkbox does, so every task ends up done.
        for (int page = 1; page < 5; page++) {
            ViewGroup items = (ViewGroup) UserSteps.page(prepare, page).getView().findViewById(R.id.task_tab_layout);
            for (int i = 0; i < items.getChildCount(); i++) items.getChildAt(i).findViewById(R.id.item_task_content).performClick();
        }
        assertEquals(100, bar.getProgress());
        assertEquals(1f, prepare.mTrip.getTask_complete_percent(), 1e-6);
        for (int tab = 0; tab < 5; tab++) assertNotNull(((RadioButton) tabs.getChildAt(tab)).getCompoundDrawables()[2]);

        ViewGroup hotels = (ViewGroup) UserSteps.page(prepare, 2).getView().findViewById(R.id.task_tab_layout);
        // A second click on a done task undoes it: 8 of 9 is 88.9, which is truncated to 88 rather
        // than rounded to 89.
        hotels.getChildAt(0).findViewById(R.id.item_task_content).performClick();
        assertEquals(88, bar.getProgress());   // 8 of 9
        // Only the tab of the undone task loses its mark; the other finished tabs keep theirs.
        assertNull(((RadioButton) tabs.getChildAt(2)).getCompoundDrawables()[2]);
        assertNotNull(((RadioButton) tabs.getChildAt(1)).getCompoundDrawables()[2]);
        // Settling lets pending saves reach the server before the count, and eight done shows that
        // the undo was saved too.
        AppTestSupport.settle();
        int done = 0;
        Tasks held = BaseActivity.API.getTasks(trip.getUuid()).execute().body();
        for (Tasks.TaskEntity group : new Tasks.TaskEntity[]{held.getTicket(), held.getVisa(), held.getHouse(), held.getTraffic(), held.getEvent()}) {
            for (PrepareTask task : group.getItems()) done += task.isDone() ? 1 : 0;
        }
        assertEquals(8, done);
    }

    @Test
    public void aTripNoLongerHeldClosesThePreparation() {
        // as Android brings the screen back after the app's process was gone: no trips held
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrepareTripActivity.class)
                .putExtra("uuid", "a-trip-not-held");
        // Created with a uuid that the app does not hold, the screen finishes during create
        // instead of showing an empty trip.
        assertTrue(Robolectric.buildActivity(PrepareTripActivity.class, intent).create().get().isFinishing());
    }
}
