/*
 * Robolectric tests of the day editor's story list, which shows a place header followed by its
 * stories, and of photos dragged within a story or onto the next one. After each drag the Story
 * rows are reloaded from LiteOrmUtil ordered by date. The stored selection order and page
 * sequence, not only the views, must therefore follow the drag. pages() adds up a story's page
 * sequence so it can be compared with the photos the story holds.
 */
package com.valbenex.assistant.android.activity.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.adapter.StoryImageAdapter;
import com.valbenex.assistant.android.adapter.StoryListAdapter;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.bean.album.Story;
import com.valbenex.assistant.android.frag.album.AlbumTestSupport;
import com.valbenex.assistant.android.utils.LiteOrmUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditDayFragTest {

    /**
     * Each sequence entry is a numeric string, parsed as a float and cut to an int, so "2.0" adds
     * 2. Here the sum must equal the story's photo count.
     */
    private static int pages(Story story) {
        int images = 0;
        for (String page : story.getSequence_list()) {
            images += (int) Float.parseFloat(page);
        }
        return images;
    }

    @Test
    public void storiesUnderTheirPlace_andAPhotoDraggedToTheNextStory() {
        EditAlbumActivity edit = AlbumTestSupport.openJapanBook();
        RecyclerView stories = AlbumTestSupport.storyList(AlbumTestSupport.openDay(edit, 1));
        // Three items: position 0 is the Tokyo header, and positions 1 and 2 are the stories,
        // holding two photos and one photo.
        assertEquals(3, stories.getAdapter().getItemCount());   // the place, then its two stories
        assertEquals("Tokyo", ((TextView) stories.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.location_name)).getText().toString());
        RecyclerView firstPhotos = AlbumTestSupport.photos(stories, 1);
        assertEquals(2, firstPhotos.getAdapter().getItemCount());
        assertEquals(1, AlbumTestSupport.photos(stories, 2).getAdapter().getItemCount());

        // behind the next photo of its story: stored in the order shown
        AlbumTestSupport.dragPhoto(stories, firstPhotos.getChildAt(0), firstPhotos.getChildAt(1));
        // After the first drag, the first story stores tokyo2 ahead of tokyo1.
        List<Story> day = LiteOrmUtil.instance().query(new QueryBuilder<>(Story.class).appendOrderAscBy(Story.DATE));
        List<Image> first = day.get(0).getSelectedImages();
        assertTrue(first.get(0).getLocalPath().endsWith("tokyo2.jpg"));
        assertTrue(first.get(1).getLocalPath().endsWith("tokyo1.jpg"));

        // onto the next story
        AlbumTestSupport.dragPhoto(stories, firstPhotos.getChildAt(0), AlbumTestSupport.photos(stories, 2).getChildAt(0));
        // After the second drag, the first story keeps only tokyo1 and the second story holds two
        // photos with tokyo2 first, at status 3. Their page sums are 1 and 2, and the second
        // story's sequence list has an even length.
        day = LiteOrmUtil.instance().query(new QueryBuilder<>(Story.class).appendOrderAscBy(Story.DATE));
        first = day.get(0).getSelectedImages();
        List<Image> second = day.get(1).getSelectedImages();
        assertEquals(1, first.size());
        assertTrue(first.get(0).getLocalPath().endsWith("tokyo1.jpg"));
        assertEquals(2, second.size());
        assertTrue(second.get(0).getLocalPath().endsWith("tokyo2.jpg"));
        assertEquals(3, second.get(0).getStatus());
        assertEquals(1, pages(day.get(0)));
        assertEquals(2, pages(day.get(1)));
        assertEquals(0, day.get(1).getSequence_list().size() % 2);
    }

    @Test
    public void aPhotoDraggedIntoAStoryThatShowsItToo_bringsItsTurnAlong() {
        EditAlbumActivity edit = AlbumTestSupport.openJapanBook();
        RecyclerView stories = AlbumTestSupport.storyList(AlbumTestSupport.openDay(edit, 1));
        RecyclerView firstPhotos = AlbumTestSupport.photos(stories, 1);
        StoryImageAdapter secondPhotos = (StoryImageAdapter) AlbumTestSupport.photos(stories, 2).getAdapter();
        // getItem(2) is the second story, because item 0 is the place header.
        Story second = ((StoryListAdapter) stories.getAdapter()).getItem(2);
        Image tokyo1 = ((StoryImageAdapter) firstPhotos.getAdapter()).getItem(0);
        // tokyo1 picked for the second story too, as its story editor does; then turned in the first
        Image copy = tokyo1.clone();
        copy.setStoryId(second.getId());
        copy.setPosition(1);
        LiteOrmUtil.instance().save(copy);
        secondPhotos.add(copy);
        // The angle is changed only on the unsaved original in the first story. After the drag,
        // the stored copy in the second story must carry 90 and status 2.
        tokyo1.setAngle(90);

        AlbumTestSupport.dragPhoto(stories, firstPhotos.getChildAt(0), AlbumTestSupport.photos(stories, 2).getChildAt(0));
        Image stored = LiteOrmUtil.instance().query(new QueryBuilder<>(Image.class).whereEquals(Image.STORY_ID, second.getId())
                .whereAppendAnd().whereEquals(Image.LOCAL_PATH, tokyo1.getLocalPath())).get(0);
        assertEquals(90, stored.getAngle(), 0);
        assertEquals(2, stored.getStatus());
        List<Image> shown = secondPhotos.getItemDate();
        // indexOf finds the shown entry equal to tokyo1, and its angle must also be 90.
        assertEquals(90, shown.get(shown.indexOf(tokyo1)).getAngle(), 0);
    }
}
