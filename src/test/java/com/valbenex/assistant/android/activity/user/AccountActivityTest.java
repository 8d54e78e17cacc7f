/*
 * Drives the account screen against the test server, end to end. After a login it edits the name,
 * picks a gender and a place from wheel popups and a birth date from a date picker, then saves
 * through the menu. Each popup is read back as the application's latest popup window, so a popup
 * must be open before it is queried. The place is checked against the CityUtils lists at the
 * indices the wheels were set to. The final assertions compare both the in-memory current user and
 * the user fetched back through BaseActivity.API.
 */
package com.valbenex.assistant.android.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.bean.User;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.utils.CityUtils;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    @Before
    public void setUp() {
        // Elsewhere a mid-test call to server() makes the server forget the session, so each test
        // here begins from a server that knows no login.
        AppTestSupport.server();
    }

    /**
     * Looks up the popup window that was shown most recently and fails the test if it is not
     * showing. Calling it again before another popup opens returns the same window's content.
     */
    private static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    @Test
    public void theEditedProfileIsSavedOnTheServer() throws Exception {
        UserSteps.login();
        // The screen is started only after the login, so it loads the logged-in user's profile.
        AccountActivity account = (AccountActivity) AppTestSupport.startIntent(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
        ((EditText) account.findViewById(R.id.et_account_name)).setText("小王");

        account.findViewById(R.id.account_male_click).performClick();
        ((WheelView) popup().findViewById(R.id.sex_wheel)).setCurrentItem(1);
        // Confirming reads the wheel's current item; the assertion below shows that item 1 is the
        // female label.
        popup().findViewById(R.id.confirm_button).performClick();
        assertEquals(account.getString(R.string.gender_female),
                ((TextView) account.findViewById(R.id.account_male)).getText().toString());

        // the wheels come from the city data asset: the second province, its first city and county
        account.findViewById(R.id.account_place_click).performClick();
        // Kept in a variable so the wheel and its confirm button come from the same popup.
        View place = popup();
        ((WheelView) place.findViewById(R.id.provinces)).setCurrentItem(1);
        place.findViewById(R.id.confirm_button).performClick();
        String province = CityUtils.getInstance().getAllProvince().get(1);
        String city = CityUtils.getInstance().getCity(1).get(0);
        String county = CityUtils.getInstance().getCounty(1, 0).get(0);
        // The label joins the three names with two spaces each: province A, city B and county C
        // show as "A  B  C".
        assertEquals(province + "  " + city + "  " + county,
                ((TextView) account.findViewById(R.id.account_place)).getText().toString());

        account.findViewById(R.id.account_birth_click).performClick();
        // Idling lets the date picker be attached before pickDate looks it up in the fragment
        // manager.
        AppTestSupport.idle();
        UserSteps.pickDate(account.getSupportFragmentManager(), LocalDate.of(1990, 5, 3));
        AppTestSupport.idle();
        // The date is written without zero padding, so month 5 and day 3 give "1990-5-3", the same
        // string the server stores.
        assertEquals("1990-5-3", ((TextView) account.findViewById(R.id.account_birth)).getText().toString());

        shadowOf(account).clickMenuItem(R.id.menu_save);
        // The screen finishes only after the save request answers, so isFinishing is the
        // completion signal; the wait gives up after 5000 ms.
        assertTrue(AppTestSupport.waitUntil(account::isFinishing, 5000));
        // The stored gender is the plain value "female", while the screen shows the localized
        // label.
        assertEquals("female", App.sInstance.getCurrentUser().getGender());
        // execute() is synchronous, so the body is the server's copy at this moment.
        User onServer = BaseActivity.API.getUser(App.sInstance.getCurrentUser().getId()).execute().body();
        assertEquals("小王", onServer.getName());
        assertEquals("female", onServer.getGender());
        assertEquals(province, onServer.getProvince());
        assertEquals(city, onServer.getCity());
        assertEquals(county, onServer.getCounty());
        assertEquals("1990-5-3", onServer.getBirthdate());
    }
}
