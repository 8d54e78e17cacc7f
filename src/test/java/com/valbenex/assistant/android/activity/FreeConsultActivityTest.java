/*
 * Walks the consultation form. The consult button on a made trip's card starts
 * FreeConsultActivity, whose submit enables only with text and refuses while the user has no
 * phone. The phone is bound through SetPhoneActivity using the code the server recorded. The form
 * is then taken back through its lifecycle, and a second submit makes one ticket, stores its id on
 * the trip and starts AskDetailActivity. The second test builds the form for a uuid the app does
 * not hold and expects it to finish.
 */
package com.valbenex.assistant.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.activity.user.SetPhoneActivity;
import com.valbenex.assistant.android.bean.Ticket;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FreeConsultActivityTest {

    @Test
    public void aConsultationNeedsAPhoneAndText_thenOpensItsThread() throws Exception {
        // Kept because the verification code is later read from it.
        ApiServer server = AppTestSupport.server();
        UserSteps.login();
        UserSteps.makeTrip();
        MainActivity main = UserSteps.main();
        AppTestSupport.advance(6000);   // the planner's making ends: the card offers a consultation
        Activity card = UserSteps.openCard(main);
        card.findViewById(R.id.scheme_consult).performClick();
        ActivityController<FreeConsultActivity> controller = Robolectric.buildActivity(
                FreeConsultActivity.class, shadowOf(card).getNextStartedActivity()).setup();
        FreeConsultActivity consult = controller.get();
        assertEquals("Japan in 5 days", ((TextView) consult.findViewById(R.id.trip_title)).getText().toString());

        EditText content = (EditText) consult.findViewById(R.id.consult_content);
        View submit = consult.findViewById(R.id.consult_submit);
        View phoneRow = consult.findViewById(R.id.consult_phone);
        // Submit follows the text, disabled while the content is empty and enabled once it has
        // text.
        assertFalse(submit.isEnabled());
        content.setText("Is November too cold?");
        assertTrue(submit.isEnabled());
        submit.performClick();
        // The user has no phone yet, so submit only shows a toast and the form stays open.
        assertEquals(consult.getString(R.string.consult_no_phone_message), ShadowToast.getTextOfLatestToast());

        // the phone row binds a number, and the form shows again without it
        phoneRow.performClick();
        Activity setPhone = AppTestSupport.startNext(consult);
        assertEquals(SetPhoneActivity.class, setPhone.getClass());
        ((EditText) setPhone.findViewById(R.id.check_phone)).setText("13812345678");
        setPhone.findViewById(R.id.check_get_code).performClick();
        // The code comes back asynchronously, so the test waits until the server holds one for
        // this number before typing it.
        assertTrue(AppTestSupport.waitUntil(() -> server.verificationCode("13812345678") != null, 5000));
        ((EditText) setPhone.findViewById(R.id.check_code)).setText(server.verificationCode("13812345678"));
        // Saving is the options menu item, not a button.
        shadowOf(setPhone).clickMenuItem(R.id.menu_save);
        assertTrue(AppTestSupport.waitUntil(() -> "13812345678".equals(App.sInstance.getCurrentUser().getPhone()), 5000));
        setPhone.finish();   // back
        // Replays returning to the form. The phone row must hide on this path, with no new create.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, phoneRow.getVisibility());

        submit.performClick();
        // On success the form finishes itself and starts the thread with the new Ticket in the
        // "ticket" extra.
        assertTrue(AppTestSupport.waitUntil(consult::isFinishing, 5000));
        Intent thread = shadowOf(consult).getNextStartedActivity();
        assertEquals(AskDetailActivity.class.getName(), thread.getComponent().getClassName());
        Ticket ticket = (Ticket) thread.getSerializableExtra("ticket");
        assertEquals(ticket.getId(), App.sInstance.mTrips.get(0).getTicket_id());
        List<Ticket> onServer = BaseActivity.API.getTickets().execute().body().getItems();
        // Exactly one ticket: the refused first submit made none.
        assertEquals(1, onServer.size());
        assertEquals(ticket.getId(), onServer.get(0).getId());

        // the ticket as just sent has nothing unread yet, so opening it leaves the count at 0
        AppTestSupport.startIntent(thread);
        assertEquals(0, App.sInstance.getUnReadMessagesCount());
    }

    @Test
    public void aTripNoLongerHeldClosesTheForm() {
        AppTestSupport.server();
        // as Android brings the form back after the app's process was gone: no trips held
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeConsultActivity.class)
                .putExtra("uuid", "a-trip-not-held");
        // create() alone is enough, because the form finishes as soon as no held trip matches the
        // uuid.
        assertTrue(Robolectric.buildActivity(FreeConsultActivity.class, intent).create().get().isFinishing());
    }
}
