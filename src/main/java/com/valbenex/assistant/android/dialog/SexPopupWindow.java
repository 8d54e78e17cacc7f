/*
 * Bottom popup with a single two-row wheel for choosing a gender. When confirm is pressed, it
 * reports the chosen localized string to a listener. The wheel position is read only at confirm
 * time, so no change listener is kept. Index 0 maps to male and index 1 to female wherever the
 * index becomes text.
 */
package com.valbenex.assistant.android.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valbenex.assistant.android.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelAdapter;

public class SexPopupWindow {

    public interface OnSelectChangeListener {
        void onChange(String name);
    }

    private Context mContext;
    private PopupWindow mPopupWindow;

    private View mConfirm;
    private WheelView mSexWheel;
    private OnSelectChangeListener mListener;

    public SexPopupWindow(Context context) {
        this.mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_sex_picker, null);
        mSexWheel = (WheelView) view.findViewById(R.id.sex_wheel);
        mConfirm = view.findViewById(R.id.confirm_button);
        // Fixed two-row adapter. Rows reuse convertView when one is passed in and borrow the
        // address item layout, whose name TextView shows the label.
        mSexWheel.setViewAdapter(new AbstractWheelAdapter() {
            @Override
            public int getItemsCount() {
                return 2;
            }

            @Override
            public View getItem(int index, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address, null);
                }
                TextView text = (TextView) convertView.findViewById(R.id.name);
                text.setText(mContext.getResources().getString(index == 0 ? R.string.gender_male : R.string.gender_female));
                return convertView;
            }
        });
        // Starts on male each time the popup is built.
        mSexWheel.setCurrentItem(0);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes before reporting, the same order as the place picker uses.
                mPopupWindow.dismiss();
                triggerSelectChangeListener();
            }
        });
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setAnimationStyle(R.style.custom_dialog_anim);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (mPopupWindow != null) {
            mPopupWindow.showAtLocation(parent, gravity, x, y);
        }
    }

    /**
     * Delegates to the popup window created in the constructor.
     */
    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    /**
     * Passes the string resource text, not the index, so listeners receive the localized label.
     */
    private void triggerSelectChangeListener() {
        if (mListener != null) {
            mListener.onChange(mContext.getResources().getString(
                    mSexWheel.getCurrentItem() == 0 ? R.string.gender_male : R.string.gender_female));
        }
    }

    public void setSelectChangeListener(OnSelectChangeListener listener) {
        mListener = listener;
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
