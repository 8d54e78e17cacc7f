/*
 * A Fresco SimpleDraweeView that decodes images at a reduced size. The target is the view's fixed
 * layout size when both dimensions are set, otherwise the screen size, or a square sized from the
 * screen width.
 */
package com.valbenex.assistant.android.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

public class AutoResizeDraweeView extends SimpleDraweeView {


    public AutoResizeDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public AutoResizeDraweeView(Context context) {
        super(context);
    }

    public AutoResizeDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int getLayoutWidth() {
        ViewGroup.LayoutParams params = getLayoutParams();
        int width = 0;
        // WRAP_CONTENT or missing params give 0; MATCH_PARENT is -1 and passes through here.
        if (params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            width = params.width;
        }
        return width;
    }

    private int getLayoutHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        int height = 0;
        if (params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = params.height;
        }
        return height;
    }

    public void setImageUrlAutoResize(Uri uri) {
        int width = getLayoutWidth();
        int height = getLayoutHeight();

        // Only positive sizes count, so 0 and MATCH_PARENT (-1) both fall back to the screen
        // dimensions.
        if (width > 0 && height > 0) {
            setImageUrlResize(uri, width, height);
        } else {
            setImageUrlResize(uri, Configs.SCREEN_WIDTH, Configs.SCREEN_HEIGHT);
        }
    }


    public void setImageUrlResize(Uri uri, ImageUrlUtils.S s) {
        // Square target: with a screen width of 1080 and s.getPercent() of 0.5 this asks for 540 x
        // 540.
        int width = (int) (Configs.SCREEN_WIDTH * s.getPercent());
        setImageUrlResize(uri, width, width);
    }

    public void setImageUrlResize(Uri uri, int width, int height) {
        // ResizeOptions make the pipeline downsample at decode time; auto-rotate turns the image
        // by its EXIF orientation.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setAutoRotateEnabled(true)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(getController())
                .build();
        setController(controller);
    }
}
