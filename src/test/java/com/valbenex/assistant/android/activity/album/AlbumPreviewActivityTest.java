/*
 * Robolectric test that opens the album preview from the edit screen and walks through choosing
 * and cropping a day cover, checking each screen on the way. The preview is started from the
 * intent the edit screen records. Each later screen (choose day cover, then crop cover) is started
 * by hand from the intent the preview records, and its result is passed back with
 * AppTestSupport.returnResult. The final checks read the Day row back through LiteOrmUtil and
 * compare it with the preview's list adapter, so both must hold the same cropped cover path.
 */
package com.valbenex.assistant.android.activity.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.album.AlbumPage;
import com.valbenex.assistant.android.bean.album.Day;
import com.valbenex.assistant.android.data.TestMediaStore;
import com.valbenex.assistant.android.frag.album.AlbumTestSupport;
import com.valbenex.assistant.android.utils.LiteOrmUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AlbumPreviewActivityTest {

    @Test
    public void previewShowsTheDays_andADayCoverComesFromTheRecommendedImages() {
        AppTestSupport.server();
        TestMediaStore.install();
        AlbumTestSupport.takeJapanTrip();
        TestMediaStore.takePhoto("osaka", 2026, 3, 4, 11, 0, 34.6937, 135.5023);   // day 4, after a day with no photo
        EditAlbumActivity edit = AlbumTestSupport.openFirstBook();
        shadowOf(edit).clickMenuItem(R.id.menu_preview);
        Intent previewIntent = shadowOf(edit).getNextStartedActivity();
        // The preview must be asked to open on day 1; if the extra were missing, the default 0
        // would fail this check.
        assertEquals(1, previewIntent.getIntExtra("day", 0));
        AlbumPreviewActivity preview = (AlbumPreviewActivity) AppTestSupport.startIntent(previewIntent);
        ListView pages = (ListView) preview.findViewById(R.id.album_preview_list);
        // Page 0 must be a day cover, so the first child view is expected to show day 1's label
        // and its place name.
        AlbumPage first = (AlbumPage) pages.getAdapter().getItem(0);
        assertTrue(first.isDayCover());
        View dayPage = pages.getChildAt(0);
        assertEquals(preview.getString(R.string.album_day_model, 1),
                ((TextView) dayPage.findViewById(R.id.item_day)).getText().toString());
        assertEquals("Tokyo", ((TextView) dayPage.findViewById(R.id.item_day_info)).getText().toString());
        // Counts the day-cover pages and keeps the index of the last one. With photos on days 1, 2
        // and 4 the count is 3, because the empty day gets no cover page.
        int dayCovers = 0, lastCover = 0;
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            if (((AlbumPage) pages.getAdapter().getItem(i)).isDayCover()) {
                dayCovers++;
                lastCover = i;
            }
        }
        assertEquals(3, dayCovers);
        // the last day cover's button opens day 4
        pages.getAdapter().getView(lastCover, null, pages).findViewById(R.id.item_day_cover_setting).performClick();
        // getNextStartedActivityForResult removes the recorded intent, so the intent peeked after
        // the next click is that click's own intent.
        assertEquals(4, ((Day) shadowOf(preview).getNextStartedActivityForResult().intent.getSerializableExtra("day")).getDay());

        dayPage.findViewById(R.id.item_day_cover_setting).performClick();
        // peekNextStartedActivityForResult reads the intent without removing it from the preview's
        // record.
        ChooseDayCoverActivity choose = (ChooseDayCoverActivity) AppTestSupport.startIntent(
                shadowOf(preview).peekNextStartedActivityForResult().intent);
        RecyclerView grid = (RecyclerView) choose.findViewById(R.id.recycler);
        // The grid's adapter is not set at once, so the test polls for up to five seconds before
        // counting items.
        assertTrue(AppTestSupport.waitUntil(() -> grid.getAdapter() != null, 5000));
        assertEquals(4, grid.getAdapter().getItemCount());   // two of Tokyo, two for anywhere
        shadowOf(choose).clickMenuItem(R.id.menu_confirm);
        // Confirming with nothing checked must show the empty-choice toast rather than return a
        // result.
        assertEquals(choose.getString(R.string.choose_day_empty_info), ShadowToast.getTextOfLatestToast());
        AppTestSupport.idle();
        box(grid, 0).performClick();
        box(grid, 1).performClick();   // a second choice replaces the first, also once the first is redrawn
        // Rebinding position 0 and advancing 500 ms checks that the unchecked state of the first
        // box survives a redraw.
        grid.getAdapter().notifyItemChanged(0);
        AppTestSupport.advance(500);
        assertFalse(box(grid, 0).isChecked());
        shadowOf(choose).clickMenuItem(R.id.menu_confirm);
        AppTestSupport.returnResult(choose, preview);

        Intent cropIntent = shadowOf(preview).peekNextStartedActivityForResult().intent;
        // Position 1 stays chosen, so the crop gets the second recommended Tokyo image as a server
        // path ending in the !w360 suffix.
        assertTrue(cropIntent.getStringExtra("photo").endsWith("/files/img/rec/tokyo-2.jpg!w360"));
        CropCoverActivity crop = (CropCoverActivity) AppTestSupport.startIntent(cropIntent);
        AlbumTestSupport.awaitCropPhoto(crop);
        shadowOf(crop).clickMenuItem(R.id.menu_save);
        AppTestSupport.returnResult(crop, preview);
        // Day 1 is reloaded from the database: status 2, the crop's output path as its local
        // cover, a non-empty file, and the preview's first page showing that path.
        Day day = LiteOrmUtil.instance().query(new QueryBuilder<>(Day.class).whereEquals("day", 1)).get(0);
        assertEquals(2, day.getStatus());
        assertEquals(cropIntent.getStringExtra("output"), day.getCoverLocalPath());
        assertTrue(new File(day.getCoverLocalPath()).length() > 0);
        assertEquals(day.getCoverLocalPath(), ((AlbumPage) pages.getAdapter().getItem(0)).getDayPage().getCover());
    }

    /**
     * Only positions that are laid out have a view holder, so callers idle the looper before
     * asking for boxes 0 and 1.
     */
    private static CompoundButton box(RecyclerView grid, int position) {
        return (CompoundButton) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_checkbox);
    }
}
