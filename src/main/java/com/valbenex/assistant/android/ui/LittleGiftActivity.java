/*
 * Shows the current user's gifts in a vertical list, or a default layout when there are none.
 * initViews sets up the RecyclerView and initEvents requests the gifts. The success callback
 * copies them into a new list before setUpRecycler picks which of the two views to show.
 */
package com.valbenex.assistant.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.adapter.LittleGiftAdapter;
import com.valbenex.assistant.android.bean.Gift;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;

import java.util.ArrayList;
import java.util.List;

public class LittleGiftActivity extends BaseActivity {

    private RecyclerView mRecyclerLayout;
    private RelativeLayout mRelativeLayout;
    private ArrayList<Gift> gifts;

    public static void startAction(Activity activity) {
        Intent intent = new Intent(activity, LittleGiftActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_little_gift);
    }

    @Override
    protected void initViews() {
        mRecyclerLayout = (RecyclerView) findViewById(R.id.little_gift_recycler);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.little_gift_def);
        mRecyclerLayout.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initEvents() {
        // Gifts are fetched for the id returned by getCurrentUser.
        API.getGifts(App.sInstance.getCurrentUser().getId()).enqueue(new HttpCallBack<List<Gift>>() {
            @Override
            public void onSuccess(List<Gift> object) {
                // The response is copied into a new list, which the adapter then holds.
                gifts = new ArrayList<>();
                gifts.addAll(object);
                setUpRecycler();
            }
        });
    }
    private void setUpRecycler() {
        // Exactly one of the two views is made visible. A non-empty list shows the recycler with a
        // new adapter; a null or empty list shows the default layout. Until a response succeeds,
        // neither view is changed from its layout state.
        if (gifts != null && gifts.size() > 0) {
            mRelativeLayout.setVisibility(View.GONE);
            mRecyclerLayout.setVisibility(View.VISIBLE);
            mRecyclerLayout.setAdapter(new LittleGiftAdapter(gifts));
        } else {
            mRelativeLayout.setVisibility(View.VISIBLE);
            mRecyclerLayout.setVisibility(View.GONE);
        }
    }
}
