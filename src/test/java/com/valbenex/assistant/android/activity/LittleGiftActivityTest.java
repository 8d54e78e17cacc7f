/*
 * Checks the gifts screen before and after a gift is won. openGifts taps the entry on tab 3,
 * builds the started LittleGiftActivity and settles its loading. With no gifts, the placeholder
 * shows and the list is hidden. After rushGift(1) goes through the API, a newly opened screen
 * lists the one gift with its title, its state and the empty text on its post line.
 */
package com.valbenex.assistant.android.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.framework.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LittleGiftActivityTest {

    private static Activity openGifts(MainActivity main) {
        main.findViewById(R.id.my_little_gift).performClick();
        Activity gifts = AppTestSupport.startNext(main);
        assertEquals(LittleGiftActivity.class, gifts.getClass());
        // Settling lets the gift request answer before any visibility is read.
        AppTestSupport.settle();
        return gifts;
    }

    @Test
    public void myGifts_thePlaceholderUntilAGiftIsWon() throws Exception {
        AppTestSupport.server();
        UserSteps.login();
        MainActivity main = UserSteps.startMain();
        UserSteps.tab(main, 3);

        Activity none = openGifts(main);
        assertEquals(View.VISIBLE, none.findViewById(R.id.little_gift_def).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.little_gift_recycler).getVisibility());

        BaseActivity.API.rushGift(1).execute();   // as RushGiftDialog asks
        // A new screen is opened because the first one loaded before the gift existed.
        Activity one = openGifts(main);
        assertEquals(View.GONE, one.findViewById(R.id.little_gift_def).getVisibility());
        RecyclerView list = (RecyclerView) one.findViewById(R.id.little_gift_recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Autumn leaves in Kyoto", ((TextView) row.findViewById(R.id.little_gift_title)).getText().toString());
        assertEquals("Waiting for your address", ((TextView) row.findViewById(R.id.little_gift_state)).getText().toString());
        assertEquals("快递：-- --", ((TextView) row.findViewById(R.id.little_gift_post)).getText().toString());
    }
}
