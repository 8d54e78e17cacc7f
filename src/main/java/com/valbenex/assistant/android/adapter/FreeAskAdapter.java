/*
 * Shows a list of Ticket objects as RecyclerView rows. Each row has the trip icon, the title, an
 * unread-message badge and one inflated chip per country of the trip. Tapping a row hides its
 * badge on screen and opens AskDetailActivity for that ticket. The Context for that call is taken
 * from the parent in onCreateViewHolder, which always runs before any row is bound, so a click
 * listener never sees it unset.
 */
package com.valbenex.assistant.android.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.AskDetailActivity;
import com.valbenex.assistant.android.bean.SimpleCountry;
import com.valbenex.assistant.android.bean.Ticket;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;

public class FreeAskAdapter extends RecyclerView.Adapter<FreeAskAdapter.ViewHolder> {

    /**
     * The constructor's list itself, not a copy; the adapter reads the caller's list directly.
     */
    private List<Ticket> mAsks;
    private Context mContext;

    public FreeAskAdapter(ArrayList<Ticket> tickets){

        mAsks = tickets;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Saved for the click handler in onBindViewHolder, which needs a Context to start the
        // detail activity.
        mContext = parent.getContext();
        return new ViewHolder(View.inflate(parent.getContext(), R.layout.item_free_ask, null));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final Ticket ticket = mAsks.get(position);
        Uri uri = ImageUrlUtils.clipPic(ticket.getTrip().getIcon_url(), ImageUrlUtils.S.S);
        holder.mImageIcon.setImageURI(uri);
        holder.mTitleView.setText(ticket.getTrip().getTitle());
        if(ticket.getUnread_message_count() > 0){
            holder.mUnReadView.setVisibility(View.VISIBLE);
            int count = ticket.getUnread_message_count();
            // Counts above 99 are capped, so 150 shows "99+" and 7 shows "7"; the else branch
            // hides the badge so a recycled row does not keep an old count.
            holder.mUnReadView.setText(count > 99 ? "99+" : "" + count);
        } else {
            holder.mUnReadView.setVisibility(View.GONE);
        }
        // A recycled holder still carries the previous ticket's country chips, so they are cleared
        // before this ticket's countries are added.
        holder.mLinearView.removeAllViews();
        for (SimpleCountry country : ticket.getTrip().getCountries()) {

            ViewGroup viewGroup = (ViewGroup) View.inflate(holder.itemView.getContext(), R.layout.item_country, null);
            TextView textView = (TextView) viewGroup.getChildAt(0);
            textView.setText(country.getName());
            holder.mLinearView.addView(viewGroup);
        }

        // The listener is set again on each bind so it refers to the ticket at this position, not
        // one bound earlier to the same holder.
        holder.mItemClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.mUnReadView.setVisibility(View.GONE);
                AskDetailActivity.startAction(mContext, ticket);
            }
        });


    }

    @Override
    public int getItemCount() {
        return mAsks.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView mImageIcon;
        private TextView mTitleView;
        private LinearLayout mLinearView;
        private RelativeLayout mItemClick;
        private TextView mUnReadView;

        ViewHolder(View itemView) {
            super(itemView);

            mImageIcon = (SimpleDraweeView) itemView.findViewById(R.id.free_ask_icon);
            mTitleView = (TextView) itemView.findViewById(R.id.free_ask_title);
            mLinearView = (LinearLayout) itemView.findViewById(R.id.free_ask_linear);
            mItemClick = (RelativeLayout) itemView.findViewById(R.id.free_ask_click);
            mUnReadView = (TextView) itemView.findViewById(R.id.unread_ask_count);
        }
    }
}
