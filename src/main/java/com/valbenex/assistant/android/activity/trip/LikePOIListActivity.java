/*
 * Shows a list of liked points of interest and opens the detail screen for a tapped row. The list
 * is either handed in directly as a serializable list or fetched from the server by a uuid. Each
 * startAction variant puts exactly one of the two extras, and onCreate checks the list extra
 * first, calling the network only when it is absent. The list view gets a padding-sized header
 * that shifts every adapter position by one, so the click handler subtracts one before indexing
 * mPOIs. mPOIs is the list behind both the adapter and the click lookup.
 */
package com.valbenex.assistant.android.activity.trip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.Space;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.CustomPOI;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;

public class LikePOIListActivity extends BaseActivity {

    private ListView mLikeListView;
    /**
     * Backing list for the adapter and the click lookup; it is null until either the intent extra
     * or the network response supplies it.
     */
    private List<CustomPOI> mPOIs;

    public static void startAction(Activity activity, String uuid) {
        Intent intent = new Intent(activity, LikePOIListActivity.class);
        intent.putExtra("uuid", uuid);
        activity.startActivity(intent);
    }

    public static void startAction(Activity activity, ArrayList<CustomPOI> pois) {
        Intent intent = new Intent(activity, LikePOIListActivity.class);
        intent.putExtra("pois", pois);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uuid = getIntent().getStringExtra("uuid");
        // Unchecked cast: the list-based startAction writes an ArrayList, which is Serializable;
        // with the uuid entry point this extra is absent and the result is null.
        mPOIs = (List<CustomPOI>) getIntent().getSerializableExtra("pois");
        setContentView(R.layout.activity_like_poilist);
        if (mPOIs == null) {
            // Asynchronous: on this path showPOIs runs only from onSuccess, so the list has no
            // adapter until the response arrives.
            API.getCustomPoi(uuid).enqueue(new HttpCallBack<List<CustomPOI>>(LikePOIListActivity.this) {
                @Override
                public void onSuccess(List<CustomPOI> object) {
                    mPOIs = object;
                    showPOIs();
                }
            });
        } else {
            showPOIs();
        }
    }

    @Override
    protected void initViews() {
        mLikeListView = (ListView) findViewById(R.id.like_poi_list);
        // Add space at the top.
        Space headerView = new Space(this);
        // getDimension returns pixels as a float, and the cast truncates it, e.g. 16.5 becomes a
        // 16px header.
        int paddingHeight = (int) getResources().getDimension(R.dimen.def_padding);
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, paddingHeight);
        headerView.setLayoutParams(headerParams);
        mLikeListView.addHeaderView(headerView);
    }

    /**
     * Needs mLikeListView already found by initViews; each call replaces the adapter with a new
     * one over the current mPOIs.
     */
    private void showPOIs() {
        mLikeListView.setAdapter(new Adapter(this, mPOIs));
    }

    @Override
    protected void initEvents() {
        mLikeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 1) {
                    return; // The header view was clicked
                }
                POIDetailActivity.startAction(LikePOIListActivity.this, mPOIs.get(position - 1)); // Because add header view so need to minus 1
            }
        });
    }

    private class Adapter extends ArrayAdapter<CustomPOI> {

        Adapter(Context context, List<CustomPOI> objects) {
            // Resource id 0 is never used for inflation, because getView inflates item_like_poi
            // itself.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycles rows: a new row is inflated and its ViewHolder stored as the tag, while a
            // reused row gets its holder back from the tag, so findViewById runs only once per row
            // view.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_like_poi, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CustomPOI poi = getItem(position);

            // The image URL goes through clipPic with the S size option before the drawee view
            // loads it.
            holder.mPicView.setImageURI(ImageUrlUtils.clipPic(poi.getImage_url(), ImageUrlUtils.S.S));
            holder.mTitleView.setText(poi.getName());
            holder.mLocationView.setText(poi.getLocation());
            return convertView;
        }

        private class ViewHolder {
            SimpleDraweeView mPicView;
            TextView mTitleView;
            TextView mLocationView;

            ViewHolder(View itemView) {
                mPicView = (SimpleDraweeView) itemView.findViewById(R.id.item_poi_pic);
                mTitleView = (TextView) itemView.findViewById(R.id.item_poi_title);
                mLocationView = (TextView) itemView.findViewById(R.id.item_poi_location);
            }
        }
    }
}
