/*
 * Tests the album order screen: its quote, print count, address choice and the two payment
 * outcomes. It also checks the refusals for a book that was not uploaded and for an order with no
 * address. The first test builds the book, the upload and two addresses through AlbumTestSupport
 * and UserSteps. It then drives the address picker as a separate activity and hands its result
 * back with returnResult. TestMediaStore is installed with the fake server before each test, and
 * the static paid switch is turned off after each.
 */
package com.valbenex.assistant.android.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;
import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.activity.setting.ManagerPlaceActivity;
import com.valbenex.assistant.android.bean.album.Book;
import com.valbenex.assistant.android.data.BookRepository;
import com.valbenex.assistant.android.data.TestMediaStore;
import com.valbenex.assistant.android.dialog.PayDialog;
import com.valbenex.assistant.android.dialog.PayFailedDialog;
import com.valbenex.assistant.android.frag.album.AlbumTestSupport;
import com.valbenex.assistant.android.framework.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PayForAlbumActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
        TestMediaStore.install();
    }

    @After
    public void tearDown() {
        PaymentActivity.setAnswerPaidForTest(false);
    }

    private static String text(PayForAlbumActivity pay, int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    @Test
    public void quoteFollowsTheCount_pickedAddress_unpaidThenPaid() throws IOException {
        AlbumTestSupport.takeBookOfPhotos();
        // The intent returned by the upload step is the one that opens the pay screen below.
        Intent order = AlbumTestSupport.uploadAfterLogin(AlbumTestSupport.openCheckList());
        UserSteps.addAddress("王芳", false);
        UserSteps.addAddress("李雷", false);

        PayForAlbumActivity pay = (PayForAlbumActivity) AppTestSupport.startIntent(order);
        AppTestSupport.settle();
        // The first address added is the one shown by default.
        assertEquals("王芳", text(pay, R.id.order_name));
        assertEquals("55.00", text(pay, R.id.order_price));   // 26 pages: 49.00 for 20, 1.00 a page more
        assertEquals("26", text(pay, R.id.order_page_count));
        assertEquals("40", text(pay, R.id.order_pic_count));
        pay.findViewById(R.id.order_add_count).performClick();
        AppTestSupport.settle();
        assertEquals("2", text(pay, R.id.order_print_count));
        // Raising the print count to 2 doubles the quote: 2 × 55.00 = 110.00.
        assertEquals("110.00", text(pay, R.id.order_price));

        pay.findViewById(R.id.order_address_group).performClick();
        // The address group opens the picker for a result; its request code is checked so the
        // answer is routed back to this screen.
        Intent pick = shadowOf(pay).peekNextStartedActivityForResult().intent;
        assertEquals(0x127, shadowOf(pay).peekNextStartedActivityForResult().requestCode);
        ManagerPlaceActivity places = (ManagerPlaceActivity) AppTestSupport.startIntent(pick);
        ListView list = (ListView) places.findViewById(R.id.manager_place_list);
        assertTrue(AppTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
        // Tapping position 1 picks the second address added and finishes the picker; returnResult
        // then delivers its result, and the pay screen's name changes to that address.
        shadowOf(list).performItemClick(1);
        assertTrue(places.isFinishing());
        AppTestSupport.returnResult(places, pay);
        assertEquals("李雷", text(pay, R.id.order_name));

        UserSteps.pay(pay, pay.findViewById(R.id.order_pay));
        // With the paid switch still off, paying shows the failure dialog and stays on this
        // screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayFailedDialog);

        PaymentActivity.setAnswerPaidForTest(true);
        UserSteps.pay(pay, pay.findViewById(R.id.order_pay));
        // A successful payment starts the result screen, which is opened from the recorded intent
        // to check that it carries the picked name and the doubled price.
        Intent result = shadowOf(pay).getNextStartedActivity();
        assertEquals(AlbumResultActivity.class.getName(), result.getComponent().getClassName());
        AlbumResultActivity done = (AlbumResultActivity) AppTestSupport.startIntent(result);
        assertEquals("李雷", ((TextView) done.findViewById(R.id.result_name)).getText().toString());
        assertEquals("110.00", ((TextView) done.findViewById(R.id.result_price)).getText().toString());
    }

    @Test
    public void aBookNotSent_getsNoQuote_andNoAddressRefusesToPay() {
        // This book is opened but never uploaded, so no quote arrives and the screen shows a toast
        // instead.
        AlbumTestSupport.takeJapanTrip();
        AlbumTestSupport.openFirstBook();
        UserSteps.login();
        // toBlocking().single() waits for the repository's one emission and takes its first book.
        Book book = BookRepository.newInstance().getBooks().toBlocking().single().get(0);
        PayForAlbumActivity pay = (PayForAlbumActivity) AppTestSupport.startIntent(
                new Intent(App.sInstance, PayForAlbumActivity.class).putExtra("book", book));
        AppTestSupport.settle();
        assertEquals("This book is not uploaded yet", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(pay, R.id.order_print_count));
        // The count stays at 1 after a decrement, so 1 is its floor.
        pay.findViewById(R.id.order_sub_count).performClick();
        assertEquals("1", text(pay, R.id.order_print_count));
        pay.findViewById(R.id.order_pay).performClick();
        // With no address added, paying only shows the address toast and no pay dialog appears.
        assertEquals(pay.getString(R.string.album_address_info), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof PayDialog);
    }
}
