/*
 * Shows a full-screen pager of images with a strip of thumbnails below it, and keeps the page and
 * the highlighted thumbnail in step. startAction flattens the caller's grouped lists into one
 * static list before the activity exists, and the pager adapter, thumbnail adapter, title and
 * count all index that list. Ticking a thumbnail's checkbox sets the Image's selected flag
 * directly and, when a change list was passed, records the toggle there. finish returns RESULT_OK
 * and drops both static lists, so the caller must read the selection back from its own Image
 * objects.
 */
package com.valbenex.assistant.android.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.adapter.AbstractRecycleViewAdapter;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.valbenex.assistant.android.view.AutoResizeDraweeView;
import com.valbenex.assistant.android.view.decoration.AlbumGridDecoration;
import com.valbenex.assistant.android.view.layoutmanager.SmoothToCenterManager;
import com.valbenex.assistant.android.view.photodraweeview.PhotoDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ImageGralleryActivity extends BaseActivity {
    public static final int REQUESTY_GRALLERY = 1074;
    /**
     * Static so startAction can hand the list over without putting it in the Intent; it is null
     * until startAction fills it and again after finish.
     */
    private static ArrayList<Image> mImages;
    /**
     * Null when the three-argument startAction is used; checkbox toggles are then kept only on the
     * Image itself.
     */
    private static ArrayList<Image> mChangeImages;

    private TextView mTitleView;
    private TextView mSelectedCountView;
    private ViewPager mViewPager;
    private RecyclerView mRecyclerView;
    private ImageAdapter mImagesAdapter;
    private SmoothToCenterManager mLayoutManager;
    /**
     * Index into mImages of the page being shown; it drives the title, the first pager page and
     * the thumbnail scroll.
     */
    private int mCurPosition;

    public static void startAction(Activity activity, List<List<Image>> images, int position) {
        startAction(activity, images, null, position);
    }

    /**
     * Flattens the groups in order into a new list, so group sizes 3 and 2 with position 4 open
     * the last image of the second group. The outer lists are not kept, so clearing mImages later
     * leaves the caller's lists intact.
     */
    public static void startAction(Activity activity, List<List<Image>> images, ArrayList<Image> changeImages, int position) {
        Intent intent = new Intent(activity, ImageGralleryActivity.class);
        mImages = new ArrayList<>();
        for (List<Image> itemList : images) {
            mImages.addAll(itemList);
        }
        mChangeImages = changeImages;
        intent.putExtra("position", position);
        activity.startActivityForResult(intent, REQUESTY_GRALLERY);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a prior startAction the static list is null, so the activity closes at once
        // instead of failing on mImages later.
        if (mImages == null) {
            finish();
            return;
        }
        // The int put by startAction comes back boxed as an Integer; a missing extra would unbox
        // null and throw.
        mCurPosition = (Integer) getIntent().getSerializableExtra("position");
        setContentView(R.layout.activity_image_grallery);
    }

    /**
     * Finds views by id, so it depends on the layout set in onCreate already being in place.
     */
    @Override protected void initViews() {
        setTitle(null);

        mTitleView = (TextView) findViewById(R.id.toolbar_title);
        mSelectedCountView = (TextView)findViewById(R.id.grallery_count);
        mViewPager = (ViewPager) findViewById(R.id.grallery_viewpager);
        mRecyclerView = (RecyclerView) findViewById(R.id.grallery_list);
        mLayoutManager = new SmoothToCenterManager(1, 0);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new AlbumGridDecoration((int) getResources().getDimension(R.dimen.album_pic_divider)));
        mImagesAdapter = new ImageAdapter();
        mRecyclerView.setAdapter(mImagesAdapter);
        // Runs after the RecyclerView's pending work and sets the current thumbnail's left edge so
        // that the thumbnail sits centred on screen.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                int unitOffset = (int) getResources().getDimension(R.dimen.album_grallery_image_width);
                // Half of one thumbnail plus its divider; the cast applies to the sum before the
                // integer division. A 100 px image, a 10 px divider and a 1080 px screen give 55
                // and an offset of 485.
                unitOffset = (int) (unitOffset + getResources().getDimension(R.dimen.album_pic_divider)) / 2;
                mLayoutManager.scrollToPositionWithOffset(mCurPosition, Configs.SCREEN_WIDTH / 2 - unitOffset);
            }
        });
        updateTitle();
        updateSelectedCount();

        mViewPager.setAdapter(new DraweePagerAdapter());
    }

    @Override protected void initEvents() {
        // Set before the listener is added, so the first page does not trigger onPageSelected; the
        // thumbnail adapter already starts highlighted at mCurPosition.
        mViewPager.setCurrentItem(mCurPosition);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurPosition = position;
                updateTitle();
                // onBindViewHolder tags each thumbnail with its position. For a thumbnail that is
                // not bound, this returns null and update only records the position, so the
                // highlight is applied when that thumbnail is bound.
                View selectedView = mRecyclerView.findViewWithTag(position);
                mImagesAdapter.update(selectedView, position);
                mLayoutManager.smoothScrollToPosition(mRecyclerView, null, mCurPosition);
            }
        });

        mImagesAdapter.setOnItemClickListener(new AbstractRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Moves the pager to the tapped image, then highlights the tapped view directly
                // because it is known here.
                mViewPager.setCurrentItem(position);
                mImagesAdapter.update(view, position);
                mLayoutManager.smoothScrollToPosition(mRecyclerView, null, mCurPosition);
            }
        });
    }

    private  void updateTitle() {
        mTitleView.setText((mCurPosition + 1) + "/" + mImages.size());
    }

    private void updateSelectedCount() {
        int count = 0;
        for (Image image : mImages) {
            if (image.isSelected()) {
                count++;
            }
        }
        updateSelectedCount(count);
    }

    private void updateSelectedCount(int count) {
        mSelectedCountView.setText("" + count);
    }

    @Override
    public void finish() {
        // Returns RESULT_OK on every exit, including the early finish in onCreate.
        setResult(RESULT_OK);
        if (mImages != null) {
            // Clearing empties only the flattened copy built in startAction; the Image objects and
            // their selected flags stay with the caller.
            mImages.clear();
        }
        mImages = null;
        mChangeImages = null;
        super.finish();
    }

    /**
     * Binds the thumbnail strip over mImages, tracks which item view carries the highlight, and
     * turns checkbox changes into selection updates.
     */
    public class ImageAdapter extends AbstractRecycleViewAdapter<ImageAdapter.ViewHolder, Image> {
        /**
         * Read when initViews builds the adapter, after onCreate has set the starting position.
         */
        private int mSelectedPosition = mCurPosition;
        private View mSelectedView;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(View.inflate(parent.getContext(), R.layout.item_album_image, null));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            final Image image = mImages.get(position);
            holder.mPicView.setImageUrlResize(Uri.parse("file://" + image.getPath()), ImageUrlUtils.S.XS);
            // Cleared before setChecked so that a recycled holder's old listener does not fire for
            // the new image and flip its flag.
            holder.mSelectBox.setOnCheckedChangeListener(null);
            holder.mSelectBox.setChecked(image.isSelected());
            if (mSelectedPosition == position) {
                holder.mChooseView.setSelected(true);
                // Remembered so that update can clear this highlight when another thumbnail is
                // chosen.
                mSelectedView = holder.itemView;
            } else {
                holder.mChooseView.setSelected(false);
            }
            holder.mSelectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    image.setSelected(isChecked);
                    // Each toggle adds the image if it is absent and removes it if it is present,
                    // so ticking and then unticking the same image leaves it out of the list.
                    if (mChangeImages != null) {
                        if (mChangeImages.contains(image)) {
                            mChangeImages.remove(image);
                        } else {
                            mChangeImages.add(image);
                        }
                    }
                    // Recounts over all of mImages rather than adjusting the shown number by one.
                    updateSelectedCount();
                }
            });
            holder.itemView.setTag(position);
        }

        /**
         * Uses a throwaway holder only to reach the choose view, clearing the old highlight and
         * setting the new one; a null view still records the position.
         */
        public void update(View view, int position) {
            if (mSelectedView != null) {
                new ViewHolder(mSelectedView).mChooseView.setSelected(false);
            }
            if (view != null) {
                new ViewHolder(view).mChooseView.setSelected(true);
                mSelectedView = view;
            }
            mSelectedPosition = position;
        }

        @Override
        public int getItemCount() {
            return mImages.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            private AutoResizeDraweeView mPicView;
            private View mChooseView;
            private CheckBox mSelectBox;

            ViewHolder(View itemView) {
                super(itemView);
                mPicView = (AutoResizeDraweeView) itemView.findViewById(R.id.item_image);
                mChooseView = itemView.findViewById(R.id.item_choose);
                mSelectBox = (CheckBox) itemView.findViewById(R.id.item_select_box);
            }
        }
    }

    /**
     * Builds pages on demand from mImages; each page's view is also its key object.
     */
    public class DraweePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            viewGroup.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            PhotoDraweeView photoDraweeView = new PhotoDraweeView(viewGroup.getContext());

            // Loads the file at the larger XXH size, unlike the XS thumbnails, and sizes the zoom
            // view to the screen.
            String path = mImages.get(position).getPath();
            photoDraweeView.setImageUrlResize(Uri.parse("file://" + path), ImageUrlUtils.S.XXH);
            photoDraweeView.update(Configs.SCREEN_WIDTH, Configs.SCREEN_HEIGHT);

            // A failure to add the view is only logged; the view is still returned as the page
            // key.
            try {
                viewGroup.addView(photoDraweeView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            return photoDraweeView;
        }
    }
}
