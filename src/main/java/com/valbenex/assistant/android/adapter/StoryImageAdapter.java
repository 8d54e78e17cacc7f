package com.valbenex.assistant.android.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.valbenex.assistant.android.view.AutoResizeDraweeView;

/**
 * The photos of one story, in a horizontal strip. Positions are the list positions, with no extra
 * cell, because photos are dragged between strips by position.
 */
public class StoryImageAdapter extends AbstractRecycleViewAdapter<StoryImageAdapter.ImageViewHolder, Image> {

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_story_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // mData is the base adapter's list, so the adapter position is also the data position.
        Image image = mData.get(position);
        // An edited region file, if present, is shown in place of the original path.
        String path = TextUtils.isEmpty(image.getRegionFile()) ? image.getPath() : image.getRegionFile();
        holder.mImageView.setImageUrlResize(Uri.parse("file://" + path), ImageUrlUtils.S.S);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found once per holder and reused on every bind.
         */
        public AutoResizeDraweeView mImageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            mImageView = (AutoResizeDraweeView) itemView.findViewById(R.id.item_image);
        }
    }
}
