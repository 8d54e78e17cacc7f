/*
 * Robolectric test of the album editor's cover page. It renames the album through the title dialog
 * and replaces the cover through the choose-then-crop chain, and checks both against the book row
 * read back from BookRepository. Each child activity is started by hand from the intent the editor
 * records, and its result is passed back with returnResult.
 */
package com.valbenex.assistant.android.activity.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.album.Book;
import com.valbenex.assistant.android.data.BookRepository;
import com.valbenex.assistant.android.frag.album.AlbumTestSupport;
import com.valbenex.assistant.android.frag.album.EditAlbumCoverFrag;
import com.valbenex.assistant.android.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditAlbumActivityTest {

    @Test
    public void renameAndNewCover_areSavedToTheBook() {
        EditAlbumActivity edit = AlbumTestSupport.openJapanBook();
        RadioGroup days = (RadioGroup) edit.findViewById(R.id.day_radio_group);
        // Three radio children: child 0 is not a day label, while children 1 and 2 are the trip's
        // two days, D1 and D2, each with its date.
        assertEquals(3, days.getChildCount());
        assertTrue(((TextView) days.getChildAt(1)).getText().toString().startsWith("D1\n2026.03.01"));
        assertTrue(((TextView) days.getChildAt(2)).getText().toString().startsWith("D2\n2026.03.02"));

        // The first fragment in the manager must be the cover fragment, whose title and cover
        // views are clicked below.
        Fragment cover = edit.getSupportFragmentManager().getFragments().get(0);
        assertTrue(cover instanceof EditAlbumCoverFrag);
        cover.getView().findViewById(R.id.title).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        EditText name = (EditText) AlbumTestSupport.find(input.getWindow().getDecorView(), EditText.class);
        name.setText("春天的日本");
        // IME_ACTION_DONE submits the name. After idling, both the title view and the stored book
        // must carry it.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppTestSupport.idle();
        assertEquals("春天的日本", ((TextView) cover.getView().findViewById(R.id.title)).getText().toString());
        // Blocks on getBooks() and takes its single emission; the first book is the one being
        // edited.
        Book saved = BookRepository.newInstance().getBooks().toBlocking().single().get(0);
        assertEquals("春天的日本", saved.getTitle());

        // Sets the cover-setting flag before the chooser opens. After the crop is saved the flag
        // must be false again.
        PrefUtils.getInstance().setSettingAlbumCover(true);
        cover.getView().findViewById(R.id.album_cover).performClick();
        Intent chooseIntent = shadowOf(edit).peekNextStartedActivityForResult().intent;
        ChooseCoverActivity choose = (ChooseCoverActivity) AppTestSupport.startIntent(chooseIntent);
        // There are two recommended pictures. Grid position 2 is checked, and the crop that
        // follows must be given tokyo2.jpg.
        assertEquals(2, choose.getRecPics().size());
        RecyclerView grid = (RecyclerView) AlbumTestSupport.find(choose.findViewById(R.id.choose_cover_content), RecyclerView.class);
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_checkbox).performClick();
        shadowOf(choose).clickMenuItem(R.id.menu_confirm);
        AppTestSupport.returnResult(choose, edit);

        Intent cropIntent = shadowOf(edit).peekNextStartedActivityForResult().intent;
        assertEquals(CropCoverActivity.class.getName(), cropIntent.getComponent().getClassName());
        assertTrue(cropIntent.getStringExtra("photo").endsWith("tokyo2.jpg"));
        CropCoverActivity crop = (CropCoverActivity) AppTestSupport.startIntent(cropIntent);
        AlbumTestSupport.awaitCropPhoto(crop);
        // Records the cover file's timestamp first. The later check uses >= because a rewrite can
        // fall within the same timestamp resolution.
        long before = new File(saved.getCoverLocalPath()).lastModified();
        shadowOf(crop).clickMenuItem(R.id.menu_save);
        AppTestSupport.returnResult(crop, edit);

        saved = BookRepository.newInstance().getBooks().toBlocking().single().get(0);
        // Saving the crop sets the book's status to 2 and points coverLocalPath at the crop's
        // output path.
        assertEquals(2, saved.getStatus());
        assertEquals(cropIntent.getStringExtra("output"), saved.getCoverLocalPath());
        assertTrue(new File(saved.getCoverLocalPath()).lastModified() >= before);
        assertFalse(PrefUtils.getInstance().isSettingAlbumCover());
    }
}
