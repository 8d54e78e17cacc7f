/*
 * Shows liked points of interest grouped under day labels, in a window pinned to the top-right
 * corner and moved down by the dialog_btn_height dimension. The constructor drops the leading run
 * of POIs whose day is 0 and keeps the rest. The adapter shows a day label on the first row and
 * wherever the day rises from the row before. A tap on a row dismisses the dialog and passes that
 * POI to the listener given to setItemClickListener.
 */
package com.valbenex.assistant.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.CustomPOI;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;

public class LikeListDialog extends Dialog {

    private List<CustomPOI> mPOIs;
    private ListView mListView;
    private OnItemClickListener mListener;

    public LikeListDialog(Context context, List<CustomPOI> pois) {
        super(context, R.style.translate_dialog);
        // Example: days [0, 0, 1, 0, 2] stop the loop at i = 2, so mPOIs holds [1, 0, 2]; only
        // leading zeros are dropped. An empty list or one with only zeros ends with i == size.
        int i = 0;
        for (; i < pois.size(); i++) {
            if (pois.get(i).getDay() != 0) {
                break;
            }
        }
        if (i < pois.size()) {
            // subList is a view over pois, not a copy, so it still reads the caller's list.
            mPOIs = pois.subList(i, pois.size());
        } else {
            mPOIs = new ArrayList<>();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.dialog_likelist, null);
        setContentView(view);
        mListView = (ListView) findViewById(R.id.listview);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // With TOP gravity, params.y moves the window down from the top edge by this many pixels.
        params.y = (int) getContext().getResources().getDimension(R.dimen.dialog_btn_height);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        window.setAttributes(params);
        setCanceledOnTouchOutside(true);
        initLikeList();
    }

    private void initLikeList() {
        mListView.setAdapter(new Adapter(getContext()));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The POI is taken before dismiss, so the listener still gets it after the dialog
                // has closed.
                CustomPOI poi = mPOIs.get(position);
                dismiss();
                if (mListener != null) {
                    mListener.onClick(poi);
                }
            }
        });
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(CustomPOI poi);
    }

    /**
     * Two view types keep row 0, whose day margin is removed, from being recycled into other
     * positions.
     */
    private class Adapter extends ArrayAdapter<CustomPOI> {
        private static final int HEADER = 0;
        private static final int DEFAULT = 1;

        Adapter(Context context) {
            super(context, 0, mPOIs);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_like, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
                // The margin is cleared only when a header row is first inflated; because its view
                // type is separate, that view is reused only for position 0.
                if (getItemViewType(position) == HEADER) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.mDayView.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                }
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            CustomPOI poi = getItem(position);
            // Example: days [1, 1, 2] give labels for day 1 on row 0 and day 2 on row 2, and none
            // on row 1. A drop in day, such as 2 then 1, shows no label.
            if (position == 0 || poi.getDay() > mPOIs.get(position - 1).getDay()) {
                vh.mDayView.setText(getContext().getString(R.string.d_model, poi.getDay()));
                vh.mDayView.setVisibility(View.VISIBLE);
            } else {
                // Visibility is set in both branches because a recycled row may still show the
                // label from its last position.
                vh.mDayView.setVisibility(View.GONE);
            }
            vh.mPicView.setImageURI(ImageUrlUtils.clipPic(poi.getImage_url(), ImageUrlUtils.S.S));
            vh.mTitleView.setText(poi.getName());
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? HEADER : DEFAULT;
        }

        private class ViewHolder {
            private TextView mDayView;
            private SimpleDraweeView mPicView;
            private TextView mTitleView;

            ViewHolder(View itemView) {
                mDayView = (TextView) itemView.findViewById(R.id.item_day);
                mTitleView = (TextView) itemView.findViewById(R.id.item_like_title);
                mPicView = (SimpleDraweeView) itemView.findViewById(R.id.item_like_pic);
            }
        }
    }
}
