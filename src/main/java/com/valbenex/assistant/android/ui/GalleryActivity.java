/*
 * Shows a set of images full screen in a swipeable pager, with a position counter and, when given,
 * a description and a location line for the current image. Each of the three static entry points
 * turns its own bean type into parallel string lists keyed images, descs and places, plus a start
 * position, and onCreate reads them back. The pager adapter builds one zoomable Fresco view per
 * page from the image URL. A page-change listener keeps the three text views in step with the
 * shown page. Index i of every list refers to the same picture, so lists that are present must
 * have the same length.
 */
package com.valbenex.assistant.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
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

    private MultiTouchViewPager mViewPager;
    private ArrayList<String> mImages;
    private ArrayList<String> mDescs;
    private ArrayList<String> mPlaces;
    private int mPos;
    private TextView mPosText;
    private TextView mDescText;
    private TextView mLocationText;

    // 从审核页面进入
    public static void startAction(Context activity, ArrayList<ReviewImage> pics, int position) {
        // Fills the three lists in one pass, so each index holds the URL, description and place of
        // the same picture. For example, two pictures give three lists of size 2 and a valid
        // position of 0 or 1.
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

    // 从详情页面进入
    public static void startActionFromDetail(Context activity, Image[] pics, int position) {
        // Only URLs are sent here, so descs and places are null in onCreate. The null checks in
        // initViews then leave the description untouched and hide the location line.
        ArrayList<String> images = new ArrayList<>();
        for (Image pic : pics) {
            images.add(pic.getUrl());
        }
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    // 从timeline页面进入
    public static void startActionFromTimeLine(Context activity, ArrayList<TimePlace> pics, int position) {
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> descs = new ArrayList<>();
        ArrayList<String> places = new ArrayList<>();
        // Builds the same parallel lists as startAction. The place is passed through
        // String.valueOf, so it is stored as text whatever its type.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before setContentView, so the fields hold the lists before the layout is
        // installed. Position defaults to 0 when absent.
        mImages = (ArrayList<String>) getIntent().getSerializableExtra("images");
        mDescs = (ArrayList<String>) getIntent().getSerializableExtra("descs");
        mPlaces = (ArrayList<String>) getIntent().getSerializableExtra("places");
        mPos = getIntent().getIntExtra("position", 0);
        setContentView(R.layout.activity_gallery);
    }

    @Override
    protected void initViews() {
        mViewPager = (MultiTouchViewPager) findViewById(R.id.view_pager);
        mPosText = (TextView) findViewById(R.id.view_pager_text);
        mDescText = (TextView) findViewById(R.id.view_pager_desc);
        mLocationText = (TextView) findViewById(R.id.view_pager_location);

        findViewById(android.R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mViewPager.setAdapter(new DraweePagerAdapter());
        // The page-change listener is added below, after setCurrentItem, so the first page does
        // not fire onPageSelected. The counter and texts for mPos are therefore set here by hand;
        // for example, mPos 2 with five images shows 3/5.
        mViewPager.setCurrentItem(mPos);
        mPosText.setText((mPos + 1) + "/" + mImages.size());
        if (mDescs != null && mDescs.size() > 0)
            mDescText.setText(mDescs.get(mPos));
        // The location line is hidden with GONE, not just emptied, when there are no places or
        // this picture's place is empty, so it takes no room.
        if (mPlaces != null && mPlaces.size() > 0 && !TextUtils.isEmpty(mPlaces.get(mPos))) {
            mLocationText.setVisibility(View.VISIBLE);
            mLocationText.setText(mPlaces.get(mPos));
        } else {
            mLocationText.setVisibility(View.GONE);
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Repeats the initial text setup for the newly selected page, with the same
                // 1-based counter and the same null and empty checks.
                mPosText.setText((position + 1) + "/" + mImages.size());
                if (mDescs != null && mDescs.size() > 0)
                    mDescText.setText(mDescs.get(position));
                if (mPlaces != null && mPlaces.size() > 0 && !TextUtils.isEmpty(mPlaces.get(position))) {
                    mLocationText.setVisibility(View.VISIBLE);
                    mLocationText.setText(mPlaces.get(position));
                } else {
                    mLocationText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initEvents() {
        // A click on the pager itself finishes the activity, the same as the home view.
        mViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Pages are the views themselves: instantiateItem returns the view it adds. So
     * isViewFromObject is a plain identity check, and destroyItem can cast the key back to a View
     * to remove it.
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
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            // A fresh zoomable view is built for every page. Pages the pager destroys are removed,
            // and are rebuilt when swiped back into range.
            final PhotoDraweeView photoDraweeView = new PhotoDraweeView(viewGroup.getContext());
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            // The URL is passed through ImageUrlUtils.clipPic with the XXH size before loading.
            Uri url = ImageUrlUtils.clipPic(String.valueOf(mImages.get(position))
                    , ImageUrlUtils.S.XXH);
            controller.setUri(url);
            // The new view's current controller is handed to the builder as the old controller, so
            // Fresco can reuse it.
            controller.setOldController(photoDraweeView.getController());
            controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    // onFinalImageSet can report null image info, and then the view is left as it
                    // is. Otherwise the decoded width and height are passed to update, so the
                    // zoomable view is given the real picture size.
                    if (imageInfo == null) {
                        return;
                    }
                    photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            });
            photoDraweeView.setController(controller.build());
            // If adding the view throws, the exception is printed and the view is still returned
            // as the page key.
            try {
                viewGroup.addView(photoDraweeView, ViewPager.LayoutParams.MATCH_PARENT
                        , ViewPager.LayoutParams.MATCH_PARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return photoDraweeView;
        }
    }
}
