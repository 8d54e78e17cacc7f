/*
 * Lists the free-consultation tickets passed in through the Intent, one row per ticket via
 * FreeAskAdapter, with a fixed gap above every row.
 */
package com.valbenex.assistant.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.adapter.FreeAskAdapter;
import com.valbenex.assistant.android.bean.Ticket;
import com.valbenex.assistant.android.framework.BaseActivity;

import java.util.ArrayList;

public class FreeAskActivity extends BaseActivity {

    RecyclerView mRecyclerView;
    private ArrayList<Ticket> mFreeAsks = new ArrayList<>();

    public static void startAction(Activity activity, ArrayList<Ticket> freeAsks) {
        Intent intent = new Intent(activity, FreeAskActivity.class);
        intent.putExtra("asks", freeAsks);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the empty default list with the Intent's list; the unchecked cast relies on the
        // caller passing an ArrayList of Ticket, as startAction does.
        mFreeAsks = (ArrayList<Ticket>) getIntent().getSerializableExtra("asks");
        setContentView(R.layout.activity_free_ask);
    }

    @Override
    protected void initViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.free_ask_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new Decoration(this));
        mRecyclerView.setAdapter(new FreeAskAdapter(mFreeAsks));
    }

    /**
     * Adds def_padding pixels above each item, the first item included, and nothing on the other
     * sides; the cast truncates the float dimension, e.g. 16.5 becomes 16.
     */
    private class Decoration extends RecyclerView.ItemDecoration {

        int mDividerWidth;

        private Decoration(Context context) {
            mDividerWidth = (int) context.getResources().getDimension(R.dimen.def_padding);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, mDividerWidth, 0, 0);
        }
    }
}
