/*
 * Edits one story: its title, detail text, location and a four-column grid of its selected images.
 * The grid's last adapter position is an add entry, which opens the picture picker; any other cell
 * opens the crop screen for all images. Dragging reorders images and writes the new position
 * through ImageRepository. Picker, location and crop results update the grid and the database.
 * Saving copies the fields into the story, re-sequences it, stores it and finishes. Every finish
 * reports RESULT_OK.
 */
package com.valbenex.assistant.android.activity.album;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.adapter.AbstractRecycleViewAdapter;
import com.valbenex.assistant.android.adapter.EditStoryImageAdapter;
import com.valbenex.assistant.android.adapter.SimpleTextWatcher;
import com.valbenex.assistant.android.bean.album.CropParam;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.bean.album.Story;
import com.valbenex.assistant.android.data.ImageRepository;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.utils.LiteOrmUtil;
import com.valbenex.assistant.android.utils.album.AlbumSequenceUtils;
import com.valbenex.assistant.android.view.decoration.AlbumGridDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑story界面
 */
public class EditStoryActivity extends BaseActivity implements AbstractRecycleViewAdapter.OnItemClickListener {
    /**
     * Request codes for the location chooser and the crop screen. Picker results arrive under
     * SelectPicActivity.REQUEST_SELECT_IMAGES.
     */
    public static final int REQ_GET_LOCATION = 0x1001;
    public static final int REQ_CROP_PHOTO = 0x1002;
    private Story mStory;
    private EditText mTitleEdit;
    private EditText mDetailEdit;
    private TextView mLocationView;
    private RecyclerView mImageRecycleView;
    private EditStoryImageAdapter mAdapter;

    private static final String EXTRA_STORY = "story";

    /**
     * Started from a fragment, so the result is delivered back to that fragment with the caller's
     * request code.
     */
    public static void startActionForResult(Fragment fragment, Story story, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), EditStoryActivity.class);
        intent.putExtra(EXTRA_STORY, story);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStory = (Story) getIntent().getSerializableExtra(EXTRA_STORY);
        setContentView(R.layout.activity_edit_story);
    }

    @Override
    protected void initViews() {
        mTitleEdit = (EditText) findViewById(R.id.story_title);
        mTitleEdit.setText(mStory.getTitle());
        mDetailEdit = (EditText) findViewById(R.id.story_detail);
        mDetailEdit.setText(mStory.getDetail());
        mLocationView = (TextView) findViewById(R.id.location);
        mLocationView.setText(mStory.getLocation());
        mImageRecycleView = (RecyclerView) findViewById(R.id.story_image_list);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setAutoMeasureEnabled(true);
        mImageRecycleView.setLayoutManager(layoutManager);
        mAdapter = new EditStoryImageAdapter();
        // The adapter shows the story's selected images; the code treats its last position as the
        // add cell.
        mAdapter.setData(mStory.getSelectedImages());
        mImageRecycleView.addItemDecoration(new AlbumGridDecoration((int) getResources().getDimension(R.dimen.album_pic_divider)));
        mImageRecycleView.setAdapter(mAdapter);
    }


    @Override
    protected void initEvents() {

        mAdapter.setOnItemClickListener(this);

        mLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.eventLog("click_story_gps");
                LocationChooseActivity.startActionForResult(EditStoryActivity.this,
                        mStory.getGeocodeLocation(), mStory.getLocation(),
                        REQ_GET_LOCATION);
            }
        });

        mDetailEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // When the line limit is exceeded, the last character is removed and the cursor
                // moves to the end. setText fires this watcher again, so trimming repeats one
                // character at a time until the text fits.
                if (mDetailEdit.getLineCount() > Configs.ALBUM_MAX_TEXT_LINES) {
                    String text = mDetailEdit.getText().toString();
                    mDetailEdit.setText(text.substring(0, text.length() - 1));
                    mDetailEdit.setSelection(mDetailEdit.length());
                }
            }
        });


        // Drag is allowed in all four directions, and swipe is disabled by the zero swipe flags.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                final int formPosition = viewHolder.getAdapterPosition();
                final int targetPosition = target.getAdapterPosition();
                boolean result = false;
                // A move that touches the add cell is refused, so that cell stays last.
                if (formPosition != mAdapter.getItemCount() - 1 && targetPosition != mAdapter.getItemCount() - 1) {

                    // Records the stored position of the image being displaced. After several
                    // moves in one drag, only the last target counts.
                    mTargetImagePosition = mAdapter.getItem(targetPosition).getPosition();
                    mAdapter.moveItem(formPosition, targetPosition);
                    result = true;
                }
                return result;
            }

            private int mTargetImagePosition;

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Skips drawing the drag offset for the add cell, so it never moves visually.
                if (viewHolder.getAdapterPosition() != mAdapter.getItemCount() - 1) {
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }

            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            private int mStartPosition;

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // The holder is null when a drag ends, so only the start of a drag records the
                // position.
                if (viewHolder != null) {
                    mStartPosition = viewHolder.getAdapterPosition();
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                if (viewHolder != null) {
                    ObjectAnimator.ofFloat(viewHolder.itemView, "scaleX", 1.1f, 1f).setDuration(200).start();
                    int endPosition = viewHolder.getAdapterPosition();
                    // Writes to storage only if the drag actually changed the slot.
                    if (mStartPosition != endPosition) {
                        Image image = mAdapter.getItem(endPosition);
                        // Dragging forward inserts after the target image, and dragging backward
                        // inserts at its position. For example, a drag from 0 to 2 onto an image
                        // stored at 5 inserts at 6; a drag from 3 to 1 onto position 5 inserts at
                        // 5.
                        mTargetImagePosition += mStartPosition > endPosition ? 0 : 1;
                        ImageRepository.newInstance().insertToPosition(image, mTargetImagePosition);
                    }
                }

            }
        });
        itemTouchHelper.attachToRecyclerView(mImageRecycleView);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SelectPicActivity.REQUEST_SELECT_IMAGES && resultCode == RESULT_OK) {
            //选择图片页面返回来的已选择照片集合
            ArrayList<Image> images = (ArrayList<Image>) data.getSerializableExtra("selected_images");
            List<Image> recList = mStory.getRecommendImages();
            // Logs the event at most once, as soon as any picked image is not among the
            // recommended ones.
            for (Image img : images) {
                if (!recList.contains(img)) {
                    App.eventLog("trigger_story_add_photo_staff");
                    break;
                }
            }
            //更新adapter
            mAdapter.setData(images);
            mAdapter.notifyDataSetChanged();
            //数据库更新story里面已选择的照片；
            mStory.getSelectedImages().clear();
            mStory.getSelectedImages().addAll(images);
            // Passes a copy because updateImages removes matched entries from the list it
            // receives.
            updateImages((List<Image>) images.clone());


            updatePicSequence(mStory);
            // A story left with no images closes the screen.
            if (images.isEmpty()) {
                finish();
            }
        } else if (requestCode == REQ_GET_LOCATION && resultCode == RESULT_OK) {
            //选择位置，返回
            App.eventLog("trigger_change_story_gps");
            String location = data.getStringExtra("extra_location");
            // Only the view changes here; updateStory later reads the location from this view's
            // text.
            mLocationView.setText(location);
        } else if (requestCode == REQ_CROP_PHOTO && resultCode == RESULT_OK) {
            //编辑照片，返回
            App.eventLog("trigger_cut_album_photo");
            final List<CropParam> cropInfoList = data.getParcelableArrayListExtra("cropInfoList");
            // 获取已选择照片集合
            List<Image> images = mStory.getSelectedImages();
            // The crop list is indexed in step with the selected images, since onItemClick builds
            // it in the same order.
            for (int i = 0; i < images.size(); i++) {
                CropParam cropParam = cropInfoList.get(i);
                Image image = images.get(i);
                RectF rectF = new RectF();
                image.getCropRegion(rectF);
                if (image.getAngle() != cropParam.angle ||
                        image.getInSampleSize() != cropParam.inSampleSize ||
                        !rectF.equals(cropParam.region)) {
                    image.setRegionFile(cropParam.cropPath);
                    image.setCropRegion(cropParam.region);
                    image.setAngle(cropParam.angle);
                    image.setInSampleSize(cropParam.inSampleSize);
                    // Status 2 marks the image as changed by cropping, unlike the 1 used for
                    // selection and saving.
                    image.setStatus(2);
                    LiteOrmUtil.instance().update(image);
                    //清除剪切路径的图片缓存，否则剪切之后仍然使用缓存的旧图片。
                    Fresco.getImagePipeline().evictFromCache(Uri.fromFile(new File(cropParam.cropPath)));
                }
                mAdapter.notifyDataSetChanged();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reconciles the stored images of this story with the new selection, matching them with
     * indexOf and Image.equals. Stored images that are still chosen are removed from newList and
     * re-marked as selected with status 1 if needed. Stored images that were dropped are deleted.
     * Whatever remains in newList is new.
     */
    private void updateImages(List<Image> newList) {
        //缓存列表
        QueryBuilder<Image> ib = new QueryBuilder<>(Image.class).whereEquals("storyId", mStory.getId());
        List<Image> cachedImages = LiteOrmUtil.instance().query(ib);
        //缓存列表状态切换：
        for (Image image : cachedImages) {
            if (newList.indexOf(image) != -1) {
                newList.remove(image);
                if (!image.isSelected()) {
                    image.setSelected(true);
                    image.setStatus(1);
                    LiteOrmUtil.instance().update(image);
                }
            } else {
                ImageRepository.newInstance().delete(image);
            }
        }
        //获取照片列表中position最大的图片。
        QueryBuilder<Image> qb = new QueryBuilder<>(Image.class)
                .whereEquals("storyId", mStory.getId())
                .appendOrderDescBy("position")
                .limit(0, 1);
        // Reads the single image with the highest stored position for this story.
        List<Image> maxList = LiteOrmUtil.instance().query(qb);
        //最大position值
        int position = maxList.get(0).getPosition();
        // New images are appended after the current maximum; for example, a maximum of 7 with two
        // new images gives them 8 and 9.
        for (Image image : newList) {
            image.setPosition(++position);
        }
        //更新数据库
        LiteOrmUtil.instance().save(newList);
    }


    /**
     * Recomputes the story's image order, then writes the story row.
     */
    private void updatePicSequence(Story story) {
        AlbumSequenceUtils.sequenceStory(story);
        LiteOrmUtil.instance().update(story);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_story, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_save:
                updateStory();

                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void updateStory() {
        String title = mTitleEdit.getText().toString();
        String detail = mDetailEdit.getText().toString();
        String location = mLocationView.getText().toString();
        mStory.setTitle(title);
        mStory.setDetail(detail);
        // Stores the rendered line count along with the text.
        mStory.setDetailLines(mDetailEdit.getLineCount());
        mStory.setLocation(location);
        AlbumSequenceUtils.sequenceStory(mStory);
        mStory.setStatus(1);
        // save inserts or updates the story row.
        LiteOrmUtil.instance().save(mStory);
        hideSoftInput();
        finish();
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void finish() {
        // Every exit, whether from saving, an empty selection or the default back handling,
        // returns RESULT_OK to the caller.
        setResult(RESULT_OK);
        hideSoftInput();
        super.finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position == mAdapter.getItemCount() - 1) {
            SelectPicActivity.startActionForResult(this, mStory);
        } else {
            // Builds one crop parameter per selected image, in list order, with the current
            // region, sample size, angle and id-based output path. The clicked index tells the
            // crop screen which image to open first.
            ArrayList<CropParam> photos = new ArrayList<>(mStory.getSelectedImages().size());

            for (Image img : mStory.getSelectedImages()) {
                CropParam info = new CropParam();
                info.region = new RectF();
                img.getCropRegion(info.region);
                info.sourcePath = img.getLocalPath();
                info.inSampleSize = img.getInSampleSize();
                info.angle = img.getAngle();
                info.cropPath = App.generateImagePath(img.getId());
                photos.add(info);
            }
            CropActivity.startActionForResult(this, photos, position, REQ_CROP_PHOTO);
        }
    }
}
