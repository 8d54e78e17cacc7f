package com.valbenex.assistant.android.activity.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.album.Book;
import com.valbenex.assistant.android.bean.album.Day;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.bean.album.Story;
import com.valbenex.assistant.android.data.DayRepository;
import com.valbenex.assistant.android.frag.album.BasePicFrag;
import com.valbenex.assistant.android.frag.album.ChooseAllCoverFrag;
import com.valbenex.assistant.android.frag.album.ChooseRecCoverFrag;
import com.valbenex.assistant.android.framework.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Chooses one picture as the cover of a book, from a recommended tab (the book's recommended
 * pictures, one group per day) or from all pictures of the device. The result is RESULT_OK with
 * the chosen Image under "choose_cover".
 */
public class ChooseCoverActivity extends BaseActivity {
    public static final int REQUEST_CHOOSE_COVER = 2;
    public static final String CHOOSE_COVER_TAG = "choose_cover";
    private static final String TAG_REC = "choose_rec_cover";
    private static final String TAG_ALL = "choose_all_cover";

    private FragmentManager mFragmentManager;
    private ChooseRecCoverFrag mRecCoverFrag;
    private ChooseAllCoverFrag mAllCoverFrag;
    private RadioGroup mTabGroup;

    private Book mBook;
    private List<List<Image>> mRecPics;
    private Image mSelectedImage;

    /**
     * Both tabs are single selection and share the Image objects of recommended pictures, so the
     * last checked picture is the choice.
     */
    private BasePicFrag.OnSelectedChangeListener mChangeListener = new BasePicFrag.OnSelectedChangeListener() {
        @Override
        public void onChangeListener(Image image, boolean selected) {
            if (selected) {
                mSelectedImage = image;
            } else if (image == mSelectedImage) {
                mSelectedImage = null;
            }
        }
    };

    public static void startAction(Fragment fragment, Book book) {
        Intent intent = new Intent(fragment.getActivity(), ChooseCoverActivity.class);
        intent.putExtra("book", book);
        fragment.startActivityForResult(intent, REQUEST_CHOOSE_COVER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBook = (Book) getIntent().getSerializableExtra("book");
        // Both tabs read the recommended groups while building their views, so they are loaded
        // once before setContentView.
        mRecPics = loadRecPics();
        setContentView(R.layout.activity_choose_cover);
    }

    @Override
    protected void initViews() {
        mFragmentManager = getSupportFragmentManager();
        mRecCoverFrag = (ChooseRecCoverFrag) mFragmentManager.findFragmentByTag(TAG_REC);
        if (mRecCoverFrag == null) {
            mRecCoverFrag = ChooseRecCoverFrag.newInstance();
        }
        mRecCoverFrag.setOnSelectedChangeListener(mChangeListener);

        mAllCoverFrag = (ChooseAllCoverFrag) mFragmentManager.findFragmentByTag(TAG_ALL);
        if (mAllCoverFrag == null) {
            mAllCoverFrag = ChooseAllCoverFrag.newInstance();
        }
        mAllCoverFrag.setOnSelectedChangeListener(mChangeListener);

        mTabGroup = (RadioGroup) findViewById(R.id.choose_cover_radio_group);
    }

    @Override
    protected void initEvents() {
        mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                switch (checkedId) {
                    case R.id.choose_cover_recommend_tab:
                        ft.replace(R.id.choose_cover_content, mRecCoverFrag, TAG_REC);
                        break;
                    case R.id.choose_cover_all_tab:
                        ft.replace(R.id.choose_cover_content, mAllCoverFrag, TAG_ALL);
                        break;
                }
                ft.commit();
            }
        });

        // Checking the first tab runs the listener above, which shows its fragment.
        mTabGroup.check(mTabGroup.getChildAt(0).getId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_choose_day_cover, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_confirm) {
            if (mSelectedImage != null) {
                Intent intent = new Intent();
                intent.putExtra(CHOOSE_COVER_TAG, mSelectedImage);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                showToast(R.string.choose_day_empty_info);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public List<List<Image>> getRecPics() {
        return mRecPics;
    }

    /**
     * The recommended pictures of the book's stories, one group per day in day order; days
     * without any are left out. They start unchecked, since this is a new choice.
     */
    private List<List<Image>> loadRecPics() {
        List<List<Image>> recPics = new ArrayList<>();
        List<Day> days = DayRepository.newInstance().getDays(mBook).toBlocking().single();
        Collections.sort(days, new Comparator<Day>() {
            @Override
            public int compare(Day lhs, Day rhs) {
                return lhs.getDay() - rhs.getDay();
            }
        });
        for (Day day : days) {
            List<Image> dayImages = new ArrayList<>();
            for (Story story : day.getStorys()) {
                for (Image image : story.getRecommendImages()) {
                    image.setSelected(false);
                    dayImages.add(image);
                }
            }
            if (!dayImages.isEmpty()) {
                recPics.add(dayImages);
            }
        }
        return recPics;
    }
}
