/*
 * Robolectric tests of the story editor opened from a day's story list. They check that text and a
 * searched location are saved, that a reorder changes which index the crop opens at, and that a
 * detail-only story shows its detail in the day. Each test opens the Japan book, picks a day, and
 * taps story position 1 or 2, because position 0 is the place header. The editor is then started
 * from the intent the album editor records.
 */
package com.valbenex.assistant.android.activity.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.adapter.EditStoryImageAdapter;
import com.valbenex.assistant.android.bean.album.Story;
import com.valbenex.assistant.android.frag.album.AlbumTestSupport;
import com.valbenex.assistant.android.utils.LiteOrmUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditStoryActivityTest {

    @Test
    public void storyTextAndSearchedLocation_areSaved() {
        EditAlbumActivity edit = AlbumTestSupport.openJapanBook();
        RecyclerView stories = AlbumTestSupport.storyList(AlbumTestSupport.openDay(edit, 2));
        stories.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent storyIntent = shadowOf(edit).peekNextStartedActivityForResult().intent;
        EditStoryActivity story = (EditStoryActivity) AppTestSupport.startIntent(storyIntent);
        // Day 2's first story opens with Kyoto as its location.
        assertEquals("Kyoto", ((TextView) story.findViewById(R.id.location)).getText().toString());
        ((EditText) story.findViewById(R.id.story_title)).setText("祇园散步");
        ((EditText) story.findViewById(R.id.story_detail)).setText("花见小路\n夜里的灯笼");

        story.findViewById(R.id.location).performClick();
        LocationChooseActivity choose = (LocationChooseActivity) AppTestSupport.startIntent(
                shadowOf(story).peekNextStartedActivityForResult().intent);
        RecyclerView places = (RecyclerView) choose.findViewById(R.id.location_list);
        // typing "gion" narrows the list asynchronously, so the test polls up to five seconds for
        // a single entry before tapping it.
        assertEquals(4, places.getAdapter().getItemCount());   // Japan, Kyoto, Kyoto, Hanamikoji Street
        ((EditText) choose.findViewById(R.id.location_input)).setText("gion");
        assertTrue(AppTestSupport.waitUntil(() -> places.getAdapter().getItemCount() == 1, 5000));
        places.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppTestSupport.returnResult(choose, story);
        assertEquals("Gion", ((TextView) story.findViewById(R.id.location)).getText().toString());

        shadowOf(story).clickMenuItem(R.id.menu_save);
        AppTestSupport.returnResult(story, edit);
        // The saved story is found by its new location. Title and detail match what was typed, the
        // single newline gives 2 detail lines, and the status is 1.
        Story saved = LiteOrmUtil.instance().query(new QueryBuilder<>(Story.class).whereEquals("location", "Gion")).get(0);
        assertEquals("祇园散步", saved.getTitle());
        assertEquals("花见小路\n夜里的灯笼", saved.getDetail());
        assertEquals(2, saved.getDetailLines());
        assertEquals(1, saved.getStatus());
        // Reopening day 2 and idling lets the rebuilt list bind. The header must show the new
        // place and position 1 the new title.
        RecyclerView shown = AlbumTestSupport.storyList(AlbumTestSupport.openDay(edit, 2));
        AppTestSupport.idle();
        assertEquals("Gion", ((TextView) shown.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.location_name)).getText().toString());
        assertEquals("祇园散步", ((TextView) shown.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.story_title)).getText().toString());
    }

    @Test
    public void photosReordered_aTapOpensTheCropAtThePhotoTapped() {
        EditAlbumActivity edit = AlbumTestSupport.openJapanBook();
        AlbumTestSupport.storyList(AlbumTestSupport.openDay(edit, 1)).findViewHolderForAdapterPosition(1).itemView.performClick();
        EditStoryActivity story = (EditStoryActivity) AppTestSupport.startIntent(shadowOf(edit).peekNextStartedActivityForResult().intent);
        RecyclerView photos = (RecyclerView) story.findViewById(R.id.story_image_list);
        ((EditStoryImageAdapter) photos.getAdapter()).moveItem(0, 1);   // what a drag past the second photo does
        // The 500 ms advance lets the move settle before the tap. The crop must receive the tapped
        // position 1 as currentIndex, where -1 would mean the extra is missing.
        AppTestSupport.advance(500);
        photos.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, shadowOf(story).getNextStartedActivityForResult().intent.getIntExtra("currentIndex", -1));
    }

    @Test
    public void aStoryGivenADetailOnly_showsItInTheDay() {
        EditAlbumActivity edit = AlbumTestSupport.openJapanBook();
        RecyclerView stories = AlbumTestSupport.storyList(AlbumTestSupport.openDay(edit, 1));
        // Position 2 is the day's second story, which is given a detail but no title.
        stories.findViewHolderForAdapterPosition(2).itemView.performClick();
        EditStoryActivity story = (EditStoryActivity) AppTestSupport.startIntent(shadowOf(edit).peekNextStartedActivityForResult().intent);
        ((EditText) story.findViewById(R.id.story_detail)).setText("夜里的东京塔");
        shadowOf(story).clickMenuItem(R.id.menu_save);
        AppTestSupport.returnResult(story, edit);
        // A short advance lets the row rebind after the result, and its detail view must then be
        // visible.
        AppTestSupport.advance(100);
        assertEquals(View.VISIBLE, stories.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.story_detail).getVisibility());
    }
}
