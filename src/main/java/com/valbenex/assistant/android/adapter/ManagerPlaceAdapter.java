/*
 * Backs a ListView of postal addresses (PlaceDetail). Each row shows the name, phone, combined
 * address and postcode, and the default address is coloured blue for every type. For the gift type
 * and types 294 and 295, at most one row is highlighted with a background and a check icon. Its
 * position is held in positionClick, which setDefault or setSelect fills once, the first time a
 * matching row is bound. After that, only setPositionClick moves the highlight. Any other type
 * shows the check icon on every row.
 */
package com.valbenex.assistant.android.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.setting.ManagerPlaceActivity;
import com.valbenex.assistant.android.bean.PlaceDetail;

import java.util.List;

public class ManagerPlaceAdapter extends ArrayAdapter<PlaceDetail> {

    /**
     * The same list handed to the ArrayAdapter superclass, so both read one list.
     */
    private List<PlaceDetail> mPlaces;
    /**
     * -2 matches no list position, so no row is highlighted until setDefault, setSelect or
     * setPositionClick stores one.
     */
    private int positionClick = -2;
    /**
     * Set once setDefault has marked a default address; after that, rebinding that row or a later
     * default one no longer overrides positionClick.
     */
    private boolean isFirst = false;
    /**
     * The same one-shot guard, used by setSelect for the selected id.
     */
    private boolean isFirstSelect = false;
    private int mType;
    /**
     * Holds a place id that setSelect compares with getId().
     */
    private int mSelectedId = 0;

    public ManagerPlaceAdapter(Context context, List<PlaceDetail> places, int type, int selectedId) {
        super(context, 0, places);
        this.mPlaces = places;
        mType = type;
        mSelectedId = selectedId;
    }


    @Override
    public long getItemId(int position) {
        // An empty list yields 0 instead of reading the given position.
        return !mPlaces.isEmpty() ? mPlaces.get(position).getId() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row stores its holder as the view tag, and a reused row reads it back, so the
        // views are looked up only once per row.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_manager_place, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PlaceDetail placeDetail = mPlaces.get(position);

        // Both branches set all eight text colours because a recycled row may have been coloured
        // for a different address.
        if (placeDetail.is_default()) {
            holder.mPlaceName.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_primary));
            holder.mPlaceNumber.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_primary));
            holder.mPlaceDetail.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_primary));
            holder.mPlacePost.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_primary));

            holder.mPlaceText.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_primary));
            holder.mNameText.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_primary));
            holder.mPhoneText.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_primary));
            holder.mPostText.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_primary));
        } else {

            holder.mPlaceName.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            holder.mPlaceNumber.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            holder.mPlaceDetail.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            holder.mPlacePost.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

            holder.mPlaceText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            holder.mNameText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            holder.mPhoneText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            holder.mPostText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }

        // TYPE_GIFT highlights the default address, 294 and 295 highlight the address with the selected id
        if (mType == ManagerPlaceActivity.TYPE_GIFT) {
            // setDefault may set positionClick to this position; the check below then matches and
            // draws the highlight again, so hiding the icon right after does not lose it. E.g. if
            // the first default address is at position 2, positionClick becomes 2, the icon is
            // hidden, then shown again with the green check.
            setDefault(holder, position, placeDetail);
            holder.mImageView.setVisibility(View.GONE);
            if (position == positionClick) {
                holder.mLinear.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.place_click_color));
                holder.mImageView.setVisibility(View.VISIBLE);
                if (placeDetail.is_default()) {
                    holder.mImageView.setImageResource(R.drawable.ic_select_green);
                } else {
                    holder.mImageView.setImageResource(R.drawable.ic_select);
                }
            } else {
                holder.mImageView.setVisibility(View.GONE);
                holder.mLinear.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            }
        } else if (mType == 294 || mType == 295) {
            // Same flow as the gift case, keyed on mSelectedId instead of the default flag; a
            // selected address that is also the default gets the green check, others the plain
            // one.
            setSelect(holder, position, placeDetail);
            holder.mImageView.setVisibility(View.GONE);
            if (position == positionClick) {
                holder.mLinear.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.place_click_color));
                holder.mImageView.setVisibility(View.VISIBLE);
                if (placeDetail.is_default()) {
                    holder.mImageView.setImageResource(R.drawable.ic_select_green);
                } else {
                    holder.mImageView.setImageResource(R.drawable.ic_select);
                }
            } else {
                holder.mImageView.setVisibility(View.GONE);
                holder.mLinear.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            }
        } else {
            // Other types show the check icon on every row and set no highlight.
            holder.mImageView.setVisibility(View.VISIBLE);
        }

        holder.mPlaceName.setText(placeDetail.getName());
        holder.mPlaceNumber.setText(placeDetail.getPhone());
        // The four address parts are joined with no separator, so province A, city B, county C and
        // detail D display as ABCD.
        holder.mPlaceDetail.setText(placeDetail.getProvince() + placeDetail.getCity() +
                placeDetail.getCounty() + placeDetail.getDetail_address());
        holder.mPlacePost.setText(placeDetail.getPostcode());



        return convertView;
    }

    private void setSelect(ViewHolder holder, int position, PlaceDetail placeDetail) {
        // Its body runs at most once per adapter: once isFirstSelect is set, rebinding the
        // matching row leaves positionClick alone, so a row chosen later through setPositionClick
        // keeps its highlight.
        if (placeDetail.getId() == mSelectedId && !isFirstSelect) {
            holder.mImageView.setVisibility(View.VISIBLE);
            if (placeDetail.is_default()) {
                holder.mImageView.setImageResource(R.drawable.ic_select_green);
            } else {
                holder.mImageView.setImageResource(R.drawable.ic_select);
            }
            holder.mLinear.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.place_click_color));
            positionClick = position;
            isFirstSelect = true;
        }


    }

    private void setDefault(ViewHolder holder, int position, PlaceDetail placeDetail) {
        // Likewise runs at most once, for the first default address bound; the icon is always
        // green here because this row is the default.
        if (placeDetail.is_default() && !isFirst) {
            holder.mImageView.setVisibility(View.VISIBLE);
            holder.mImageView.setImageResource(R.drawable.ic_select_green);
            holder.mLinear.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.place_click_color));
            positionClick = position;
            isFirst = true;
        }


    }

    private static class ViewHolder {
        private TextView mPlaceName;
        private TextView mPlaceNumber;
        private TextView mPlaceDetail;
        private TextView mPlacePost;

        private TextView mPlaceText;
        private TextView mNameText;
        private TextView mPhoneText;
        private TextView mPostText;
        private ImageView mImageView;
        private LinearLayout mLinear;

        ViewHolder(View itemView) {
            mPlaceName = (TextView) itemView.findViewById(R.id.place_name);
            mPlaceNumber = (TextView) itemView.findViewById(R.id.place_phone);
            mPlaceDetail = (TextView) itemView.findViewById(R.id.place_detail);
            mPlacePost = (TextView) itemView.findViewById(R.id.place_post);


            mPlaceText = (TextView) itemView.findViewById(R.id.manager_place_text);
            mNameText = (TextView) itemView.findViewById(R.id.manager_name_text);
            mPhoneText = (TextView) itemView.findViewById(R.id.manager_phone_text);
            mPostText = (TextView) itemView.findViewById(R.id.manager_post_text);

            mImageView = (ImageView) itemView.findViewById(R.id.manager_place_right);
            mLinear = (LinearLayout) itemView.findViewById(R.id.place_click);
        }
    }

    /**
     * Takes effect the next time rows are drawn, since getView compares each position against this
     * value.
     */
    public void setPositionClick(int positionClick) {
        this.positionClick = positionClick;
    }

    /**
     * Returns the id given to the constructor; nothing in this class changes it.
     */
    public long getSelectedId() {
        return mSelectedId;
    }
}
