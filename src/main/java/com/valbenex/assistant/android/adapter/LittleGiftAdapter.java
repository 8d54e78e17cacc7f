/*
 * Lists Gift entries in a RecyclerView. Each row shows the gift's tour image and title, its state
 * text, and a shipping line made from the express provider and tracking number. The list passed to
 * the constructor is used directly as the data source, and its size is the item count.
 */
package com.valbenex.assistant.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.Gift;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

import java.util.List;

public class LittleGiftAdapter extends RecyclerView.Adapter<LittleGiftAdapter.ViewHolder> {

    private List<Gift> mGifts;

    public LittleGiftAdapter(List<Gift> gifts){

        mGifts = gifts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(View.inflate(parent.getContext(), R.layout.item_little_gift, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Gift gift = mGifts.get(position);

        String giftImageUrl = gift.getTour().getGift_image_url();
        // The gift image URL is clipped to the S size before it is loaded.
        holder.mImageView.setImageURI(ImageUrlUtils.clipPic(giftImageUrl, ImageUrlUtils.S.S));
        holder.mTitleView.setText(gift.getTour().getTitle());
        holder.mStateView.setText(gift.getState());
        String provider = gift.getExpress_provider();
        String number = gift.getExpress_number();

        // The prefix comes from the application's resources, and each missing part becomes "--";
        // with a null provider and the number "123" the line reads the prefix followed by "--
        // 123".
        holder.mPostView.setText(App.sInstance.getResources().getString(R.string.little_gift_post) +
                (provider == null ? "--" : provider) + " " +
                (number == null ? "--" : number));
    }

    @Override
    public int getItemCount() {
        return mGifts.size();
    }

    /**
     * Finds the four row views once per inflated row, so binding only sets their content.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView mImageView;
        private TextView mTitleView;
        private TextView mStateView;
        private TextView mPostView;

        ViewHolder(View itemView) {
            super(itemView);

            mImageView = (SimpleDraweeView) itemView.findViewById(R.id.little_gift_image);
            mTitleView = (TextView) itemView.findViewById(R.id.little_gift_title);
            mStateView = (TextView) itemView.findViewById(R.id.little_gift_state);
            mPostView = (TextView) itemView.findViewById(R.id.little_gift_post);
        }
    }
}
