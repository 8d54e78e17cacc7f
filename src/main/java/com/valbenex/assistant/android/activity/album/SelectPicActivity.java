/*
 * Lets the user choose which of a story's images to keep, through a recommended tab and an
 * all-pictures tab. The story's images load from the local database into mStoryImages. Both tabs
 * update that list through one shared listener, and it backs the selected count and the
 * recommended day groups. Either tab can open ImageGralleryActivity over its groups; when the
 * gallery returns, the added fragments are refreshed and mStoryImages is brought back in line with
 * the selected flags. The confirm menu item returns the selected images, stamped with the story's
 * id.
 */
package com.valbenex.assistant.android.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.adapter.AbstractRecycleViewAdapter;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.bean.album.Story;
import com.valbenex.assistant.android.dialog.SingleBtnDialog;
import com.valbenex.assistant.android.frag.album.BasePicFrag;
import com.valbenex.assistant.android.frag.album.SelectAllPicFrag;
import com.valbenex.assistant.android.frag.album.SelectRecPicFrag;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.utils.LiteOrmUtil;
import com.valbenex.assistant.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectPicActivity extends BaseActivity implements SelectRecPicFrag.LoadRecListListener {
    public static final int REQUEST_SELECT_IMAGES = 1;
    public static final String SELCTED_IMAGES_TAG = "selected_images";

    private FragmentManager mFragmentManager;
    private SelectRecPicFrag mRecPicFrag;
    private SelectAllPicFrag mAllPicFrag;
    private TextView mSelectedCountView;
    private RadioGroup mTabGroup;

    private Story mStory;
    private List<Image> mStoryImages;
    /**
     * Adds a newly ticked image once. On unticking, recommended images stay in the list because
     * getRecList builds the recommended tab from mStoryImages. contains and remove go by Image's
     * equals.
     */
    private BasePicFrag.OnSelectedChangeListener mChangeListener = new BasePicFrag.OnSelectedChangeListener() {
        @Override
        public void onChangeListener(Image image, boolean isChecked) {
            if (isChecked) {
                if (!mStoryImages.contains(image)) {
                    mStoryImages.add(image);
                }
            } else {
                if (!image.isRecommed()) {
                    mStoryImages.remove(image);
                }
            }
            updateSelectedCount();
        }
    };

    public static void startActionForResult(Activity activity, Story story) {
        Intent intent = new Intent(activity, SelectPicActivity.class);
        intent.putExtra("story", story);
        activity.startActivityForResult(intent, REQUEST_SELECT_IMAGES);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The story must be read first because loadImages queries by its id. Images load before
        // setContentView because updateSelectedCount in initViews iterates mStoryImages.
        mStory = (Story) getIntent().getSerializableExtra("story");
        loadImages();
        setContentView(R.layout.activity_select_pic);
    }

    @Override
    protected void initViews() {
        mFragmentManager = this.getSupportFragmentManager();
        // Reuses a fragment the FragmentManager kept under its tag; listeners are set again either
        // way.
        mRecPicFrag = (SelectRecPicFrag) mFragmentManager.findFragmentByTag(SelectRecPicFrag.TAG);
        if (mRecPicFrag == null) {
            mRecPicFrag = new SelectRecPicFrag();
        }
        mRecPicFrag.setOnSelectedChangeListener(mChangeListener);
        mRecPicFrag.setOnItemClickListener(new AbstractRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The mapped position serves as an index into the gallery's flattened list of
                // groups. This overload passes no change list.
                int pos = mRecPicFrag.getRealPosition(position);
                ImageGralleryActivity.startAction(SelectPicActivity.this, getRecList(), pos);
            }
        });

        mAllPicFrag = (SelectAllPicFrag) mFragmentManager.findFragmentByTag(SelectAllPicFrag.TAG);
        if (mAllPicFrag == null) {
            mAllPicFrag = new SelectAllPicFrag();
        }
        mAllPicFrag.setOnSelectedChangeListener(mChangeListener);
        mAllPicFrag.setOnItemClickListener(new AbstractRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int pos = mAllPicFrag.getRealPosition(position);
                ImageGralleryActivity.startAction(SelectPicActivity.this, mAllPicFrag.getPics(), pos);
            }
        });

        mTabGroup = (RadioGroup) findViewById(R.id.select_radio_group);
        mSelectedCountView = (TextView) findViewById(R.id.select_selected_count);
        updateSelectedCount();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_pic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        // Confirm logs an event and returns the selected images as a serializable list; any other
        // item goes to the base class.
        if (item.getItemId() == R.id.menu_confirm) {
            App.eventLog("trigger_story_filter_photo");
            ArrayList<Image> selectedImages = getSelectedImages();
            Intent intent = new Intent();
            intent.putExtra(SELCTED_IMAGES_TAG, selectedImages);
            setResult(RESULT_OK, intent);
            finish();
            isHandled = true;
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    private void updateSelectedCount() {
        int count = 0;
        for (Image image : mStoryImages) {
            if (image.isSelected()) {
                count++;
            }
        }
        // The empty-story dialog appears on every recount that reaches zero, including the first
        // one in initViews and the one after returning from the gallery.
        if (count == 0) {
            SingleBtnDialog dialog = new SingleBtnDialog(this, getString(R.string.album_empty_story_info));
            dialog.show();
        }
        mSelectedCountView.setText(getString(R.string.selected_count_model, count));
    }

    @Override
    protected void initEvents() {
        mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                switch (checkedId) {
                    case R.id.select_recommend_tab:
                        ft.replace(R.id.select_content, mRecPicFrag, SelectRecPicFrag.TAG);
                        break;
                    case R.id.select_all_tab:
                        ft.replace(R.id.select_content, mAllPicFrag, SelectAllPicFrag.TAG);
                        break;
                }
                ft.commit();
            }
        });

        // The listener is attached first so that checking the first tab can place its fragment.
        mTabGroup.check(mTabGroup.getChildAt(0).getId());
    }

    public void loadImages() {
        mStoryImages = LiteOrmUtil.instance().query(new QueryBuilder(Image.class)
                .whereEquals("storyId", mStory.getId()));
    }

    @Override
    public List<List<Image>> getRecList() {
        // Keeps the recommended images in query order, then starts a new group whenever an image's
        // day differs from the previous one. For example, days D1, D1, D2, D1 give groups of 2, 1
        // and 1. No recommended images give an empty list.
        List<Image> images = new ArrayList<>();
        for (Image image : mStoryImages) {
            if (image.isRecommed()) {
                images.add(image);
            }
        }
        List<List<Image>> recList = new ArrayList<>();
        Image preImage = null;
        for (Image image : images) {
            if (preImage == null || !TimeUtils.isSameDay(preImage.getDate(), image.getDate())) {
                recList.add(new ArrayList<Image>());
            }
            recList.get(recList.size() - 1).add(image);
            preImage = image;
        }
        return recList;
    }

    public List<Image> getStoryImages() {
        return mStoryImages;
    }

    public ArrayList<Image> getSelectedImages() {
        ArrayList<Image> images = new ArrayList<>();
        for (Image image : mStoryImages) {
            if (image.isSelected()) {
                images.add(image);
            }
        }
        // Stamps every returned image with this story's id, which also changes the shared Image
        // objects.
        for (Image image : images) {
            image.setStoryId(mStory.getId());
        }
        return images;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery finishes with RESULT_OK every time, so this runs after each visit; only
        // fragments that are currently added are refreshed.
        if (requestCode == ImageGralleryActivity.REQUESTY_GRALLERY && resultCode == RESULT_OK) {
            if (mRecPicFrag.isAdded()) {
                mRecPicFrag.notifyDataSetChanged();
            }
            if (mAllPicFrag.isAdded()) {
                // The gallery sets selected flags directly on Image objects without calling
                // mChangeListener, so membership in mStoryImages has to be brought in line here
                // before the refresh.
                refershSelectedPics();
                mAllPicFrag.notifyDataSetChanged();
            }
            updateSelectedCount();
        }
    }

    /**
     * Applies the same rules as mChangeListener across every group of the all-pictures tab.
     * Selected images are added once, and unselected ones are removed unless they are recommended.
     */
    private void refershSelectedPics() {
        List<List<Image>> images = mAllPicFrag.getPics();
        for (List<Image> list : images) {
            for (Image image : list) {
                if (image.isSelected()) {
                    if (!mStoryImages.contains(image)) {
                        mStoryImages.add(image);
                    }
                } else {
                    if (mStoryImages.contains(image) && !image.isRecommed()) {
                        mStoryImages.remove(image);
                    }
                }
            }
        }
    }

}
