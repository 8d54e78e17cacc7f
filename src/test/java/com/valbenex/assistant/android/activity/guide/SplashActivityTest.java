/*
 * Drives the splash screen under Robolectric against the test server and checks where it leads. On
 * the first launch it goes to the guide, whose four taps open the main screen with the customizing
 * dialog. A later launch goes straight to main. launch() serves both outcomes, so the second
 * launch in the first test depends on the guide having been completed just before. A second test
 * checks that leaving the splash before its timeout starts nothing.
 */
package com.valbenex.assistant.android.activity.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.MainActivity;
import com.valbenex.assistant.android.dialog.CustomizingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // The fake server is started before each test so the splash's requests are answered.
        AppTestSupport.server();
    }

    private Activity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity splash = AppTestSupport.startIntent(intent);
        AppTestSupport.settle();
        // an anonymous user waits for the five-second timeout
        AppTestSupport.advance(5100);
        // The assertion below fails the test if the splash has asked for no activity once the wait
        // is over.
        Activity next = AppTestSupport.startNext(splash);
        assertNotNull("the splash started nothing", next);
        return next;
    }

    @Test
    public void firstOpenGoesThroughTheGuideToTheCustomizingDialog_laterOpensGoToMain() {
        Activity guide = launch();
        assertEquals(FirstGuideActivity.class, guide.getClass());

        View button = guide.findViewById(R.id.guide_btn);
        // the intro has run on the screen's start here; before it ends the button takes no taps
        View early = Robolectric.buildActivity(FirstGuideActivity.class).create().get().findViewById(R.id.guide_btn);
        assertFalse(early.isClickable());
        // Four taps, 8000 ms apart: the fourth is expected to finish the guide and open main.
        for (int step = 0; step < 4; step++) {
            AppTestSupport.advance(8000);   // each step's animations end before the next tap
            button.performClick();
        }
        Activity main = AppTestSupport.startNext(guide);
        assertEquals(MainActivity.class, main.getClass());
        // The "custom" extra marks this entry to main as the first one; the dialog checked below
        // is expected only after settle.
        assertTrue(main.getIntent().getBooleanExtra("custom", false));
        AppTestSupport.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomizingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Launching again after the guide was completed must skip it, so completing the guide
        // lasts across launches within the test.
        assertEquals(MainActivity.class, launch().getClass());
    }

    @Test
    public void backOnTheSplashStartsNothingLater() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)).setup();
        // Back is pressed and the activity destroyed before the 5100 ms wait, so the pending
        // timeout must be dropped; a null next activity shows nothing was launched.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        AppTestSupport.advance(5100);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
