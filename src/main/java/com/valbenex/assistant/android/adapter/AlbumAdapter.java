/*
 * Builds the pages of a photo album list, each either a day cover or a spread of two story pages.
 * getView resets a recycled row to its empty look, then fills it through insertDayPage or
 * insertStoryPage. insertStoryPage inflates a layout picked by the page type string and loads
 * images at a size tied to that type. updateDayCover lets a caller change one day's cover in
 * place, and the day list mDays maps a cover's setting button to the Day opened for picking a new
 * cover.
 */
package com.valbenex.assistant.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.album.ChooseDayCoverActivity;
import com.valbenex.assistant.android.bean.album.AlbumPage;
import com.valbenex.assistant.android.bean.album.Day;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.utils.BitmapUtils;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

import java.util.List;

public class AlbumAdapter extends ArrayAdapter<AlbumPage> {
    /**
     * Image slots in the order images are filled; no page type holds more than four images, the
     * length here.
     */
    private static final int[] IMAGE_IDS = new int[]{
            R.id.item_pic_1,
            R.id.item_pic_2,
            R.id.item_pic_3,
            R.id.item_pic_4
    };
    /**
     * Days given at construction, searched by day number when a cover's setting button is tapped.
     */
    private List<Day> mDays;

    public AlbumAdapter(Context context, List<AlbumPage> objects, List<Day> days) {
        super(context, 0, objects);
        mDays = days;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.frag_album_page, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Rows are reused for both page kinds, so every field a previous page may have set is put
        // back to the empty day look. Story views added earlier are removed before new ones go in.
        holder.mDayPicView.setScaleType(ImageView.ScaleType.CENTER);
        holder.mDayPicView.setImageResource(R.drawable.bg_album_day_empty);
        holder.mEmptyArrowView.setVisibility(View.VISIBLE);
        holder.mDayView.setText("");
        holder.mInfoView.setText("");
        holder.mDayLayout.setVisibility(View.GONE);
        holder.mLeftContent.removeAllViews();
        holder.mRightContent.removeAllViews();

        final AlbumPage page = getItem(position);

        if(page.isDayCover()) {
            insertDayPage(page.getDayPage(), holder);
        } else {
            insertStoryPage(page.getStoryPage(AlbumPage.Type.left), holder.mLeftContent);
            insertStoryPage(page.getStoryPage(AlbumPage.Type.right), holder.mRightContent);
        }

        return convertView;
    }

    /**
     * Shows the day block; with a cover path it hides the arrow and shows the cropped cover,
     * otherwise the empty background set in getView stays.
     */
    private void insertDayPage(final AlbumPage.DayPage page, Holder holder) {
        holder.mDayLayout.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(page.getCover())) {
            holder.mEmptyArrowView.setVisibility(View.GONE);
            holder.mDayPicView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.mDayPicView.setImageBitmap(BitmapUtils.getBitmap(page.getCover(), ImageUrlUtils.S.XH));
        }
        holder.mDayView.setText(getContext().getString(R.string.album_day_model, page.getDay()));
        holder.mInfoView.setText(page.getLocation());
        holder.mSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.eventLog("click_big_picture_button");
                // Opens the day whose number the page shows; day numbers skip a day with no photos.
                // The context must be an Activity for this cast.
                for (Day day : mDays) {
                    if (day.getDay() == page.getDay()) {
                        ChooseDayCoverActivity.startAction((Activity) getContext(), day);
                    }
                }
            }
        });
    }

    private void insertStoryPage(AlbumPage.StoryPage page, ViewGroup pageView) {
        View contentView = null;
        // Type strings give the image count, with a half meaning the page also has text: "0.5" is
        // text only and "1.5" is one image with text. For "2" the layout alternates: even page
        // numbers in the story get the horizontal pair, odd ones the vertical.
        if (page.getPageType().equals("0")) {
            contentView = View.inflate(getContext(), R.layout.album_item_0, null);
        } else if (page.getPageType().equals("0.5")) {
            contentView = View.inflate(getContext(), R.layout.album_item_text_05, null);
        }else if (page.getPageType().equals("1")) {
            contentView = View.inflate(getContext(), R.layout.album_item_image_1, null);
        } else if (page.getPageType().equals("1.5")) {
            contentView = View.inflate(getContext(), R.layout.album_item_image_with_text_15, null);
        } else if (page.getPageType().equals("2")) {
            contentView = View.inflate(getContext(), page.getPageOfStory() % 2 == 0 ? R.layout.album_item_image_2_hor : R.layout.album_item_image_2_ver, null);
        } else if (page.getPageType().equals("4")) {
            contentView = View.inflate(getContext(), R.layout.album_item_image_4, null);
        }

        String pageType = page.getPageType();
        ImageUrlUtils.S scale;
        // Plain string comparison picks the image size: only "4" sorts after "2" and gets XS; "0",
        // "0.5" and "1" sort before "1.5" and get M; "1.5" and "2" get S.
        if(pageType.compareTo("2") > 0) {
            scale = ImageUrlUtils.S.XS;
        } else if(pageType.compareTo("1.5") < 0) {
            scale = ImageUrlUtils.S.M;
        } else {
            scale = ImageUrlUtils.S.S;
        }
        // The integer part of the type is the image count, e.g. "1.5" gives 1 and "0.5" gives 0,
        // so image i goes into slot IMAGE_IDS[i]; the page must have at least that many images.
        for(int i=0, count = (int)Float.parseFloat(pageType); count>0; count--, i++) {
            ImageView imageView = (ImageView) contentView.findViewById(IMAGE_IDS[i]);
            imageView.setImageBitmap(BitmapUtils.getBitmapAutoRotate(page.getImages()[i].getPath(), scale));
        }

        //has title, desc, location
        if(Float.parseFloat(pageType)%1 != 0) {
            TextView titleView = (TextView) contentView.findViewById(R.id.item_title);
            TextView descView = (TextView) contentView.findViewById(R.id.item_desc);
            TextView locationView = (TextView) contentView.findViewById(R.id.item_location);
            if(TextUtils.isEmpty(page.getTitle())) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(page.getTitle());
            }
            if(TextUtils.isEmpty(page.getDesc())) {
                descView.setVisibility(View.GONE);
            } else {
                descView.setVisibility(View.VISIBLE);
                descView.setText(page.getDesc());
            }
            locationView.setText(page.getLocation());
        }


        pageView.addView(contentView);
    }

    /**
     * Changes a day's cover without a rebind. The model gets the new path so later getView calls
     * show it, and the given row view, which should be the row at that position, is updated at
     * once.
     */
    public void updateDayCover(View view, int position, String localPath) {
        getItem(position).getDayPage().setCover(localPath);
        ImageView dayCoverView = (ImageView) view.findViewById(R.id.item_day_pic);
        view.findViewById(R.id.item_day_empty_arrow).setVisibility(View.GONE);
        if(dayCoverView != null) {
            dayCoverView.setImageBitmap(BitmapUtils.getBitmap(localPath, ImageUrlUtils.S.XH));
            dayCoverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    private static class Holder{
        private View mDayLayout;
        private ImageView mDayPicView;
        private ImageView mEmptyArrowView;
        private TextView mDayView;
        private TextView mInfoView;
        private View mSettingView;
        private ViewGroup mLeftContent;
        private ViewGroup mRightContent;


        Holder(View view) {
            mDayLayout = view.findViewById(R.id.item_day_layout);
            mDayPicView = (ImageView) view.findViewById(R.id.item_day_pic);
            mEmptyArrowView = (ImageView) view.findViewById(R.id.item_day_empty_arrow);
            mDayView = (TextView) view.findViewById(R.id.item_day);
            mInfoView = (TextView) view.findViewById(R.id.item_day_info);
            mSettingView = view.findViewById(R.id.item_day_cover_setting);
            mLeftContent = (ViewGroup) view.findViewById(R.id.album_left_content);
            mRightContent = (ViewGroup) view.findViewById(R.id.album_right_content);
        }
    }
}
