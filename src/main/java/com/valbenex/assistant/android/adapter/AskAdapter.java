/*
 * Shows a chat between the current user and a planner in a RecyclerView, one row per message. Each
 * message's reply flag picks the row layout through getItemViewType, and also picks which side's
 * avatar and name fill the row. The title joins the name with the send time. append adds a message
 * to the shared list and rebinds everything.
 */
package com.valbenex.assistant.android.adapter;

import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.AskMessage;
import com.valbenex.assistant.android.bean.Planner;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AskAdapter extends RecyclerView.Adapter<AskAdapter.ViewHolder> {

    /**
     * View type for the user's own messages; RECEIVER_TYPE marks planner replies.
     */
    private static final int SEND_TYPE = 1;
    private static final int RECEIVER_TYPE = 2;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    private List<AskMessage> mMessages;
    private Planner mPlanner;

    public AskAdapter(List<AskMessage> messages, Planner planner) {
        mMessages = messages;
        mPlanner = planner;
    }

    @Override
    public int getItemViewType(int position) {
        // Replies show on the receive layout, all other messages on the send layout.
        return mMessages.get(position).isIs_reply() ? RECEIVER_TYPE : SEND_TYPE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;

        if (viewType == SEND_TYPE) {
            holder = new ViewHolder(View.inflate(parent.getContext(), R.layout.item_chat_send_layout, null));
        } else {
            holder = new ViewHolder(View.inflate(parent.getContext(), R.layout.item_chat_receive_layout,
                    null));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AskMessage message = mMessages.get(position);

        if (!message.isIs_reply()) {
            // Own message: user's avatar, or the default resource when none is set
            if (!TextUtils.isEmpty(App.sInstance.getCurrentUser().getAvatar_url()))
                holder.mAskImageView.setImageURI(ImageUrlUtils.clipPic(App.sInstance.getCurrentUser().getAvatar_url(), ImageUrlUtils.S.S));
            else
                holder.mAskImageView.setImageURI(Uri.parse("res:///" + R.drawable.ic_default_avatar));

        } else {
            // Replies show the planner's avatar at the same small size as the user's.
            holder.mAskImageView.setImageURI(ImageUrlUtils.clipPic(mPlanner.getAvatar_url(), ImageUrlUtils.S.S));
        }

        Resources res = holder.itemView.getContext().getResources();
        // Replies are labelled with the planner's name, the user's own messages with the localized
        // "my" string.
        String name = message.isIs_reply() ? mPlanner.getName() : res.getString(R.string.my);
        // The creation time is in seconds; multiplying by the long 1000L gives milliseconds
        // without int overflow, e.g. 1500000000 becomes 1500000000000, then formatted as
        // year-month-day hour:minute in the device locale.
        holder.mAskTitleView.setText(name + " " + mDateFormat.format(new Date(message.getCreated_at() * 1000L)));
        holder.mAskContentView.setText(message.getContent());
    }

    public void append(AskMessage message) {
        mMessages.add(message);
        // A full data-set notice rather than an item-inserted one, so all rows rebind.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    /**
     * Holds the title, text and avatar views; both layouts must use the same view ids.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mAskTitleView;
        private TextView mAskContentView;
        private SimpleDraweeView mAskImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            mAskTitleView = (TextView) itemView.findViewById(R.id.ic_chat_title);
            mAskContentView = (TextView) itemView.findViewById(R.id.ic_chat_content);
            mAskImageView = (SimpleDraweeView) itemView.findViewById(R.id.item_chat_pic);
        }
    }
}
