/*
 * Tests the address list screen in the modes chosen by its "type" extra: 292 manages addresses,
 * while 293 and 295 pick one for a caller. open() starts the screen with a "gift_id" of 7 and
 * waits for its adapter. fill() types into the add or edit screen and may confirm the region
 * popup. It then saves through the menu and returns the toast the save produced, or null if there
 * was none. Each test logs in first, so addresses are saved for a user. Screens are chained by
 * starting recorded intents and handing results back with returnResult.
 */
package com.valbenex.assistant.android.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.bean.PlaceDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManagerPlaceActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
        UserSteps.login();
    }

    private static ManagerPlaceActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManagerPlaceActivity.class)
                .putExtra("type", type).putExtra("gift_id", 7);
        ManagerPlaceActivity screen = (ManagerPlaceActivity) AppTestSupport.startIntent(intent);
        // Waits at most 5000 ms for the list to get its adapter.
        assertTrue(AppTestSupport.waitUntil(() -> list(screen).getAdapter() != null, 5000));
        return screen;
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.manager_place_list);
    }

    private static String fill(Activity add, String name, String phone, boolean pickPlace, String detail, String postcode) {
        ((EditText) add.findViewById(R.id.et_account_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_account_phone)).setText(phone);
        if (pickPlace) {
            add.findViewById(R.id.account_place_click).performClick();
            // The region picker opens as a popup window; confirming it without a choice keeps
            // whatever it preselects, so the saved province is only checked to be non-empty.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(R.id.confirm_button).performClick();
        }
        ((EditText) add.findViewById(R.id.et_addplace_detail)).setText(detail);
        ((EditText) add.findViewById(R.id.et_addplace_postcode)).setText(postcode);
        // Toasts are reset so that a save raising no toast returns null and not an older message.
        ShadowToast.reset();
        shadowOf(add).clickMenuItem(R.id.menu_save);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addThenEditAnAddressInTheManageMode() {
        ManagerPlaceActivity screen = open(292);
        // A freshly logged-in user has no addresses here.
        assertEquals(0, list(screen).getAdapter().getCount());

        screen.findViewById(R.id.manager_place_add).performClick();
        Activity add = AppTestSupport.startIntent(shadowOf(screen).getNextStartedActivity());
        fill(add, "张三", "13812345678", true, "人民路100号", "100000");
        // returnResult hands the add screen's result back, and settle lets the list reload, so the
        // count becomes 1.
        AppTestSupport.returnResult(add, screen);
        AppTestSupport.settle();   // the list is read again
        assertEquals(screen.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        ListAdapter adapter = list(screen).getAdapter();
        assertEquals(1, adapter.getCount());
        PlaceDetail saved = (PlaceDetail) adapter.getItem(0);
        assertEquals("人民路100号", saved.getDetail_address());
        assertTrue(saved.getProvince().length() > 0);

        // a tap in the manage mode edits
        list(screen).performItemClick(null, 0, adapter.getItemId(0));
        Activity edit = AppTestSupport.startIntent(shadowOf(screen).getNextStartedActivity());
        assertEquals("张三", ((TextView) edit.findViewById(R.id.et_account_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_account_name)).setText("李四");
        ShadowToast.reset();
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        // The edit is saved and returned the same way, and the update toast follows the save
        // toast.
        AppTestSupport.returnResult(edit, screen);
        AppTestSupport.settle();
        assertEquals(screen.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        // The row is rebuilt through getView instead of being read from the list, so it reflects
        // the adapter's current data.
        View row = list(screen).getAdapter().getView(0, null, list(screen));
        assertEquals("李四", ((TextView) row.findViewById(R.id.place_name)).getText().toString());
    }

    private static boolean highlighted(ListView list, int position) {
        // A row counts as highlighted only if its background is place_click_color and its
        // right-hand marker is visible; both must hold.
        View row = list.getAdapter().getView(position, null, list);
        // The cast expects the row background to be a ColorDrawable.
        int color = ((ColorDrawable) row.findViewById(R.id.place_click).getBackground()).getColor();
        return color == ContextCompat.getColor(list.getContext(), R.color.place_click_color)
                && row.findViewById(R.id.manager_place_right).getVisibility() == View.VISIBLE;
    }

    @Test
    public void thePickModesHighlightAndReturnTheTappedAddress() throws Exception {
        UserSteps.addAddress("甲", false);
        // The second address is made the default, and its id is kept to compare with the result
        // code.
        int defaultId = UserSteps.addAddress("乙", true);

        // 293 (a won gift): the default address is highlighted; a tap answers its id as the result code
        ManagerPlaceActivity gift = open(293);
        assertTrue(highlighted(list(gift), 1));
        assertFalse(highlighted(list(gift), 0));
        list(gift).performItemClick(null, 1, defaultId);
        // In this mode the picked address's id comes back as the result code instead of RESULT_OK,
        // and open()'s gift id 7 comes back in the result intent.
        assertEquals(defaultId, shadowOf(gift).getResultCode());
        assertEquals(7, shadowOf(gift).getResultIntent().getIntExtra("gift_id", 0));

        // 295 (an album order): the caller names no current address, so none is highlighted; a tap returns it
        ManagerPlaceActivity pick = open(295);
        assertFalse(highlighted(list(pick), 0) || highlighted(list(pick), 1));
        // Position 0 holds the first address added.
        list(pick).performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("甲", ((PlaceDetail) shadowOf(pick).getResultIntent().getSerializableExtra("address")).getName());
    }

    @Test
    public void theAddScreenChecksEachFieldInTurn() {
        ManagerPlaceActivity screen = open(292);
        screen.findViewById(R.id.manager_place_add).performClick();
        Activity add = AppTestSupport.startIntent(shadowOf(screen).getNextStartedActivity());
        // Each call keeps every field valid but one, so the returned toast names the check that
        // fails; here it is a name padded and split by spaces.
        assertEquals(add.getString(R.string.account_name_msg), fill(add, " 张 ", "13812345678", false, "人民路100号", "100000"));
        // Both an empty phone and one starting with 154 are rejected; the phone is passed as the
        // assertion message so a failure shows which one.
        for (String phone : new String[]{"", "15412345678"}) {
            assertEquals(phone, add.getString(R.string.account_phone_msg), fill(add, "张三", phone, false, "人民路100号", "100000"));
        }
        // With a valid phone but no region picked, the region check fails.
        assertEquals(add.getString(R.string.account_place_msg), fill(add, "张三", "14712345678", false, "人民路100号", "100000"));
        // A detail that is one short word padded with spaces fails even after a region is picked.
        assertEquals(add.getString(R.string.account_detail_place_msg), fill(add, "张三", "17712345678", true, " 人民路 ", "100000"));
        // A five-digit postcode fails; the six-digit one elsewhere passes.
        assertEquals(add.getString(R.string.addplace_postccode_msg), fill(add, "张三", "18912345678", false, "人民路100号", "10000"));
        // With every field valid, no toast appears and the screen finishes, waited for up to 5000
        // ms.
        assertNull(fill(add, "张三", "15912345678", false, "人民路100号", "100000"));
        assertTrue(AppTestSupport.waitUntil(add::isFinishing, 5000));
    }
}
