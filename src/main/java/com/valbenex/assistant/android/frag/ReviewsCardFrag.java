/*
 * Shows one review photo as a page of the reviews pager and reports taps on it. newInstance packs
 * the image and its index into the arguments, onCreate reads them back, and initViews loads a
 * clipped URL of the image. A tap on the root view posts a GalleryEvent carrying that index, which
 * the page's holder turns into a gallery launch.
 */
package com.valbenex.assistant.android.frag;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.ReviewImage;
import com.valbenex.assistant.android.bean.event.GalleryEvent;
import com.valbenex.assistant.android.framework.BaseFrag;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

import de.greenrobot.event.EventBus;

public class ReviewsCardFrag extends BaseFrag {

    /**
     * Index of this image in the holder's list, passed back in the event so the gallery opens on
     * the same picture.
     */
    private int mPosition;
    private ReviewImage mImage;
    private SimpleDraweeView mPicView;

    public static ReviewsCardFrag newInstance(ReviewImage image, int position) {
        final ReviewsCardFrag rc = new ReviewsCardFrag();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("image", image);
        bundle.putSerializable("position", position);
        rc.setArguments(bundle);
        return rc;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImage = (ReviewImage) getArguments().getSerializable("image");
        mPosition = getArguments().getInt("position");
    }

    @Override
    public int createViewById() {
        return R.layout.item_review_card;
    }

    @Override
    protected void initViews() {
        mPicView = find(R.id.pic);
        // Loads the image through ImageUrlUtils at its XH clip size rather than the raw URL.
        mPicView.setImageURI(ImageUrlUtils.clipPic(mImage.getImage_url(), ImageUrlUtils.S.XH));
    }

    @Override
    protected void initEvents() {
        // The start point is kept in the listener's own fields between the down and the up event.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            float x;
            float y;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getX();
                        y = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap counts only when the finger lifts within 3px of where it went
                        // down, so a drag is ignored. Taking the down event is what brings the up
                        // event here; the pager still takes over a swipe.
                        if (event.getX() - 3 < x && event.getX() + 3 > x && event.getY() - 3 < y && event.getY() + 3 > y)
                            EventBus.getDefault().post(new GalleryEvent(mPosition));
                        break;
                }
                // Every event is consumed, including moves and cancels.
                return true;
            }
        });
    }
}
