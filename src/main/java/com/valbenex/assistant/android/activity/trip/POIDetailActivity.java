/*
 * Displays one point of interest: a swipeable image pager under a collapsing toolbar, a title, a
 * description, a tips stub for the house category and a menu action that opens a map URL. Four
 * static startAction entry points build the same set of intent extras from different source
 * objects. In onCreate, initData reads those extras back into fields before the layout is set, and
 * the view setup and event wiring then read the fields. The offset listener tints the toolbar with
 * the primary color, at an alpha that follows how far the app bar has collapsed.
 */
package com.valbenex.assistant.android.activity.trip;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ViewStubCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.CustomPOI;
import com.valbenex.assistant.android.bean.CustomPOIDetail;
import com.valbenex.assistant.android.bean.Place;
import com.valbenex.assistant.android.bean.SchedulePOI;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.viewpagerindicator.CirclePageIndicator;

public class POIDetailActivity extends BaseActivity {

    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mToolbarLayout;
    private ViewPager mViewPager;
    private CirclePageIndicator mIndicator;
    private TextView mTitleView;
    private TextView mDescView;

    private Object[] mImages;
    private String mTitle;
    private String mSubTitle;
    private String mEnName;
    private String mDesc;
    private String mCategory;
    private double mLat;
    private double mLng;
    private ViewStubCompat mHouseTipsView;
    /**
     * Largest collapse distance seen so far (app bar height minus toolbar bottom), used as the
     * divisor for the toolbar alpha; it is a float so the division is not integer division.
     */
    float mAppBarLayoutOffset;

    /**
     * Requests the full detail for the POI id first and starts the screen only when that request
     * ends, so the activity opens after a network round trip.
     */
    public static void startAction(final Context context, final CustomPOI poi) {
        API.getPoiDetail(poi.getId()).enqueue(new HttpCallBack<CustomPOIDetail>(context) {
            @Override
            public void onSuccess(CustomPOIDetail obj) {
                Intent intent = new Intent(context, POIDetailActivity.class);
                // On this path the toolbar title is the location and the subtitle is the name.
                intent.putExtra("title", obj.getLocation());
                intent.putExtra("lat", obj.getLat());
                intent.putExtra("lng", obj.getLng());
                intent.putExtra("imgs", obj.getImages());
                intent.putExtra("subTitle", obj.getName());
                intent.putExtra("en_name", obj.getEn_name());
                intent.putExtra("desc", obj.getDesc());
                intent.putExtra("category", obj.getCategory());
                context.startActivity(intent);
            }

            @Override
            public void onFailure(Throwable t, String message) {
                // Fallback when the detail request fails: builds the same extras from the summary
                // object and wraps its single image URL in a one-element array, so the pager still
                // gets an array.
                Intent intent = new Intent(context, POIDetailActivity.class);
                intent.putExtra("title", poi.getLocation());
                intent.putExtra("lat", poi.getLat());
                intent.putExtra("lng", poi.getLng());
                intent.putExtra("imgs", new String[]{poi.getImage_url()});
                intent.putExtra("subTitle", poi.getName());
                intent.putExtra("en_name", poi.getEn_name());
                intent.putExtra("desc", poi.getDesc());
                intent.putExtra("category", poi.getCategory());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Opens at once without a network call; the name fills both the title and the subtitle.
     */
    public static void startAction(Context context, SchedulePOI poi) {
        Intent intent = new Intent(context, POIDetailActivity.class);
        intent.putExtra("title", poi.getName());
        intent.putExtra("lat", poi.getLat());
        intent.putExtra("lng", poi.getLng());
        intent.putExtra("imgs", poi.getImages());
        intent.putExtra("subTitle", poi.getName());
        intent.putExtra("en_name", poi.getEn_name());
        intent.putExtra("desc", poi.getDesc());
        intent.putExtra("category", poi.getCategory());
        context.startActivity(intent);
    }

    public static void startAction(Context context, Place place) {
        Intent intent = new Intent(context, POIDetailActivity.class);
        // Appends the English name in parentheses only when it is non-empty, e.g. name A with
        // English name B gives A(B), while an empty English name gives just A.
        String title = place.getName() + (TextUtils.isEmpty(place.getEn_name()) ? "" : "(" + place.getEn_name() + ")");
        intent.putExtra("title", title);
        intent.putExtra("lat", place.getLat());
        intent.putExtra("lng", place.getLng());
        intent.putExtra("imgs", place.getImages());
        intent.putExtra("subTitle", place.getName());
        intent.putExtra("en_name", place.getEn_name());
        intent.putExtra("desc", place.getDesc());
        intent.putExtra("category", place.getCategory());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields are read before the layout is set, so they are ready for the view setup that
        // reads them.
        initData();
        setContentView(R.layout.activity_poidetail);
    }

    private void initData() {
        mTitle = (String) getIntent().getSerializableExtra("title");
        mSubTitle = (String) getIntent().getSerializableExtra("subTitle");
        mEnName = (String) getIntent().getSerializableExtra("en_name");
        mDesc = (String) getIntent().getSerializableExtra("desc");
        mCategory = (String) getIntent().getSerializableExtra("category");
        // The doubles put by startAction come back boxed as Double, so the Serializable read plus
        // the cast and unboxing recovers the primitive values.
        mLat = (Double) getIntent().getSerializableExtra("lat");
        mLng = (Double) getIntent().getSerializableExtra("lng");
        // Typed as Object[] because the array comes from different getImages results or from the
        // fallback String array; PicAdapter turns each element into a URL with toString.
        mImages = (Object[]) getIntent().getSerializableExtra("imgs");
    }

    @Override
    protected void initViews() {
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbarLayout);
        mToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbarLayout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.poi_detail_indicator);
        mTitleView = (TextView) findViewById(R.id.poi_detail_title);
        mDescView = (TextView) findViewById(R.id.poi_detail_msg);
        mHouseTipsView = (ViewStubCompat) findViewById(R.id.poi_detail_house_tips);

        mViewPager.setAdapter(new PicAdapter());
        // The page indicator is attached only when there is more than one image to swipe through.
        // A place without images (null) shows no pages, as PicAdapter counts it.
        if (mImages != null && mImages.length > 1) {
            mIndicator.setViewPager(mViewPager);
        }

        mToolbarLayout.setTitle(mTitle);
        mTitleView.setText(mSubTitle);
        mDescView.setText(mDesc);

        // Calling equals on the constant means a null category just skips the tips stub.
        if ("house".equals(mCategory)) {
            mHouseTipsView.inflate();
        }
    }

    @Override
    protected void initEvents() {
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Collapse range, e.g. a 600px app bar with a toolbar ending at 200px gives 400;
                // the stored value is replaced only by a larger one.
                int height = mAppBarLayout.getHeight() - mToolbar.getBottom();
                if (mAppBarLayoutOffset < height) {
                    mAppBarLayoutOffset = height;
                }
                // Toolbar background becomes more opaque as the app bar collapses
                int rbgAppBarColor = ContextCompat.getColor(POIDetailActivity.this, R.color.colorPrimary) & 0x00ffffff;
                // verticalOffset is 0 when the bar is fully expanded and negative while
                // collapsing, e.g. -200 over a range of 400 gives 0.5 * 255 = 127.5, which
                // truncates to alpha 127 in the top byte over the primary color's RGB.
                int color = ((int) ((-verticalOffset) / mAppBarLayoutOffset * 0xff) << 24) | rbgAppBarColor;
                mToolbar.setBackgroundColor(color);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_poi_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_map) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Fills the map_url_model format with the English name, latitude and longitude, and
            // hands the URI to any app that can view a browsable link.
            intent.setData(Uri.parse(getString(R.string.map_url_model, mEnName, mLat, mLng)));
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class PicAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImages == null ? 0 : mImages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The root of the view_holder_pic layout must be a SimpleDraweeView for this cast to
            // hold.
            SimpleDraweeView view = (SimpleDraweeView) View.inflate(POIDetailActivity.this, R.layout
                    .view_holder_pic, null);
            container.addView(view);

            String url = mImages[position].toString();
            // Each pager image is clipped with the XXH size option.
            view.setImageURI(ImageUrlUtils.clipPic(url, ImageUrlUtils.S.XXH));
            // Returns the view itself as the page key, which isViewFromObject matches by identity
            // and destroyItem later removes from the container.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
