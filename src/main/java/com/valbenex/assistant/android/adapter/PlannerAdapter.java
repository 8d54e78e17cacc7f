/*
 * Lists Planner items in an ArrayAdapter, each row showing a name, an avatar, a destination line
 * and a radio button. Rows are reused through a ViewHolder kept in each row's tag. At most one row
 * is checked: mSelectPosition holds its index or -1, setCheckedPosition toggles it and refreshes,
 * and getView checks the radio button only on the matching row. Tapping the avatar opens
 * PlannerDetailActivity for that row's planner.
 */
package com.valbenex.assistant.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.Planner;
import com.valbenex.assistant.android.activity.PlannerDetailActivity;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

public class PlannerAdapter extends ArrayAdapter<Planner> {

    /**
     * -1 means no row is checked.
     */
    private int mSelectPosition = -1;

    public PlannerAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_planner, parent, false);
            // A holder is created only when a new row is inflated; recycled rows reuse the one
            // stored in their tag.
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final Planner planner = getItem(position);
        holder.mName.setText(planner.getName());
        holder.mPhoto.setImageURI(ImageUrlUtils.clipPic(planner.getAvatar_url(), ImageUrlUtils.S.S));
        // A new listener is set on every bind, so a recycled row opens the planner it shows now,
        // not an earlier one.
        holder.mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlannerDetailActivity.startAction(getContext(), planner);
            }
        });
        holder.mTarget.setText(getContext().getString(R.string.planner_item_destination, planner.getDestination()));

        // Both branches are needed because a recycled row may still be checked from another
        // position.
        if (mSelectPosition == position) {
            holder.mRadioButton.setChecked(true);
        } else {
            holder.mRadioButton.setChecked(false);
        }

        return convertView;
    }

    public void setCheckedPosition(int position) {
        // Choosing the checked row again clears it. For example, calling with 2 twice goes from 2
        // to -1.
        if (mSelectPosition == position) {
            mSelectPosition = -1;
        } else {
            mSelectPosition = position;
        }

        // Redraws every row so the previously checked one loses its check.
        notifyDataSetChanged();
    }

    public int getCheckedPosition() {
        return mSelectPosition;
    }

    public static class ViewHolder {
        public SimpleDraweeView mPhoto;
        public TextView mName;
        public TextView mTarget;
        public RadioButton mRadioButton;

        ViewHolder(View rootView) {
            mPhoto = (SimpleDraweeView) rootView.findViewById(R.id.iv_photo);
            mName = (TextView) rootView.findViewById(R.id.tv_name);
            mTarget = (TextView) rootView.findViewById(R.id.tv_target);
            mRadioButton = (RadioButton) rootView.findViewById(R.id.radio);
        }
    }

}
