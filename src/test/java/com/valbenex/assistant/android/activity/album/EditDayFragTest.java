package com.valbenex.assistant.android.activity.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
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

    private static int[] centre(View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        return new int[]{loc[0] + view.getWidth() / 2, loc[1] + view.getHeight() / 2};
    }

    /** A touch event at a screen point, as the story list receives it. */
    private static void touch(RecyclerView list, long down, int action, int[] at) {
        int[] loc = new int[2];
        list.getLocationOnScreen(loc);
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        e.offsetLocation(-loc[0], -loc[1]);
        list.dispatchTouchEvent(e);
        e.recycle();
        AppTestSupport.idle();
    }

    private static RecyclerView photos(RecyclerView stories, int position) {
        return (RecyclerView) stories.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.story_image_list);
    }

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
        assertEquals(3, stories.getAdapter().getItemCount());   // the place, then its two stories
        assertEquals("Tokyo", ((TextView) stories.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.location_name)).getText().toString());
        assertEquals(2, photos(stories, 1).getAdapter().getItemCount());
        assertEquals(1, photos(stories, 2).getAdapter().getItemCount());

        AppTestSupport.advance(100);
        int[] from = centre(photos(stories, 1).getChildAt(0));
        int[] to = centre(photos(stories, 2).getChildAt(0));
        long down = SystemClock.uptimeMillis();
        touch(stories, down, MotionEvent.ACTION_DOWN, from);
        AppTestSupport.advance(700);   // a long press picks the photo up
        touch(stories, down, MotionEvent.ACTION_MOVE, new int[]{from[0], (from[1] + to[1]) / 2});
        touch(stories, down, MotionEvent.ACTION_MOVE, to);
        touch(stories, down, MotionEvent.ACTION_UP, to);

        List<Story> day = LiteOrmUtil.instance().query(new QueryBuilder<>(Story.class).appendOrderAscBy(Story.DATE));
        List<Image> first = day.get(0).getSelectedImages();
        List<Image> second = day.get(1).getSelectedImages();
        assertEquals(1, first.size());
        assertTrue(first.get(0).getLocalPath().endsWith("tokyo2.jpg"));
        assertEquals(2, second.size());
        assertTrue(second.get(0).getLocalPath().endsWith("tokyo1.jpg"));
        assertEquals(3, second.get(0).getStatus());
        assertEquals(1, pages(day.get(0)));
        assertEquals(2, pages(day.get(1)));
        assertEquals(0, day.get(1).getSequence_list().size() % 2);
    }
}
