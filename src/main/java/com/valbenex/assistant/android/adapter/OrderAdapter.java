/*
 * Shows a list of orders as RecyclerView rows. Each row has the creation time, the order number,
 * the title, the amount split into integer and decimal parts, a product icon and label, and
 * controls that depend on the order's state. The order list is copied once in the constructor, and
 * nothing here changes it afterwards. The pay button posts a PayEvent carrying the row's order on
 * the default EventBus, so payment is handled by whichever subscriber receives that event.
 */
package com.valbenex.assistant.android.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.Order;
import com.valbenex.assistant.android.bean.event.PayEvent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    /**
     * Filled once by addAll in the constructor, so later changes to the caller's list do not reach
     * this adapter.
     */
    private ArrayList<Order> mOrders = new ArrayList<>();
    /**
     * One formatter is shared by all binds; it prints minute precision with a fixed Chinese
     * locale.
     */
    private SimpleDateFormat mOutFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    /**
     * Looks up each row view once at creation, so binding only sets values and does not search the
     * layout again.
     */
    @SuppressWarnings("ResourceType")
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mDateView, mIdView, mPayTypeView, mContentTitleView, mContentTypeView;
        private TextView mPayPriceIntView, mPayPriceDecimalView;
        private ImageView mTypeView;

        private View mDoingLayout, mPayLayout, mReceiptView;
        private View mPayBtn;

        ViewHolder(final View itemView) {
            super(itemView);
            mDateView = (TextView) itemView.findViewById(R.id.item_order_date);
            mIdView = (TextView) itemView.findViewById(R.id.item_order_id);
            mPayTypeView = (TextView) itemView.findViewById(R.id.item_order_pay_type);
            mContentTitleView = (TextView) itemView.findViewById(R.id.item_order_title);
            mContentTypeView = (TextView) itemView.findViewById(R.id.item_order_type);
            mPayPriceIntView = (TextView) itemView.findViewById(R.id.item_order_price_int);
            mPayPriceDecimalView = (TextView) itemView.findViewById(R.id.item_order_price_decimal);
            mTypeView = (ImageView) itemView.findViewById(R.id.item_order_type_pic);

            mDoingLayout = itemView.findViewById(R.id.item_order_doing_layout);
            mPayLayout = itemView.findViewById(R.id.item_order_pay_layout);
            mReceiptView = itemView.findViewById(R.id.item_order_receipt);
            mPayBtn = itemView.findViewById(R.id.item_order_pay);
        }
    }

    public OrderAdapter(List<Order> orders) {
        mOrders.addAll(orders);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so layout params on the XML root are not applied.
        return new ViewHolder(View.inflate(parent.getContext(), R.layout.item_order,
                null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Order order = mOrders.get(position);
        // created_at is treated as seconds since the epoch; multiplying by 1000L gives the
        // milliseconds Date expects and keeps the product in long.
        holder.mDateView.setText(mOutFormat.format(new Date(order.getCreated_at() * 1000L)));
        holder.mIdView.setText(holder.itemView.getContext().getString(R.string.id_model,
                order.getOrder_no()));
        holder.mContentTitleView.setText(order.getTitle());

        // The amount is a string split at its first dot; for "12.50" index is 2, so the integer
        // part is "12" and the decimal part is ".50".
        int index = order.getAmount().indexOf(".");
        // amount without a decimal point: show it all as the integer part
        if (index < 0) {
            index = order.getAmount().length();
        }
        holder.mPayPriceIntView.setText(order.getAmount().substring(0, index));
        // The decimal view is filled only when digits follow the dot: "12." gives index 2 and
        // length 3, so 3 < 3 fails and the view is cleared. Clearing it matters because the holder
        // may still show the previous row's decimals.
        if (index + 1 < order.getAmount().length()) {
            holder.mPayPriceDecimalView.setText("." + order.getAmount().substring(index + 1,
                    order.getAmount().length()));
        } else {
            holder.mPayPriceDecimalView.setText("");
        }

        // Each product sets both the icon and the matching deposit label; any product value other
        // than these three leaves both views as they were.
        switch (order.getProduct()) {
            case plan:
                holder.mTypeView.setImageResource(R.drawable.ic_plan);
                holder.mContentTypeView.setText(holder.itemView.getContext().getString(R.string.order_plan_deposit));
                break;
            case chance:
                holder.mTypeView.setImageResource(R.drawable.ic_chance);
                holder.mContentTypeView.setText(holder.itemView.getContext().getString(R.string.order_chance_deposit));
                break;
            case album_book:
                holder.mTypeView.setImageResource(R.drawable.ic_order_album);
                holder.mContentTypeView.setText(holder.itemView.getContext().getString(R.string.order_album_deposit));
                break;
        }

        // The state decides which controls show. Paid shows only the receipt, unpaid shows the
        // in-progress and pay layouts but hides the receipt, and canceled shows none of them.
        switch (order.getState()) {
            case paid:
                holder.mPayTypeView.setText(holder.itemView.getContext().
                        getString(R.string.order_pay_success));
                holder.mPayTypeView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                        R.color.text_desc_color));
                holder.mDoingLayout.setVisibility(View.GONE);
                holder.mPayLayout.setVisibility(View.GONE);
                holder.mReceiptView.setVisibility(View.VISIBLE);
                break;
            case unpaid:
                holder.mPayTypeView.setText(holder.itemView.getContext().
                        getString(R.string.order_pay_waiting));
                holder.mPayTypeView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                        R.color.app_cyan_color));
                holder.mDoingLayout.setVisibility(View.VISIBLE);
                holder.mPayLayout.setVisibility(View.VISIBLE);
                holder.mReceiptView.setVisibility(View.GONE);
                break;
            case canceled:
                holder.mPayTypeView.setText(holder.itemView.getContext().
                        getString(R.string.order_pay_cancel));
                holder.mPayTypeView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                        R.color.text_desc_color));
                holder.mDoingLayout.setVisibility(View.GONE);
                holder.mPayLayout.setVisibility(View.GONE);
                holder.mReceiptView.setVisibility(View.GONE);
                break;
        }
        // A new listener is set on every bind, capturing this bind's order, so a recycled holder
        // always posts the order it currently shows.
        holder.mPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new PayEvent(order));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOrders.size();
    }
}
