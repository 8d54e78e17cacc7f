/*
 * Shows one day's stories as rows of location headers and story rows, opens the story editor for a
 * tapped story row, and lets the user drag a photo within or between stories. MotionEvents arrive
 * through EventBus and go to the drag helper only while the fragment's user-visible hint is true.
 * The helper's callbacks take the photo out of its source adapter and draw a snapshot in the
 * DragLayout. On drop they either put the photo back or insert it into the target story. A
 * cross-story drop writes the image and both stories through LiteOrm and rebuilds their sequence
 * lists. The rows are rebuilt from the host EditAlbumActivity when a story is emptied or an edit
 * returns OK.
 */
package com.valbenex.assistant.android.frag.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.album.EditAlbumActivity;
import com.valbenex.assistant.android.activity.album.EditStoryActivity;
import com.valbenex.assistant.android.adapter.AbstractRecycleViewAdapter;
import com.valbenex.assistant.android.adapter.StoryImageAdapter;
import com.valbenex.assistant.android.adapter.StoryListAdapter;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.bean.album.Story;
import com.valbenex.assistant.android.data.ImageRepository;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.net.Log;
import com.valbenex.assistant.android.utils.LiteOrmUtil;
import com.valbenex.assistant.android.utils.album.AlbumSequenceUtils;
import com.valbenex.assistant.android.view.DragLayout;
import com.valbenex.assistant.android.view.MyItemTouchHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EditDayFrag extends Fragment {
    private static final String ARG_DAY = "day";
    /**
     * Request code given to EditStoryActivity; a RESULT_OK with this code makes onActivityResult
     * rebuild the rows.
     */
    public static final int REQUEST_EDIT_STORY = 1;
    private RecyclerView mStoryList;
    private int mDay;
    private StoryListAdapter mAdapter;
    /**
     * The flattened rows given to the adapter: one header Story for each run of stories with the
     * same location, followed by the stories of that run.
     */
    List<Story> mStoryDatas;
    /**
     * Created in onViewCreated; until then onEventMainThread drops every touch event because of
     * its null check.
     */
    private MyItemTouchHelper helper;
    private ImageRepository mImageRepository;
    //存放拖拽图片布局
    private DragLayout mDragLayout;

    /**
     * The day index is kept in the arguments so it survives re-creation; onViewCreated reads it
     * back and loadData uses it to pick the day from the activity.
     */
    public static EditDayFrag newInstance(int day) {
        EditDayFrag fragment = new EditDayFrag();
        Bundle args = new Bundle();
        args.putInt(ARG_DAY, day);
        fragment.setArguments(args);
        return fragment;
    }

    public EditDayFrag() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_edit_day, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageRepository = ImageRepository.newInstance();
        // Registered here and unregistered in onDestroy, so MotionEvents posted on the default bus
        // reach onEventMainThread for the fragment's whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers the posted MotionEvents here on the main thread; a fragment whose
     * user-visible hint is false ignores them, so it cannot start or move a drag.
     */
    public void onEventMainThread(MotionEvent event) {
        if (getUserVisibleHint() && helper != null) {
            helper.onTouchEvent(event);
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        // The root view of frag_edit_day is cast to DragLayout, which draws the snapshot of a
        // dragged photo.
        mDragLayout = (DragLayout)view;
        mStoryList = (RecyclerView)view.findViewById(R.id.story_list);
        mDay = getArguments().getInt(ARG_DAY);
        mStoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new StoryListAdapter();
        mAdapter.setOnItemClickListener(new AbstractRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int type = mAdapter.getItemViewType(position);
                // Only story rows open the story editor.
                if (type == StoryListAdapter.TYPE_STORY) {
                    Story story = mAdapter.getItem(position);
                    EditStoryActivity.startActionForResult(EditDayFrag.this, story, REQUEST_EDIT_STORY);
                }
            }
        });
        mStoryList.setAdapter(mAdapter);
        //拖拽相册组件
        helper = new MyItemTouchHelper(new MyItemTouchHelper.DragListener() {
            // The image taken out of the source adapter when a drag starts; onInsert and onCancel
            // put it back, move it or copy it.
            private Image mImage;
            @Override
            public void onSelectView(View selectView, MotionEvent event, RecyclerView list, int sourcePosition) {
                // The pressed view is drawn into a bitmap of its measured size. The snapshot's y
                // is converted from screen coordinates by subtracting rawY - y, the screen offset
                // of the view the event refers to. Example: a view at screen y 500 with rawY 650
                // and y 450 gives 500 - 200 = 300.
                int[] loc = new int[2];
                selectView.getLocationOnScreen(loc);
                Bitmap bitmap = Bitmap.createBitmap(selectView.getMeasuredWidth(), selectView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                selectView.draw(canvas);
                mDragLayout.setDragDrawable(bitmap, loc[0], loc[1] - (event.getRawY() - event.getY()));
                StoryImageAdapter adapter = (StoryImageAdapter) list.getAdapter();
                // The photo leaves its source list as soon as the drag starts and is held in
                // mImage until a drop or cancel.
                mImage = adapter.remove(sourcePosition);
            }

            @Override
            public void onDrag(RecyclerView recyclerView, float x, float y) {
                mDragLayout.addTranslate(x, y);
            }

            @Override
            public void onTargetChange(RecyclerView sourceRecycleView, int sourceItemPosition, RecyclerView targetRecycleView, int targetItemPosition) {
                Log.e(String.format("onTargetChange source is:%d target is:%d", sourceItemPosition, targetItemPosition));
            }

            @Override
            public void onInsert(RecyclerView sourceRecycleView, int sourceItemPosition, int sourceImagePosition, RecyclerView targetRecyclerView, int targetItemPosition, int targetImagePosition) {
                Log.e(String.format("onInsert from %d-%d to %d-%d", sourceItemPosition, sourceImagePosition, targetItemPosition, targetImagePosition));
                // The target list is changed directly through getItemDate and then notified, so
                // the stored list and the rows shown stay in step.
                AbstractRecycleViewAdapter<StoryImageAdapter.ImageViewHolder, Image> targetAdapter = (AbstractRecycleViewAdapter<StoryImageAdapter.ImageViewHolder, Image>) targetRecyclerView.getAdapter();
                if (sourceRecycleView == targetRecyclerView) { // 相同故事组内移动
                    if (sourceImagePosition == targetImagePosition) {
                        // 异常，还原
                        AbstractRecycleViewAdapter<StoryImageAdapter.ImageViewHolder, Image> sourceAdapter = (AbstractRecycleViewAdapter<StoryImageAdapter.ImageViewHolder, Image>) sourceRecycleView.getAdapter();
                        sourceAdapter.add(targetImagePosition, mImage);
                    } else {
                        // 需要移动到新位置
                        targetAdapter.getItemDate().add(targetImagePosition, mImage);
                        // sortImage stores the image at its new index and raises the position of
                        // every image after it. Example: inserting at 2 into five images gives
                        // six, and the images now at 3, 4 and 5 each go from position p to p + 1.
                        sortImage(targetAdapter.getItemDate(), targetImagePosition);
                        targetAdapter.notifyItemInserted(targetImagePosition);
                    }
                } else { // 不同故事组内移动
                    App.eventLog("trigger_photo_change_story");
                    // targetItemPosition indexes the outer story list, not the images, so it picks
                    // the Story row the photo was dropped on.
                    Story targetStory = mAdapter.getItem(targetItemPosition);

                    // Looks for a record of the same local file already stored under the target
                    // story, so the move does not add a second record for one file in one story.
                    List<Image> images = LiteOrmUtil.instance().query(new QueryBuilder<Image>(Image.class)
                            .whereEquals("localPath", mImage.getLocalPath())
                            .whereAppendAnd()
                            .whereEquals("storyId", targetStory.getId()));
                    // The target story already has a record for this file, so that record is
                    // reused with the dragged image's crop, rotation and sample size, instead of
                    // making a clone. Like a crop in the story editor, that marks it status 2.
                    if (images != null && !images.isEmpty()) {
                        Image image = images.get(0);
                        image.setRegionFile(mImage.getRegionFile());
                        RectF region = new RectF();
                        mImage.getCropRegion(region);
                        image.setCropRegion(region);
                        image.setInSampleSize(mImage.getInSampleSize());
                        image.setAngle(mImage.getAngle());
                        image.setStatus(2);

                        // An image that is already selected is already shown in the target story,
                        // so it is not inserted twice: the record with the edits is stored and
                        // takes the place of the copy shown.
                        if (!image.isSelected()) {
                            image.setSelected(true);
                            targetAdapter.getItemDate().add(targetImagePosition, image);
                            targetAdapter.notifyItemInserted(targetImagePosition);
                            sortImage(targetAdapter.getItemDate(), targetImagePosition);
                        } else {
                            LiteOrmUtil.instance().update(image);
                            int shown = targetAdapter.getItemDate().indexOf(image);
                            targetAdapter.getItemDate().set(shown, image);
                            targetAdapter.notifyItemChanged(shown);
                        }
                    } else {
                        // With no existing record, a clone carries the photo into the target
                        // story. The clone is used because mImage itself is updated or deleted
                        // below as the source story's record.
                        Image newImage = mImage.clone();
                        newImage.setStoryId(targetStory.getId());
                        newImage.setRecommed(false);
                        newImage.setSelected(true);
                        newImage.setStatus(3);
                        targetAdapter.getItemDate().add(targetImagePosition, newImage);
                        sortImage(targetAdapter.getItemDate(), targetImagePosition);
                        targetAdapter.notifyItemInserted(targetImagePosition);
                    }

                    // The target story is saved with a rebuilt sequence list and status 1 only
                    // after its image list has been changed above.
                    targetStory.setSelectedImages(null);
                    List<String> sequences = AlbumSequenceUtils.createSequences(targetStory);
                    targetStory.setSequence_list(sequences);
                    targetStory.setStatus(1);
                    LiteOrmUtil.instance().update(targetStory);

                    // mImage's storyId still names the source story, because only the clone or the
                    // existing record was tied to the target.
                    Story sourceStory = LiteOrmUtil.instance().query(new QueryBuilder<Story>(Story.class).whereEquals("object_id", mImage.getStoryId())).get(0);
                    // A photo with the recommended flag keeps its database record but is
                    // deselected and given status 1; any other photo's record is deleted through
                    // the repository.
                    if (mImage.isRecommed()) {
                        mImage.setSelected(false);
                        mImage.setStatus(1);
                        LiteOrmUtil.instance().update(mImage);
                    } else {
                        mImageRepository.delete(mImage);
                    }

                    sequences = AlbumSequenceUtils.createSequences(sourceStory);
                    sourceStory.setSequence_list(sequences);
                    sourceStory.setStatus(1);
                    LiteOrmUtil.instance().update(sourceStory);
                    // When the move leaves the source story with no selected images, the rows are
                    // rebuilt, because loadData takes only getUnEmptyStorys from the day.
                    if (sourceStory.getSelectedImages().size() == 0) {
                        loadData();
                    }
                }
            }

            @Override
            public void onUp() {
                // Only hides the snapshot; the held image is put back or moved by onInsert or
                // onCancel.
                mDragLayout.hideDragDrawable();
            }

            @Override
            public void onCancel(RecyclerView sourceRecycleView, int sourceImagePosition) {
                // A cancelled drag puts the held image back at the index it was taken from.
                AbstractRecycleViewAdapter<StoryImageAdapter.ImageViewHolder, Image> sourceAdapter = (AbstractRecycleViewAdapter<StoryImageAdapter.ImageViewHolder, Image>) sourceRecycleView.getAdapter();
                sourceAdapter.add(sourceImagePosition, mImage);
            }
        });
        // The helper is tied to the story list with TYPE_STORY, the same row type the click
        // listener treats as a story.
        helper.attachToRecyclerView(mStoryList, StoryListAdapter.TYPE_STORY);
        loadData();
    }

    /**
     * Stores the image at index position through the repository. Every later image gets position +
     * 1 and status 1, but only in memory, because this method writes none of them back.
     */
    private void sortImage(List<Image> images, int position) {
        Image image = images.get(position);
        mImageRepository.insertToPosition(image, position);
        for (int j = position + 1; j < images.size(); j++) {
            Image later = images.get(j);
            later.setPosition(later.getPosition() + 1);
            later.setStatus(1);
        }
    }

    private void loadData() {
        // The cast requires the host to be EditAlbumActivity; under any other activity it throws
        // ClassCastException.
        List<Story> storys = ((EditAlbumActivity) getActivity()).getDay(mDay).getUnEmptyStorys();
        mStoryDatas = new ArrayList<>();
        String curLocation = null;
        for (Story story : storys) {
            // A header is added whenever a story's location differs from the previous story's
            // location. Example: locations A, A, B, A give the rows header A, s1, s2, header B,
            // s3, header A, s4.
            if (curLocation == null || !curLocation.equals(story.getLocation())) {
                mStoryDatas.add(new Story(true, story.getLocation()));
                curLocation = story.getLocation();
            }
            mStoryDatas.add(story);
        }
        mAdapter.setData(mStoryDatas);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK with REQUEST_EDIT_STORY or 4660 rebuilds the rows and redraws the whole
        // list; all other codes and results go to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_EDIT_STORY:
                case 4660:
                    loadData();
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
