/*
 * Tests the main screen's tab bar and its routing of results. content reads the fragment in
 * main_centent. The first test walks tabs 0 to 2, then shows that the fourth tab, without a login,
 * leaves tab 2 checked and shown and starts only LoginActivity. The second test logs in, opens tab
 * 3, recreates the activity and delivers a picked-picture result, expecting the crop screen to
 * start.
 */
package com.valbenex.assistant.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;

import com.soundcloud.android.crop.CropImageActivity;
import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.activity.user.LoginActivity;
import com.valbenex.assistant.android.frag.CustomPrepareFrag;
import com.valbenex.assistant.android.frag.TailorFrag;
import com.valbenex.assistant.android.frag.album.AlbumsFrag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @Test
    public void tabsSwitchFragments_theFourthNeedsALogin() {
        MainActivity main = UserSteps.startMain();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_radiogroup);
        // Tab 0 is checked at start and shows CustomPrepareFrag.
        assertTrue(content(main) instanceof CustomPrepareFrag);

        UserSteps.tab(main, 1);
        assertTrue(content(main) instanceof AlbumsFrag);
        UserSteps.tab(main, 2);
        assertTrue(content(main) instanceof TailorFrag);

        // Clicked directly rather than through UserSteps.tab, because this tab must not switch.
        tabs.getChildAt(3).performClick();
        AppTestSupport.idle();
        assertEquals(tabs.getChildAt(2).getId(), tabs.getCheckedRadioButtonId());
        assertTrue(content(main) instanceof TailorFrag);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Only the login Intent was started, nothing alongside it.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aResultReachesTheShownTabAfterTheScreenIsRecreated() {
        UserSteps.login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        UserSteps.tab(controller.get(), 3);
        MainActivity main = controller.recreate().get();   // rotated on "my" tab
        AppTestSupport.settle();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(new File(main.getCacheDir(), "picked.jpg").getPath());
        // The result carries one picked file path. The crop screen starts only if the result
        // reaches the tab that was shown before the recreate.
        main.onActivityResult(1122, Activity.RESULT_OK, new Intent().putExtra("intent_selected_picture", picked));
        assertEquals(CropImageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static Object content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_centent);
    }
}
