/*
 * Shows the places of one schedule detail in a vertical list and, on opening, scrolls smoothly to
 * a requested item. The detail, the day number and the scroll position arrive as intent extras,
 * and a day of 0 leaves the title untouched. A custom layout manager replaces the default smooth
 * scroll with one whose every step takes a fixed time.
 */
package com.valbenex.assistant.android.ui;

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

    /**
     * Opens the list at the first item.
     */
    public static void startAction(Context context, ScheduleDetail detail, int day) {
        startAction(context, detail, day, 0);
    }


    public static void startAction(Context context, ScheduleDetail detail, int day, int scrollPosition) {
        Intent intent = new Intent(context, ScheduleDetailActivity.class);

        intent.putExtra("detail", detail);
        intent.putExtra("day", day);
        intent.putExtra("scrollPosition", scrollPosition);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDetail = (ScheduleDetail) getIntent().getSerializableExtra("detail");
        mDay = getIntent().getIntExtra("day", 0);



        setContentView(R.layout.activity_schedule_detail);

    }

    @Override
    protected void initViews() {
        // A day of 0, which is also the default when the extra is absent, skips the title and
        // subtitle; day 3 gives the day string followed by 3.
        if (mDay != 0) {
            setTitle(getString(R.string.day) + mDay);
            mToolbar.setSubtitle(mDetail.getName());
        }
        mRecyclerView = (RecyclerView)findViewById(R.id.detail_recyclerview);
        mRecyclerView.setLayoutManager(new SmoothScroller(this));
        mRecyclerView.setAdapter(new ScheduleDetailAdapter(this, mDetail.getPois()));
        // Scrolls to position 0 when the extra is missing.
        mRecyclerView.smoothScrollToPosition(getIntent().getIntExtra("scrollPosition", 0));
    }

    private class SmoothScroller extends LinearLayoutManager {

        public SmoothScroller(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // The direction toward the target comes from this layout manager's own
            // computeScrollVectorForPosition.
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mRecyclerView.getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return SmoothScroller.this.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected int calculateTimeForScrolling(int dx) {
                    // Every scroll segment is timed at 300 ms whatever its pixel distance dx, so a
                    // long jump moves faster instead of taking longer than a short one.
                    return 300;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }
}
