/*
 * Lists points of interest with picture, name and location, and opens a POI's detail page when a
 * row is tapped. It is started either with a ready list of POIs or with a uuid. With a uuid,
 * onCreate fetches the list from the server and sets the adapter once the response arrives. A
 * Space header gives the list top padding, which shifts list positions by one for the click
 * handler.
 */
package com.valbenex.assistant.android.ui;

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
import com.valbenex.assistant.android.activity.trip.POIDetailActivity;
import com.valbenex.assistant.android.bean.CustomPOI;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;

public class LikePOIListActivity extends BaseActivity {

    private ListView mLikeListView;
    private List<CustomPOI> mPOIs;

    /**
     * Only the uuid is sent, so onCreate finds no pois extra and loads them over the network.
     */
    public static void startAction(Activity activity, String uuid) {
        Intent intent = new Intent(activity, LikePOIListActivity.class);
        intent.putExtra("uuid", uuid);
        activity.startActivity(intent);
    }

    /**
     * The list travels as a serializable extra and is used directly, without a request.
     */
    public static void startAction(Activity activity, ArrayList<CustomPOI> pois) {
        Intent intent = new Intent(activity, LikePOIListActivity.class);
        intent.putExtra("pois", pois);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uuid = getIntent().getStringExtra("uuid");
        mPOIs = (List<CustomPOI>) getIntent().getSerializableExtra("pois");
        setContentView(R.layout.activity_like_poilist);
        // The layout is set before either branch, so it is in place when showPOIs sets the
        // adapter. In the fetch branch the list has no adapter, and shows nothing, until onSuccess
        // runs.
        if (mPOIs == null) {
            API.getCustomPoi(uuid).enqueue(new HttpCallBack<List<CustomPOI>>(this) {
                @Override
                public void onSuccess(List<CustomPOI> object) {
                    // The response replaces mPOIs, which the click handler also reads, so clicks
                    // index the same list the adapter shows.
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
        // The header is an empty Space one def_padding high that spans the width, giving the list
        // top spacing without a data row.
        Space headerView = new Space(this);
        int paddingHeight = (int) getResources().getDimension(R.dimen.def_padding);
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, paddingHeight);
        headerView.setLayoutParams(headerParams);
        mLikeListView.addHeaderView(headerView);
    }

    private void showPOIs() {
        // Each call builds a new adapter over the current mPOIs.
        mLikeListView.setAdapter(new Adapter(this, mPOIs));
    }

    @Override
    protected void initEvents() {
        mLikeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the spacing header
                if (position < 1) {
                    return;
                }
                // Subtracting one undoes the header offset: list position 1 is mPOIs index 0.
                POIDetailActivity.startAction(LikePOIListActivity.this, mPOIs.get(position - 1));
            }
        });
    }

    private class Adapter extends ArrayAdapter<CustomPOI> {

        Adapter(Context context, List<CustomPOI> objects) {
            // Resource id 0 is passed because getView inflates item_like_poi itself and never uses
            // the ArrayAdapter default row.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row is inflated and tagged with its holder only when none
            // is offered; otherwise the stored holder is reused, so the three findViewById lookups
            // run once per row view.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_like_poi, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CustomPOI poi = getItem(position);
            // Every field is set on each bind, because a recycled row still shows the previous
            // POI. The picture uses the S clip size.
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
