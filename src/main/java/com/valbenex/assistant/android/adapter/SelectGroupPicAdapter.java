/*
 * Shows groups of local images as one flat grid, with a date divider row placed before each group;
 * getItem maps a flat position to an image and returns null for divider rows. In multi mode each
 * checkbox toggles on its own. In single mode the change listener unchecks the previous image so
 * at most one stays selected, tracking it through mPreHolder and mPreImage. Selection is stored on
 * the Image objects and reported to an optional listener. After the groups change,
 * notifyDataChanged recomputes the cached count and then refreshes the list.
 */
package com.valbenex.assistant.android.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.frag.album.BasePicFrag;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.valbenex.assistant.android.view.AutoResizeDraweeView;

import java.util.List;

public class SelectGroupPicAdapter extends AbstractRecycleViewAdapter<SelectGroupPicAdapter.Holder, Image> {

    /**
     * Holder showing the checked image in single mode; it is null when nothing is checked or that
     * holder was rebound to an unselected image.
     */
    private Holder mPreHolder;
    /**
     * The image checked in single-select mode; it stays set when its holder is reused for another
     * image, which clears mPreHolder.
     */
    private Image mPreImage;
    private List<List<Image>> mPics;
    /**
     * Counts one divider per group plus every image, so groups of sizes 3 and 2 give 2 + 5 = 7
     * rows.
     */
    private int mCount;
    private boolean isMulti;
    private static final int TYPE_PICTURE = 1, TYPE_DIVIDER = 2;

    private BasePicFrag.OnSelectedChangeListener mListener;
    private CompoundButton.OnCheckedChangeListener mChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isMulti) {
                // Unchecking the previous box runs this listener again with isChecked false while
                // its listener is still attached. That nested call deselects the old image,
                // reports it and clears both tracked fields before this call records the new one.
                if (mPreHolder != null) {
                    Image image = (Image) mPreHolder.mCheckBox.getTag();
                    image.setSelected(false);
                    mPreHolder.mCheckBox.setChecked(false);
                } else if (isChecked && mPreImage != null) {
                    // The checked image's holder was reused, so the image is deselected here.
                    mPreImage.setSelected(false);
                    if (mListener != null) {
                        mListener.onChangeListener(mPreImage, false);
                    }
                }
                if (isChecked) {
                    // The holder is found through the checkbox's parent view, so the checkbox must
                    // sit directly in the item view, whose tag is set to the holder during
                    // binding.
                    mPreHolder = (Holder) ((View) buttonView.getParent()).getTag();
                    mPreImage = (Image) buttonView.getTag();
                } else {
                    mPreHolder = null;
                    mPreImage = null;
                }
            }
            Image image = (Image) buttonView.getTag();
            image.setSelected(isChecked);
            if (mListener != null) {
                mListener.onChangeListener(image, isChecked);
            }
        }
    };

    public SelectGroupPicAdapter(List<List<Image>> pics, boolean isMulti) {
        this.mPics = pics;
        this.isMulti = isMulti;
        calcCount();
    }

    private void calcCount() {
        mCount = mPics.size();
        for (int i = 0; i < mPics.size(); i++) {
            mCount += mPics.get(i).size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Divider rows are exactly the positions where getItem returns null.
        return getItem(position) == null ? TYPE_DIVIDER : TYPE_PICTURE;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Picture rows use a multi-select or single-choice layout depending on the mode; divider
        // rows use the title layout.
        return new Holder(View.inflate(parent.getContext(),
                viewType == TYPE_PICTURE ? isMulti ? R.layout.item_album_select_pic : R.layout.item_album_choose_pic
                        : R.layout.item_album_pic_title, null));
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final Image image = getItem(position);
        // Only the picture layouts contain item_pic, so a null picture view means this holder is a
        // divider.
        if (holder.mPicView != null) {
            super.onBindViewHolder(holder, position);
            holder.itemView.setTag(holder);
            holder.mPicView.setImageUrlResize(Uri.parse("file://" + getItem(position).getPath()), ImageUrlUtils.S.XS);
            holder.mCheckBox.setTag(image);
            // The listener is detached before setChecked, so restoring the state stored on the
            // Image does not run the selection logic or notify the listener.
            holder.mCheckBox.setOnCheckedChangeListener(null);
            if (image.isSelected()) {
                holder.mCheckBox.setChecked(true);
                // Rebinding a selected image makes this holder the tracked one, so a later check
                // in single mode unchecks it on screen.
                mPreHolder = holder;
                mPreImage = image;
            } else {
                holder.mCheckBox.setChecked(false);
                if (holder == mPreHolder) {
                    mPreHolder = null;
                }
            }
            holder.mCheckBox.setOnCheckedChangeListener(mChangeListener);
        } else {
            // A divider shows the date of the item after it, which is its group's first image. If
            // the group is empty, or the divider is the last row, that item is null and the title
            // stays empty.
            Image nextImage = getItem(position + 1);
            holder.mDateTitleView.setText(nextImage == null ? "" :
                    Configs.YEAR_MONTH_DAY_FORMAT.format(nextImage.getDate()));
        }
    }

    @Override
    public Image getItem(int position) {
        // Each group uses one divider slot and then its images. With sizes [3, 2], position 5
        // becomes 4 and then 1; the first group's 3 is subtracted, giving 1; the second group's
        // decrement gives 0, which returns its first image. Position 4 goes below zero at the
        // second group's decrement and returns null, the divider.
        Image image = null;
        for (List<Image> subs : mPics) {
            if (--position < 0) {
                break;
            }
            if (position < subs.size()) {
                image = subs.get(position);
                break;
            }
            position -= subs.size();
        }
        return image;
    }

    /**
     * Converts a flat position into an index counting only images, by subtracting the dividers
     * before it. With sizes [3, 2], position 5 passes the first group (itemCount 4, then 7, index
     * 2) and returns 3, the fourth image. A divider position returns the index of the image after
     * it. There must be at least one group, because mPics.get(0) is always read.
     */
    public int getRealPosition(int position) {
        int index = 1;
        int itemCount = index + mPics.get(0).size();
        while (itemCount < position) {
            itemCount += mPics.get(index++).size() + 1;
        }
        return position - index;
    }

    @Override
    public int getItemCount() {
        return mCount;
    }

    /**
     * Must be called after the groups change, because getItemCount returns the cached mCount.
     */
    public void notifyDataChanged() {
        calcCount();
        notifyDataSetChanged();
    }

    class Holder extends RecyclerView.ViewHolder {
        private AutoResizeDraweeView mPicView;
        private CompoundButton mCheckBox;
        private TextView mDateTitleView;

        Holder(View itemView) {
            super(itemView);
            mPicView = (AutoResizeDraweeView) itemView.findViewById(R.id.item_pic);
            mCheckBox = (CompoundButton) itemView.findViewById(R.id.item_checkbox);
            // The divider layout's root is itself the TextView, so it has no child to look up.
            if (itemView instanceof TextView) {
                mDateTitleView = (TextView) itemView;
            }
        }
    }

    public void setCheckedChangeListener(BasePicFrag.OnSelectedChangeListener listener) {
        this.mListener = listener;
    }
}
