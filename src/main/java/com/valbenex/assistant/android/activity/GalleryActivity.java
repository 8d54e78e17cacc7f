/*
 * Shows a full-screen, swipeable gallery of pictures whose URLs arrive as intent extras, with a
 * page counter and an optional caption and place under each picture. The three static starters
 * flatten different picture beans into parallel string lists, so index i in each list describes
 * the same picture. onCreate reads those lists back, and initViews fills the labels for the
 * starting page. The page listener then refreshes the labels on every swipe, and
 * DraweePagerAdapter builds one zoomable Fresco view per page from mImages.
 */
package com.valbenex.assistant.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.Image;
import com.valbenex.assistant.android.bean.ReviewImage;
import com.valbenex.assistant.android.bean.TimePlace;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.valbenex.assistant.android.view.MultiTouchViewPager;
import com.valbenex.assistant.android.view.photodraweeview.PhotoDraweeView;

import java.util.ArrayList;

public class GalleryActivity extends BaseActivity {

    /**
     * Image URLs, one per page; its size is both the page count and the denominator of the
     * counter.
     */
    private ArrayList<String> mImages;
    /**
     * Captions parallel to mImages; null when the gallery was opened through
     * startActionFromDetail, which sends no "descs" extra.
     */
    private ArrayList<String> mDescs;
    /**
     * Places parallel to mImages; also null for startActionFromDetail.
     */
    private ArrayList<String> mPlaces;
    /**
     * Page to open first; 0 when the "position" extra is absent.
     */
    private int mPos;

    private MultiTouchViewPager mViewPager;
    private TextView mPosText;
    private TextView mDescText;
    private TextView mLocationText;

    /**
     * Adds image, caption and place for each ReviewImage in one pass, so the three lists stay the
     * same length and in the same order. The extra keys must match the ones read in onCreate.
     */
    public static void startAction(Context activity, ArrayList<ReviewImage> pics,
        int position) {
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> descs = new ArrayList<>();
        ArrayList<String> places = new ArrayList<>();
        for (ReviewImage pic : pics) {
            images.add(pic.getImage_url());
            descs.add(pic.getDesc());
            places.add(pic.getPlace());
        }
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("descs", descs);
        intent.putExtra("places", places);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    /**
     * Sends only URLs, so the gallery shows the counter but no caption or place for these
     * pictures.
     */
    public static void startActionFromDetail(Context activity, Image[] pics,
        int position) {
        ArrayList<String> images = new ArrayList<>();
        for (Image pic : pics) {
            images.add(pic.getUrl());
        }
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    /**
     * Same as startAction, except each place goes through String.valueOf before being stored as
     * text.
     */
    public static void startActionFromTimeLine(Context activity,
        ArrayList<TimePlace> pics,
        int position) {
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> descs = new ArrayList<>();
        ArrayList<String> places = new ArrayList<>();
        for (TimePlace pic : pics) {
            images.add(pic.getImage_url());
            descs.add(pic.getDesc());
            places.add(String.valueOf(pic.getPlace()));
        }
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("descs", descs);
        intent.putExtra("places", places);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImages = (ArrayList<String>) getIntent().getSerializableExtra("images");
        mDescs = (ArrayList<String>) getIntent().getSerializableExtra("descs");
        mPlaces = (ArrayList<String>) getIntent().getSerializableExtra("places");
        mPos = getIntent().getIntExtra("position", 0);
        setContentView(R.layout.activity_gallery);
    }

    /**
     * The page listener is added after setCurrentItem, so it is not called for the first page.
     * That is why the counter, caption and place are set by hand here. For example, mPos 2 with 5
     * images shows "3/5".
     */
    @Override protected void initViews() {
        mViewPager = (MultiTouchViewPager) findViewById(R.id.view_pager);
        mPosText = (TextView) findViewById(R.id.view_pager_text);
        mDescText = ((TextView) findViewById(R.id.view_pager_desc));
        mLocationText = ((TextView) findViewById(R.id.view_pager_location));
        findViewById(android.R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        mViewPager.setAdapter(new DraweePagerAdapter());
        mViewPager.setCurrentItem(mPos);
        mPosText.setText((mPos + 1) + "/" + mImages.size());
        // With no captions, the caption view keeps whatever text the layout gave it.
        if (mDescs != null && mDescs.size() > 0) {
            mDescText.setText(mDescs.get(mPos));
        }

        // The place row is shown only when an entry exists for this page and is non-empty;
        // otherwise it is removed from layout with GONE.
        if (mPlaces != null && mPlaces.size() > 0 && !TextUtils.isEmpty(mPlaces.get(mPos))) {
            mLocationText.setVisibility(View.VISIBLE);
            mLocationText.setText(mPlaces.get(mPos));
        } else {
            mLocationText.setVisibility(View.GONE);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            // Repeats the labelling from initViews for the newly selected page, so both places
            // must change together.
            @Override public void onPageSelected(int position) {
                mPosText.setText((position + 1) + "/" + mImages.size());
                if (mDescs != null && mDescs.size() > 0) {
                    mDescText.setText(mDescs.get(position));
                }
                if (mPlaces != null
                        && mPlaces.size() > 0
                        && !TextUtils.isEmpty(mPlaces.get(position))) {
                    mLocationText.setVisibility(View.VISIBLE);
                    mLocationText.setText(mPlaces.get(position));
                } else {
                    mLocationText.setVisibility(View.GONE);
                }
            }

            @Override public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override protected void initEvents() {
        // A tap on the pager closes the gallery, just as the home view does.
        mViewPager.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds pages on demand from mImages; each page's key object is the view itself.
     */
    public class DraweePagerAdapter extends PagerAdapter {
        @Override public int getCount() {
            return mImages.size();
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            // Holds because instantiateItem returns the added view as the page's key.
            return view == object;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Each page gets a new PhotoDraweeView that loads the picture clipped to the XXH size. A
         * null URL entry becomes the text "null" through String.valueOf.
         */
        @Override public Object instantiateItem(ViewGroup viewGroup, int position) {
            final PhotoDraweeView photoDraweeView = new PhotoDraweeView(viewGroup.getContext());
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            String uriString = String.valueOf(mImages.get(position));
            controller.setUri(
                ImageUrlUtils.clipPic(uriString, ImageUrlUtils.S.XXH));
            controller.setOldController(photoDraweeView.getController());
            controller.setControllerListener(
                new BaseControllerListener<ImageInfo>() {
                    // Once the final image is decoded, its real width and height are passed to the
                    // view so zooming works on the picture's true size; a null ImageInfo leaves
                    // the view unchanged.
                    @Override public void onFinalImageSet(String id,
                            ImageInfo imageInfo,
                            Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        if (imageInfo != null) {
                            photoDraweeView.update(imageInfo.getWidth(),
                                imageInfo.getHeight());
                        }
                    }
                });
            photoDraweeView.setController(controller.build());
            try {
                // An exception here is printed and the view is still returned.
                viewGroup.addView(photoDraweeView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return photoDraweeView;
        }
    }
}
