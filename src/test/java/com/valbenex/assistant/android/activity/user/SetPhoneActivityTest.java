/*
 * Tests the phone binding screen, reached from the account screen's phone row after a login. setUp
 * keeps the test server, so a test can read the code issued for a number. It also keeps the number
 * field, the code field and the TimerButton that asks for a code. save taps the menu's save item,
 * waits for a toast and returns its text, so each save's outcome is read as a message. One test
 * binds a number with the issued code; the other checks that invalid numbers, an empty code and a
 * wrong code are refused.
 */
package com.valbenex.assistant.android.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.view.TimerButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SetPhoneActivityTest {
    /**
     * Kept so a test can ask which verification code the server issued for a number.
     */
    private ApiServer mServer;
    private Activity mScreen;
    private EditText mPhone;
    private EditText mCode;
    private TimerButton mGetCode;

    @Before
    public void setUp() {
        mServer = AppTestSupport.server();
        UserSteps.login();
        // the phone row of the account screen
        Activity account = AppTestSupport.startIntent(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
        account.findViewById(R.id.account_phone_click).performClick();
        // startNext starts the activity that the account screen asked for; the class check proves
        // the phone row leads here.
        mScreen = AppTestSupport.startNext(account);
        assertEquals(SetPhoneActivity.class, mScreen.getClass());
        mPhone = (EditText) mScreen.findViewById(R.id.check_phone);
        mCode = (EditText) mScreen.findViewById(R.id.check_code);
        mGetCode = (TimerButton) mScreen.findViewById(R.id.check_get_code);
    }

    private String save() {
        // Cleared first, so the wait below sees only a toast from this save.
        ShadowToast.reset();
        shadowOf(mScreen).clickMenuItem(R.id.menu_save);
        // The wait's result is ignored: with no toast within 5000 ms this returns null, and the
        // caller's assertEquals fails.
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theCodeTheServerIssuedBindsThePhone() throws Exception {
        mPhone.setText("13812345678");
        mGetCode.performClick();
        // The timer running shows that the code request went through and the countdown began.
        assertTrue(AppTestSupport.waitUntil(mGetCode::isRunning, 5000));
        // The test reads the code the server issued instead of guessing one; null would mean that
        // no code was issued for this number.
        String code = mServer.verificationCode("13812345678");
        assertNotNull(code);

        mCode.setText(code);
        assertEquals(mScreen.getString(R.string.verify_success), save());
        assertEquals("13812345678", App.sInstance.getCurrentUser().getPhone());
        int id = App.sInstance.getCurrentUser().getId();
        // Checked on the server as well, so the binding is not just local.
        assertEquals("13812345678", BaseActivity.API.getUser(id).execute().body().getPhone());
    }

    @Test
    public void getCodeOnlyForAMobileNumber_emptyFieldsAndAWrongCodeAreRefused() {
        mPhone.setText("12812345678");
        // The first number leaves the button disabled and the second enables it, so the button
        // depends on what is typed.
        assertFalse(mGetCode.isEnabled());
        mPhone.setText("15912345678");
        assertTrue(mGetCode.isEnabled());
        mGetCode.performClick();
        assertTrue(AppTestSupport.waitUntil(mGetCode::isRunning, 5000));
        // while the timer runs, another valid number does not enable the button
        mPhone.setText("15912345670");
        mPhone.setText("15912345678");
        assertFalse(mGetCode.isEnabled());

        // With the code field still empty, save is refused with the add_place_full message.
        assertEquals(mScreen.getString(R.string.add_place_full), save());
        String issued = mServer.verificationCode("15912345678");
        // Whichever code was issued, this picks the other of the two values, so the entered code
        // is always wrong.
        mCode.setText(issued.equals("0000") ? "0001" : "0000");
        assertEquals("Wrong verification code", save());
        // A refused save leaves the phone unbound.
        assertNull(App.sInstance.getCurrentUser().getPhone());

        // detached (its timer stops) and attached again, the button is no longer held off
        ViewGroup row = (ViewGroup) mGetCode.getParent();
        // The index is kept so the button goes back to the same place in the row.
        int at = row.indexOfChild(mGetCode);
        row.removeView(mGetCode);
        row.addView(mGetCode, at);
        // A valid number now enables the button again, which shows that detaching stopped the
        // timer's hold.
        mPhone.setText("15912345670");
        assertTrue(mGetCode.isEnabled());
    }
}
