package com.valbenex.assistant.android.activity.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.activity.pay.PayForAlbumActivity;
import com.valbenex.assistant.android.activity.user.LoginActivity;
import com.valbenex.assistant.android.bean.album.AlbumOrder;
import com.valbenex.assistant.android.bean.album.Book;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.data.TestMediaStore;
import com.valbenex.assistant.android.frag.album.AlbumTestSupport;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.utils.LiteOrmUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CheckListActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
        TestMediaStore.install();
    }

    /** A trip to Paris of as many photos as a printed book needs: 25 on day 1, 15 on day 2. */
    public static void takeBookOfPhotos() {
        for (int i = 0; i < Configs.ALBUM_MIN_IMAGE_COUNT; i++) {
            int day = i < 25 ? 10 : 11;
            int minute = (i % 25) * 2;
            TestMediaStore.takePhoto("paris" + i, 2026, 6, day, 9, minute, 48.8575, 2.3621);
        }
    }

    /** From the app's start to the check list of the first book. */
    public static CheckListActivity openCheckList() {
        EditAlbumActivity edit = (EditAlbumActivity) AlbumTestSupport.openFirstBook();
        shadowOf(edit).clickMenuItem(R.id.menu_checklist);
        return (CheckListActivity) AppTestSupport.startNext(edit);
    }

    /** Logs in as the check list asks, then sends the book; returns the order screen opened. */
    public static Intent uploadAfterLogin(CheckListActivity check) {
        check.findViewById(R.id.check_list_print).performClick();
        Intent login = shadowOf(check).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        UserSteps.login();
        check.findViewById(R.id.check_list_print).performClick();
        assertTrue(AppTestSupport.waitUntil(() -> shadowOf(check).peekNextStartedActivity() != null, 30000));
        return shadowOf(check).getNextStartedActivity();
    }

    @Test
    public void aBookUnderTheMinimum_isNotSent() {
        AlbumTestSupport.takeJapanTrip();
        CheckListActivity check = openCheckList();
        assertEquals(check.getString(R.string.check_list_image_count_model, 4),
                ((TextView) check.findViewById(R.id.check_list_image_count)).getText().toString());
        assertEquals(check.getString(R.string.check_list_need_more_model, Configs.ALBUM_MIN_IMAGE_COUNT - 4),
                ((TextView) check.findViewById(R.id.check_list_result)).getText().toString());
        assertFalse(check.findViewById(R.id.check_list_print).isEnabled());
    }

    @Test
    public void aFullBookIsSentToTheServer_thenTheOrderOpens() throws IOException {
        takeBookOfPhotos();
        CheckListActivity check = openCheckList();
        assertEquals(check.getString(R.string.check_list_image_count_model, 40),
                ((TextView) check.findViewById(R.id.check_list_image_count)).getText().toString());
        assertEquals(check.getString(R.string.check_list_pass),
                ((TextView) check.findViewById(R.id.check_list_result)).getText().toString());

        Intent order = uploadAfterLogin(check);
        assertEquals(PayForAlbumActivity.class.getName(), order.getComponent().getClassName());
        Book book = (Book) order.getSerializableExtra("book");
        AlbumOrder quote = BaseActivity.API.getAlbumPrice(book.getId(), 1).execute().body();
        assertEquals(40, quote.getImage_count());
        for (Image image : LiteOrmUtil.instance().query(new QueryBuilder<>(Image.class))) {
            assertFalse(image.getUrl().isEmpty());
            assertEquals(0, image.getStatus());
        }
        assertFalse(book.getCover().isEmpty());
    }
}
