/*
 * Lists candidate images in a RecyclerView with checkboxes and tracks a single chosen image. The
 * chosen index lives in mSelectedPosition, which is -1 for none, and also in each image's selected
 * flag. mPreSelectedHolder points to the holder currently showing the checked row, so its box can
 * be unchecked when another image is picked.
 */
package com.valbenex.assistant.android.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.album.RecImage;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.valbenex.assistant.android.view.AutoResizeDraweeView;

import java.util.List;

public class ChooseDayCoverAdapter extends RecyclerView.Adapter<ChooseDayCoverAdapter.Holder>{

    private List<RecImage> mImages;
    /**
     * -1 means no image is chosen; getSelectedPosition returns this to the caller.
     */
    private int mSelectedPosition = -1;
    /**
     * Null when no bound holder shows the checked row.
     */
    private Holder mPreSelectedHolder;

    public ChooseDayCoverAdapter(List<RecImage> images) {
        mImages = images;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(View.inflate(parent.getContext(), R.layout.item_album_choose_pic, null));
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {

        RecImage image = mImages.get(position);
        holder.mPicView.setImageUrlResize(Uri.parse(image.getThumbnail()), ImageUrlUtils.S.S);
        // The listener of the holder's previous row is detached so setting the bound state does
        // not fire it.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        // The holder now showing the chosen row becomes the one a later pick unchecks.
        if(position == mSelectedPosition) {
            holder.mCheckBox.setChecked(true);
            mPreSelectedHolder = holder;
        } else if (holder == mPreSelectedHolder) {
            // The checked row's holder now shows another row.
            mPreSelectedHolder = null;
        }
        // The box ends up matching the image's own flag, which the listener keeps in step with
        // mSelectedPosition.
        holder.mCheckBox.setChecked(image.isSelected());
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the chosen box clears the choice entirely.
                if(!isChecked) {
                    mImages.get(position).setSelected(false);
                    mSelectedPosition = -1;
                    mPreSelectedHolder = null;
                } else {
                    if (mPreSelectedHolder != null) {
                        // Unchecking runs that box's own listener. It clears that image's flag, sets
                        // mSelectedPosition to -1 and clears mPreSelectedHolder before the lines
                        // below run.
                        mPreSelectedHolder.mCheckBox.setChecked(false);
                    }
                    // Runs when the old choice had no holder on screen: e.g. row 5 is checked,
                    // then scrolled away, so picking row 2 clears image 5's flag here before row 2
                    // is recorded.
                    if (mSelectedPosition != -1) {
                        mImages.get(mSelectedPosition).setSelected(false);
                    }
                    mSelectedPosition = position;
                    mPreSelectedHolder = holder;
                    mImages.get(mSelectedPosition).setSelected(true);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, List<Object> payloads) {
        // Delegates to the base class, which binds without payloads through the two-argument
        // method.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    class Holder extends RecyclerView.ViewHolder {

        private AutoResizeDraweeView mPicView;
        private CompoundButton mCheckBox;
        Holder(View itemView) {
            super(itemView);
            mPicView = (AutoResizeDraweeView) itemView.findViewById(R.id.item_pic);
            mCheckBox = (CompoundButton) itemView.findViewById(R.id.item_checkbox);
        }
    }
}
