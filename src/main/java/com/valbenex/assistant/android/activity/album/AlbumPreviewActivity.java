package com.valbenex.assistant.android.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.adapter.AlbumAdapter;
import com.valbenex.assistant.android.bean.album.AlbumPage;
import com.valbenex.assistant.android.bean.album.Book;
import com.valbenex.assistant.android.bean.album.Day;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.bean.album.RecImage;
import com.valbenex.assistant.android.bean.album.Story;
import com.valbenex.assistant.android.data.DayRepository;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.utils.LiteOrmUtil;
import com.valbenex.assistant.android.utils.album.AlbumSequenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows a book as its printed pages: for each day a day-cover page, then each story's pages in
 * pairs (left and right), laid out by the story's page sequence. A day cover can be changed from
 * here (recommended image, then crop).
 */
public class AlbumPreviewActivity extends BaseActivity {
    private static final int REQUEST_CROP_DAY_COVER = 565;

    private ListView mListView;
    private AlbumAdapter mAdapter;

    private Book mBook;
    private List<Day> mDays;
    private List<AlbumPage> mPages = new ArrayList<>();
    /**
     * Index i holds the list position of the cover page of mDays.get(i).
     */
    private List<Integer> mDayPositions = new ArrayList<>();
    private String mCoverDayId;

    /**
     * @param day the day to show first, 1-based
     */
    public static void startActionToDay(Activity activity, Book book, int day) {
        Intent intent = new Intent(activity, AlbumPreviewActivity.class);
        intent.putExtra("book", book);
        intent.putExtra("day", day);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBook = (Book) getIntent().getSerializableExtra("book");
        // The pages are built before setContentView, because initViews hands them to the adapter.
        buildPages();
        setContentView(R.layout.activity_album_preview);
        setTitle(mBook.getTitle());
        int day = getIntent().getIntExtra("day", 1);
        if (day >= 1 && day <= mDayPositions.size()) {
            mListView.setSelection(mDayPositions.get(day - 1));
        }
    }

    @Override
    protected void initViews() {
        mListView = (ListView) findViewById(R.id.album_preview_list);
        mAdapter = new AlbumAdapter(this, mPages, mDays);
        mListView.setAdapter(mAdapter);
    }

    private void buildPages() {
        mDays = DayRepository.newInstance().getDays(mBook).toBlocking().single();
        Collections.sort(mDays, new Comparator<Day>() {
            @Override
            public int compare(Day lhs, Day rhs) {
                return lhs.getDay() - rhs.getDay();
            }
        });
        for (Day day : mDays) {
            List<Story> stories = day.getUnEmptyStorys();
            mDayPositions.add(mPages.size());
            mPages.add(new AlbumPage(day.getCoverLocalPath(), day.getDay(), day.getDate(), joinLocations(stories)));
            for (Story story : stories) {
                addStoryPages(story);
            }
        }
    }

    /**
     * The distinct story locations of a day, in story order, joined with "、".
     */
    private String joinLocations(List<Story> stories) {
        List<String> locations = new ArrayList<>();
        for (Story story : stories) {
            if (!TextUtils.isEmpty(story.getLocation()) && !locations.contains(story.getLocation())) {
                locations.add(story.getLocation());
            }
        }
        return TextUtils.join("\u3001", locations);
    }

    /**
     * Each entry of the sequence is one page; its integer part is the number of images it takes in
     * order, and a fractional entry ("1.5", "0.5") also carries the story's text. The sequence has
     * an even length, so a story's pages fill whole left/right pairs.
     */
    private void addStoryPages(Story story) {
        // A copy, so the sequence can be adjusted in memory; the preview saves nothing.
        if (story.getSequence_list() != null) {
            story.setSequence_list(new ArrayList<String>(story.getSequence_list()));
        }
        List<String> sequences = AlbumSequenceUtils.sequenceStory(story);
        List<Image> images = story.getSelectedImages();
        int imageIndex = 0;
        AlbumPage.StoryPage leftPage = null;
        for (int i = 0; i < sequences.size(); i++) {
            String pageType = sequences.get(i);
            AlbumPage.StoryPage page = new AlbumPage.StoryPage(pageType, i);
            float value = Float.parseFloat(pageType);
            for (int k = 0; k < (int) value && imageIndex < images.size(); k++) {
                page.setImage(images.get(imageIndex++), k);
            }
            if (value % 1 != 0) {
                page.setTitle(story.getTitle());
                page.setDesc(story.getDetail());
                page.setLocation(story.getLocation());
            }
            if (leftPage == null) {
                leftPage = page;
            } else {
                mPages.add(new AlbumPage(leftPage, page));
                leftPage = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == ChooseDayCoverActivity.REQUEST_CHOOSE_DAY_COVER) {
            // The chosen recommended image is cropped into the day's own cover file.
            RecImage image = (RecImage) data.getSerializableExtra("image");
            Day day = (Day) data.getSerializableExtra("day");
            mCoverDayId = day.getId();
            CropCoverActivity.startActionForResult(this, image.getThumbnail(),
                    App.generateImagePath(day.getId()), REQUEST_CROP_DAY_COVER);
        } else if (requestCode == REQUEST_CROP_DAY_COVER) {
            String outputPhoto = data.getStringExtra(CropCoverActivity.OUTPUT_PHOTO);
            for (int i = 0; i < mDays.size(); i++) {
                Day day = mDays.get(i);
                if (day.getId().equals(mCoverDayId)) {
                    day.setCoverLocalPath(outputPhoto);
                    day.setStatus(2);
                    LiteOrmUtil.instance().save(day);
                    updateDayCover(mDayPositions.get(i), outputPhoto);
                    break;
                }
            }
        }
    }

    private void updateDayCover(int position, String localPath) {
        View view = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        if (view != null) {
            mAdapter.updateDayCover(view, position, localPath);
        } else {
            // Not on screen: the page is drawn with the new cover when it is next bound.
            mAdapter.getItem(position).getDayPage().setCover(localPath);
        }
    }
}
