/*
 * Robolectric test that adds a photo to a story from the all-photos tab by way of the gallery,
 * then crops the story's photos. The picker, gallery and crop screens are each started by hand
 * from recorded intents, and their results are passed back in turn. The final checks read the
 * story's images through ImageRepository.
 */
package com.valbenex.assistant.android.activity.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.data.ImageRepository;
import com.valbenex.assistant.android.frag.album.AlbumTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectPicActivityTest {

    /**
     * Finds the RecyclerView inside the picker's content view, wherever it is nested.
     */
    private static RecyclerView grid(SelectPicActivity select) {
        return (RecyclerView) AlbumTestSupport.find(select.findViewById(R.id.select_content), RecyclerView.class);
    }

    @Test
    public void addAPhotoFromAllPhotos_thenCropTheStory() {
        EditAlbumActivity edit = AlbumTestSupport.openJapanBook();
        RecyclerView stories = AlbumTestSupport.storyList(AlbumTestSupport.openDay(edit, 1));
        stories.findViewHolderForAdapterPosition(1).itemView.performClick();
        EditStoryActivity story = (EditStoryActivity) AppTestSupport.startIntent(
                shadowOf(edit).peekNextStartedActivityForResult().intent);
        RecyclerView photos = (RecyclerView) story.findViewById(R.id.story_image_list);
        assertEquals(3, photos.getAdapter().getItemCount());   // two photos and the add tile

        // Position 2 is the add tile after the two photos, and tapping it opens the picker.
        photos.findViewHolderForAdapterPosition(2).itemView.performClick();
        SelectPicActivity select = (SelectPicActivity) AppTestSupport.startIntent(
                shadowOf(story).peekNextStartedActivityForResult().intent);
        TextView count = (TextView) select.findViewById(R.id.select_selected_count);
        // The picker opens counting the story's two photos as already selected.
        assertEquals(select.getString(R.string.selected_count_model, 2), count.getText().toString());
        select.findViewById(R.id.select_all_tab).performClick();
        AppTestSupport.idle();
        RecyclerView all = grid(select);
        assertEquals(5, all.getAdapter().getItemCount());   // one day: kyoto, tokyo3, tokyo2, tokyo1

        // Tapping position 1 of the all-photos grid opens the gallery for that photo.
        all.findViewHolderForAdapterPosition(1).itemView.performClick();
        ImageGralleryActivity gallery = (ImageGralleryActivity) AppTestSupport.startIntent(
                shadowOf(select).peekNextStartedActivityForResult().intent);
        RecyclerView strip = (RecyclerView) gallery.findViewById(R.id.grallery_list);
        // Ticking the first photo in the strip raises the gallery's count to 3, and the picker
        // must show 3 once the result is back.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_select_box).performClick();
        assertEquals("3", ((TextView) gallery.findViewById(R.id.grallery_count)).getText().toString());
        // The gallery is finished before its result is handed to the picker.
        gallery.finish();
        AppTestSupport.returnResult(gallery, select);
        assertEquals(select.getString(R.string.selected_count_model, 3), count.getText().toString());

        shadowOf(select).clickMenuItem(R.id.menu_confirm);
        AppTestSupport.returnResult(select, story);
        // The story's list now has four items: three photos and the add tile.
        assertEquals(4, photos.getAdapter().getItemCount());
        // The story id is taken from a selected image. The added kyoto.jpg is stored third, at
        // position 2, after the two existing photos.
        String storyId = select.getSelectedImages().get(0).getStoryId();
        List<Image> saved = ImageRepository.newInstance()
                .getSelectedImages(storyId).toBlocking().single();
        assertEquals(3, saved.size());
        assertTrue(saved.get(2).getLocalPath().endsWith("kyoto.jpg"));
        assertEquals(2, saved.get(2).getPosition());

        // Idles first so that position 0 has a bound view holder to tap.
        AppTestSupport.idle();
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        CropActivity crop = (CropActivity) AppTestSupport.startIntent(
                shadowOf(story).peekNextStartedActivityForResult().intent);
        AlbumTestSupport.awaitCropPhoto(crop);
        shadowOf(crop).clickMenuItem(R.id.menu_save);
        AppTestSupport.returnResult(crop, story);
        saved = ImageRepository.newInstance()
                .getSelectedImages(storyId).toBlocking().single();
        // After the crop is saved, every photo in the story has status 2, its path equal to its
        // region file, and a non-empty region file, not just the tapped one.
        for (Image image : saved) {
            assertEquals(2, image.getStatus());
            assertEquals(image.getRegionFile(), image.getPath());
            assertTrue(new File(image.getRegionFile()).length() > 0);
        }
    }
}
