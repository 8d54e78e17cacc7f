/*
 * Shows a single image whose URL arrives in the fragment arguments: newInstance stores it under
 * "url", and initViews reads it back when the view is built.
 */
package com.valbenex.assistant.android.frag;

import android.os.Bundle;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.framework.BaseFrag;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.valbenex.assistant.android.view.AutoResizeDraweeView;

public class SingleImageFrag extends BaseFrag {
    private AutoResizeDraweeView mImageView;

    public static SingleImageFrag newInstance(String url) {
        SingleImageFrag frag = new SingleImageFrag();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        frag.setArguments(bundle);
        return frag;
    }
    @Override
    public int createViewById() {
        return R.layout.item_imageview;
    }

    @Override
    protected void initViews() {
        String url = getArguments().getString("url");
        mImageView = find(R.id.item_image);
        // The URL is clipped to the XXH size, and the same size is passed so the view can resize
        // to it.
        mImageView.setImageUrlResize(ImageUrlUtils.clipPic(url, ImageUrlUtils.S.XXH), ImageUrlUtils.S.XXH);
    }
}
