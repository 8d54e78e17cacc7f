/*
 * Shows crop source images from local files, with one checkbox marking the current pick. The class
 * declares no constructor, so the list starts null and arrives through setData. A tap records the
 * position, rebinds all rows so only that box stays checked, then reports the tap.
 */
package com.valbenex.assistant.android.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.album.CropParam;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.valbenex.assistant.android.view.AutoResizeDraweeView;

import java.io.File;

public class CropImageAdapter extends AbstractRecycleViewAdapter<CropImageAdapter.CropImageViewHolder, CropParam> {

    /**
     * Starts at 0, so the first image shows checked before any tap.
     */
    private int mSelectedPosition = 0;

    @Override
    public CropImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CropImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crop_choose_pic, parent, false));
    }

    @Override
    public void onBindViewHolder(CropImageViewHolder holder, final int position) {
        CropParam data = getItem(position);
        // The source is a local file path turned into a file URI, loaded at small size.
        holder.mImage.setImageUrlResize(Uri.fromFile(new File(data.sourcePath)), ImageUrlUtils.S.S);
        if (mSelectedPosition == position)
            holder.mCheckBox.setChecked(true);
        else
            holder.mCheckBox.setChecked(false);
        // Replaces the base click wiring, so the listener must be set before rows bind.
        if (mListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedPosition = position;
                    // The full rebind unchecks the box of the previous pick.
                    notifyDataSetChanged();
                    mListener.onItemClick(v, position);
                }
            });
        }
    }

    /**
     * Only stores the value; rows show it at their next bind.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    public static class CropImageViewHolder extends RecyclerView.ViewHolder {

        public AutoResizeDraweeView mImage;
        public CheckBox mCheckBox;

        public CropImageViewHolder(View itemView) {
            super(itemView);
            mImage = (AutoResizeDraweeView) itemView.findViewById(R.id.item_pic);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
        }
    }
}
