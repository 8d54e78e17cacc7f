/*
 * Drives one consultation thread: a logged-in user asks about a made trip, taps the trip card's
 * consult button, and the AskDetailActivity started from it is built with Robolectric. The test
 * checks the header, the title and the two loaded messages. It then sends padded text and checks
 * that the text is trimmed, appended and cleared from the input. Last, it reads the ticket back
 * through the API and checks that the unread count stays 0 across a recreate.
 */
package com.valbenex.assistant.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.bean.AskMessage;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AskDetailActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so every step below talks to the server that
        // AppTestSupport.server() sets up.
        AppTestSupport.server();
    }

    @Test
    public void theThreadLoadsAndASentMessageIsAppended() throws Exception {
        UserSteps.login();
        UserSteps.ask(UserSteps.makeTrip().getUuid(), "Is November too cold?");
        MainActivity main = UserSteps.main();
        // Lets the planner's work on the trip finish, as in FreeConsultActivityTest, so that the
        // card offers the consult button.
        AppTestSupport.advance(6000);
        Activity card = UserSteps.openCard(main);
        card.findViewById(R.id.scheme_consult).performClick();   // the trip has a ticket: GET tickets/{id}
        // The click only records an Intent. nextStarted waits up to 5000 ms for it, and setup()
        // runs the whole start of the lifecycle. The controller is kept for the recreate at the
        // end.
        ActivityController<AskDetailActivity> controller = Robolectric.buildActivity(
                AskDetailActivity.class, AppTestSupport.nextStarted(card, 5000)).setup();
        AskDetailActivity thread = controller.get();
        final RecyclerView list = (RecyclerView) thread.findViewById(R.id.ask_detail_recylcer);
        // The adapter is attached only once the thread has loaded, so the test waits for it before
        // counting rows.
        assertTrue(AppTestSupport.waitUntil(() -> list.getAdapter() != null, 5000));
        AppTestSupport.idle();
        assertEquals("Japan in 5 days", ((TextView) thread.findViewById(R.id.free_ask_title)).getText().toString());
        assertEquals("咨询：Aiko Tanaka", thread.getTitle().toString());
        // Two rows: the question asked above and the planner's one answer.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Is November too cold?", text(list, 0, R.id.ic_chat_content));
        assertTrue(text(list, 1, R.id.ic_chat_title).startsWith("Aiko Tanaka "));

        View send = thread.findViewById(R.id.ask_detail_send);
        EditText input = (EditText) thread.findViewById(R.id.et_ask_input);
        assertFalse(send.isEnabled());
        // The spaces on both sides check trimming: row 2 and the server copy are compared without
        // them.
        input.setText("  And in December?  ");
        send.performClick();
        assertTrue(AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 3, 5000));
        // After the send, the input is empty and send is disabled again, the same state as before
        // typing.
        assertEquals("", input.getText().toString());
        assertFalse(send.isEnabled());
        AppTestSupport.idle();
        assertEquals("And in December?", text(list, 2, R.id.ic_chat_content));
        // The user's own rows are titled with R.string.my and a space, while the planner's rows
        // start with the planner's name.
        assertTrue(text(list, 2, R.id.ic_chat_title).startsWith(thread.getString(R.string.my) + " "));

        // the server holds the message, and the planner's answer to it waits unread
        List<AskMessage> held = BaseActivity.API.getTicketMessage(App.sInstance.mTrips.get(0).getTicket_id())
                .execute().body().getItems();
        // Four held messages, but the list shows only three rows: the reply at index 3 arrived
        // after the thread loaded.
        assertEquals(4, held.size());
        assertEquals("And in December?", held.get(2).getContent());
        assertFalse(held.get(2).isIs_reply());
        assertTrue(held.get(3).isIs_reply());

        // the planner's first answer was read once, also when the screen is recreated (rotated)
        assertEquals(0, App.sInstance.getUnReadMessagesCount());
        controller.recreate();
        assertEquals(0, App.sInstance.getUnReadMessagesCount());
    }

    private static String text(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the helper scrolls and idles first.
        list.scrollToPosition(position);
        AppTestSupport.idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
