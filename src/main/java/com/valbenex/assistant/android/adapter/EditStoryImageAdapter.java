/*
 * Adapts the story's image list to a RecyclerView and appends one extra cell after the images for
 * the add-picture button. Image cells load a local file through a resizing Drawee view, preferring
 * the cropped region file over the original path. moveItem reorders the backing list for drag
 * moves, and resetDate replaces its contents.
 */
package com.valbenex.assistant.android.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.valbenex.assistant.android.view.AutoResizeDraweeView;

import java.util.Collections;
import java.util.List;

public class EditStoryImageAdapter extends AbstractRecycleViewAdapter<EditStoryImageAdapter.ImageViewHolder, Image> {

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(View.inflate(parent.getContext(), R.layout.item_edit_story_image, null));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // the extra last cell shows the choose-picture button
        if (position == getItemCount() - 1) {
            holder.mImageView.setBackgroundResource(R.drawable.bg_choose_pic);
            holder.mImageView.setImageURI(Uri.parse("res://" + holder.itemView.getContext().getPackageName() +
                    "/" + R.drawable.ic_add_pic));
            return;
        }

        Image image = mData.get(position);
        holder.mImageView.setBackgroundColor(Color.TRANSPARENT);
        String path = TextUtils.isEmpty(image.getRegionFile()) ? image.getPath() : image.getRegionFile();
        holder.mImageView.setImageUrlResize(Uri.parse("file://" + path), ImageUrlUtils.S.S);
    }

    @Override
    public int getItemCount() {
        // The inherited count plus one for the button cell, so the button is the only cell even
        // when the list is empty.
        return super.getItemCount() + 1;
    }

    /**
     * Moves by adjacent swaps so the items in between shift one step; from 1 to 3 swaps 1 with 2
     * and then 2 with 3, so the old item 1 ends at 3 and the old items 2 and 3 end at 1 and 2.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mData, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mData, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * A null list leaves the data empty; otherwise the given items are added after clearing.
     */
    public void resetDate(List<Image> images) {
        mData.clear();
        if (images != null) {
            mData.addAll(images);
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public AutoResizeDraweeView mImageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            mImageView = (AutoResizeDraweeView) itemView.findViewById(R.id.item_image);

        }
    }
}
