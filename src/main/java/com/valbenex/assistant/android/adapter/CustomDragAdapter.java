/*
 * Builds the single card view that a ViewDragLayout shows for one CustomPOI. getView inflates the
 * layout and fills in the name, the location and an optional picture from the POI held in mPOI,
 * then tags the root view with that POI. The name starts out in full. Once it is laid out, a name
 * that wraps past one line is collapsed to one line with an arrow icon and becomes tappable to
 * switch between collapsed and full. updateView only swaps the POI, so its effect shows in the
 * next getView call.
 */
package com.valbenex.assistant.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.CustomPOI;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.valbenex.assistant.android.view.ViewDragLayout;

public class CustomDragAdapter implements ViewDragLayout.DragAdapter<CustomPOI> {

    private Context mContext;

    private CustomPOI mPOI;

    public CustomDragAdapter(Context context, CustomPOI POI) {
        this.mContext = context;
        mPOI = POI;
    }

    @Override
    public View getView() {
        // A fresh view is inflated on every call, so each returned card carries no state from
        // earlier ones.
        View rootView = View.inflate(mContext, R.layout.item_custom_poi, null);
        final SimpleDraweeView picView = (SimpleDraweeView) rootView.findViewById(R.id.item_like_pic);
        final TextView msgView = (TextView) rootView.findViewById(R.id.item_like_msg);
        TextView placeView = (TextView) rootView.findViewById(R.id.item_like_place);

        initMsg(msgView, mPOI.getName());

        msgView.setText(mPOI.getName());
        // With no image URL the picture view is left as inflated; otherwise the URL is clipped to
        // the XH size and loaded progressively, reusing the view's previous controller.
        if (!TextUtils.isEmpty(mPOI.getImage_url())) {
            Uri uri = ImageUrlUtils.clipPic(mPOI.getImage_url(), ImageUrlUtils.S.XH);

            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setProgressiveRenderingEnabled(true)
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(picView.getController())
                    .build();

            picView.setController(controller);
        }
        placeView.setText(mPOI.getLocation());

        // Tagging the root with the POI lets anything holding only the view read back which POI it
        // shows via getTag.
        rootView.setTag(mPOI);
        return rootView;
    }

    @Override
    public void updateView(CustomPOI poi) {
        mPOI = poi;
    }

    private void initMsg(final TextView msgView, String msg) {
        msgView.setText(msg);
        // Line count is only known after layout, so the check is posted to run once the view has
        // been measured; a name that fits on one line gets no arrow and no click listener.
        msgView.post(new Runnable() {
            @Override
            public void run() {
                if (msgView.getLineCount() > 1) {
                    zoomOutMsg(msgView);
                    initMsgEvent(msgView);
                }
            }
        });
    }

    private void initMsgEvent(final TextView msgView) {
        msgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the current line count: more than one line collapses to a single line
                // with the arrow, otherwise the limit is lifted and the arrow removed.
                if (msgView.getLineCount() > 1) {
                    zoomOutMsg(msgView);
                } else {
                    zoomInMsg(msgView);
                }
            }
        });
    }

    private void zoomOutMsg(TextView msgView) {
        msgView.setMaxLines(1);
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_up);
        msgView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    private void zoomInMsg(TextView msgView) {
        msgView.setMaxLines(Integer.MAX_VALUE);
        msgView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
}
