/*
 * Shows the points of one scheduled day as a list and opens it scrolled to a requested item.
 * Callers pass the detail, a day number and an optional scroll position through the intent.
 * onCreate reads them, and initViews sets the titles and starts the scroll. A LinearLayoutManager
 * subclass gives that smooth scroll a fixed step duration.
 */
package com.valbenex.assistant.android.activity.trip;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.adapter.ScheduleDetailAdapter;
import com.valbenex.assistant.android.bean.ScheduleDetail;
import com.valbenex.assistant.android.framework.BaseActivity;

public class ScheduleDetailActivity extends BaseActivity {
    private ScheduleDetail mDetail;
    private RecyclerView mRecyclerView;
    private int mDay;

    public static void startAction(Context context, ScheduleDetail detail,int day) {
        // Defaults the scroll position to the first item.
        startAction(context,detail,day,0);
    }

    public static void startAction(Context context, ScheduleDetail detail,int day,int scrollPosition) {
        Intent intent = new Intent(context, ScheduleDetailActivity.class);
        intent.putExtra("detail",detail);
        intent.putExtra("day",day);
        intent.putExtra("scrollPosition",scrollPosition);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDetail = (ScheduleDetail) getIntent().getSerializableExtra("detail");
        mDay = getIntent().getIntExtra("day",0);
        setContentView(R.layout.activity_schedule_detail);
    }

    @Override
    protected void initViews() {
        // Day 0, which is also the intent default, leaves the title and subtitle unset.
        if(mDay != 0){
            setTitle(getString(R.string.day)+mDay);
            mToolbar.setSubtitle(mDetail.getName() );
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.detail_recyclerview);
        mRecyclerView.setLayoutManager(new SmoothScroller(this));
        mRecyclerView.setAdapter(new ScheduleDetailAdapter(this,mDetail.getPois()));
        // Animates from the top of the list down to the requested item.
        mRecyclerView.smoothScrollToPosition(getIntent().getIntExtra("scrollPosition",0));
    }
    /**
     * Despite its name this is a layout manager; it exists only to supply a custom smooth
     * scroller.
     */
    private class SmoothScroller extends LinearLayoutManager{

        SmoothScroller(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
            LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(mRecyclerView.getContext()){
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition){
                    // Delegates the direction to the layout manager so the scroller knows which
                    // way the target lies.
                    return SmoothScroller.this.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected int calculateTimeForScrolling(int dx) {
                    // Returning a constant makes each scroll step last 300 ms whatever its pixel
                    // distance, instead of scaling with distance.
                    return 300;
                }
            };
            linearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(linearSmoothScroller);
        }
    }
}
