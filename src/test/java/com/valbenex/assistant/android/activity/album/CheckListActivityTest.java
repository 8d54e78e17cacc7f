/*
 * Robolectric tests of the print check list. A book under the minimum photo count is held back,
 * and a full book is uploaded and its order screen opened. The shared setUp starts the test server
 * and installs the test media store before any photos are taken. The second test then moves a
 * photo, sends the book again, and asks the server for a price quote to show that the photo count
 * has not changed.
 */
package com.valbenex.assistant.android.activity.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.pay.PayForAlbumActivity;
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

    /**
     * Runs before each test, so every test starts with the server and the media store in place.
     */
    @Before
    public void setUp() {
        AppTestSupport.server();
        TestMediaStore.install();
    }

    @Test
    public void aBookUnderTheMinimum_isNotSent() {
        AlbumTestSupport.takeJapanTrip();
        CheckListActivity check = AlbumTestSupport.openCheckList();
        // The Japan trip gives four photos. The shortfall shown is therefore
        // Configs.ALBUM_MIN_IMAGE_COUNT - 4, and the print button stays disabled.
        assertEquals(check.getString(R.string.check_list_image_count_model, 4),
                ((TextView) check.findViewById(R.id.check_list_image_count)).getText().toString());
        assertEquals(check.getString(R.string.check_list_need_more_model, Configs.ALBUM_MIN_IMAGE_COUNT - 4),
                ((TextView) check.findViewById(R.id.check_list_result)).getText().toString());
        assertFalse(check.findViewById(R.id.check_list_print).isEnabled());
    }

    @Test
    public void aFullBookIsSentToTheServer_thenTheOrderOpens() throws IOException {
        AlbumTestSupport.takeBookOfPhotos();
        EditAlbumActivity edit = AlbumTestSupport.openFirstBook();
        CheckListActivity check = AlbumTestSupport.openCheckList(edit);
        assertEquals(check.getString(R.string.check_list_image_count_model, 40),
                ((TextView) check.findViewById(R.id.check_list_image_count)).getText().toString());
        assertEquals(check.getString(R.string.check_list_pass),
                ((TextView) check.findViewById(R.id.check_list_result)).getText().toString());

        // uploadAfterLogin returns the intent the check list starts after the upload. It must
        // target PayForAlbumActivity and carry the book as a serializable extra.
        Intent order = AlbumTestSupport.uploadAfterLogin(check);
        assertEquals(PayForAlbumActivity.class.getName(), order.getComponent().getClassName());
        Book book = (Book) order.getSerializableExtra("book");
        // execute() fetches the quote synchronously, and its image_count must equal the 40 local
        // photos.
        AlbumOrder quote = BaseActivity.API.getAlbumPrice(book.getId(), 1).execute().body();
        assertEquals(40, quote.getImage_count());
        // After the upload every stored Image has a non-empty URL and status 0.
        for (Image image : LiteOrmUtil.instance().query(new QueryBuilder<>(Image.class))) {
            assertFalse(image.getUrl().isEmpty());
            assertEquals(0, image.getStatus());
        }
        assertFalse(book.getCover().isEmpty());

        // a photo dragged to the next story, then the book sent again: the server holds each photo once
        RecyclerView stories = AlbumTestSupport.storyList(AlbumTestSupport.openDay(edit, 1));
        AlbumTestSupport.dragPhoto(stories, AlbumTestSupport.photos(stories, 1).getChildAt(0),
                AlbumTestSupport.photos(stories, 2).getChildAt(0));
        check = AlbumTestSupport.openCheckList(edit);
        check.findViewById(R.id.check_list_print).performClick();
        // Waits up to 30 seconds for the next started activity, which marks the second upload as
        // done, before asking the server again.
        AppTestSupport.nextStarted(check, 30000);
        // The count is still 40 after the move, so the moved photo is not counted twice.
        assertEquals(40, BaseActivity.API.getAlbumPrice(book.getId(), 1).execute().body().getImage_count());
    }
}
