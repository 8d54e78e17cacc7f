/*
 * Keeps a list of items for a RecyclerView and gives subclasses shared list editing and row-click
 * reporting. The list may be null, and getItemCount, add, clear and remove then treat it as empty.
 * add, remove and setData post the matching change notice so the view animates or rebinds.
 * Subclasses create the holders, and the base onBindViewHolder only wires the click listener, so
 * that listener must be set before rows are bound.
 */
package com.valbenex.assistant.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Collection;
import java.util.List;

public abstract class AbstractRecycleViewAdapter<VH extends RecyclerView.ViewHolder, E> extends RecyclerView.Adapter<VH> {
    /**
     * The list passed in is held as-is, so the adapter and its caller edit the same list.
     */
    protected List<E> mData;
    protected OnItemClickListener mListener;

    public AbstractRecycleViewAdapter() {
    }

    public AbstractRecycleViewAdapter(List<E> data) {
        mData = data;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public void addAll(Collection<E> datas){
        mData.addAll(datas);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        if (mListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the row's current position, which add and remove may have shifted
                    // since it was bound.
                    mListener.onItemClick(v, holder.getAdapterPosition());
                }
            });
        }
    }

    public void add(int location, E object) {
        if (mData != null) {
            mData.add(location, object);
            notifyItemInserted(location);
        }

    }

    public void add(E object) {
        if (mData != null) {
            mData.add(object);
            // The new item is last, so its index is size minus one: three items after the append
            // gives index 2.
            notifyItemInserted(mData.size() - 1);
        }

    }


    public void clear() {
        if (mData != null) {
            mData.clear();
        }

    }

    public void setData(List<E> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public List<E> getItemDate() {
        return mData;
    }

    /**
     * Returns the removed item, or null when no list is set.
     */
    public E remove(int location) {
        if (mData != null) {
            E result = mData.remove(location);
            notifyItemRemoved(location);

            return result;
        }

        return null;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Needs a list to be set and a position from 0 to getItemCount() minus one.
     */
    public E getItem(int position) {
        return mData.get(position);
    }
}
