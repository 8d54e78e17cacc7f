package com.valbenex.assistant.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;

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
import org.robolectric.RobolectricTestRunner;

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
        assertTrue(content(main) instanceof CustomPrepareFrag);

        UserSteps.tab(main, 1);
        assertTrue(content(main) instanceof AlbumsFrag);
        UserSteps.tab(main, 2);
        assertTrue(content(main) instanceof TailorFrag);

        tabs.getChildAt(3).performClick();
        AppTestSupport.idle();
        assertEquals(tabs.getChildAt(2).getId(), tabs.getCheckedRadioButtonId());
        assertTrue(content(main) instanceof TailorFrag);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static Object content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_centent);
    }
}
