/*
 * Shows tours as a horizontal tab strip above a paged timeline of places, with the current tour's
 * planner and a gift entry. mTours and mTimeLineAdapters are filled together, one TimelineAdapter
 * per tour at the same index, and mCurPage indexes both. Tours load when the list is empty; each
 * adapter fetches its own timeline pages as the list is scrolled to its end. A
 * RefershSeeWorldPageEvent switches the page and scrolls the tab strip; the gift place chosen
 * after the gift dialog returns through onActivityResult and is sent to the server.
 */
package com.valbenex.assistant.android.frag;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.PlannerDetailActivity;
import com.valbenex.assistant.android.activity.setting.ManagerPlaceActivity;
import com.valbenex.assistant.android.adapter.TimelineAdapter;
import com.valbenex.assistant.android.adapter.TourTabAdapter;
import com.valbenex.assistant.android.bean.TimePlace;
import com.valbenex.assistant.android.bean.Tour;
import com.valbenex.assistant.android.bean.TourTimeLine;
import com.valbenex.assistant.android.bean.Tours;
import com.valbenex.assistant.android.bean.event.RefershSeeWorldPageEvent;
import com.valbenex.assistant.android.dialog.RushGiftDialog;
import com.valbenex.assistant.android.dialog.SingleBtnDialog;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.framework.BaseFrag;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.valbenex.assistant.android.view.listener.EndlessRecyclerOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SeeWorldFrag extends BaseFrag implements View.OnClickListener {

    private TourTabAdapter mTabsAdapter;
    private RecyclerView mTabsRecycler;
    /**
     * Handed to TourTabAdapter, so loadTours refills this same list in place rather than replacing
     * it.
     */
    protected List<Tour> mTours = new ArrayList<>();
    private LinearLayoutManager mTimeLineLayoutManager;
    private RecyclerView mTimeLineRecycler;
    /**
     * One adapter per tour, kept in the fragment so loaded timeline pages survive page switches
     * and view re-creation.
     */
    private List<TimelineAdapter> mTimeLineAdapters = new ArrayList<>();
    /**
     * Index into both mTours and mTimeLineAdapters; it is 0 before any tour is loaded.
     */
    private int mCurPage;
    private SimpleDraweeView mPlannerView;
    private TextView mTitleView;
    private View mGiftView;
    private View mGiftLayout;

    @Override
    public int createViewById() {
        return R.layout.frag_see_world;
    }

    @Override
    protected void initViews() {
        mGiftLayout = find(R.id.gift_layout);
        mTimeLineRecycler = find(R.id.timeline_content);
        mTimeLineLayoutManager = new LinearLayoutManager(getActivity());
        mTimeLineRecycler.setLayoutManager(mTimeLineLayoutManager);
        // A re-created view reattaches the adapter of the page already selected.
        if (!mTimeLineAdapters.isEmpty()) {
            mTimeLineRecycler.setAdapter(mTimeLineAdapters.get(mCurPage));
        }


        mTabsRecycler = find(R.id.places_tabs);
        mPlannerView = find(R.id.planner_pic);
        mTitleView = find(R.id.planner_title);
        mGiftView = find(R.id.planner_gift);
        mTabsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mTabsRecycler.addItemDecoration(new DividerItemDecoration(getActivity()));
        if (mTabsAdapter == null) {
            mTabsAdapter = new TourTabAdapter(getActivity(), mTours);
        }
        mTabsRecycler.setAdapter(mTabsAdapter);
        // With tours already held the view is only redrawn; otherwise the first load is started.
        if (!mTours.isEmpty()) {
            refershView(mCurPage);
        } else {
            loadTours();
        }
    }

    @Override
    protected void initEvents() {
        // A view rebuilt for the same instance finds the registration still there.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mPlannerView.setOnClickListener(this);
        mGiftView.setOnClickListener(this);
        mTimeLineRecycler.addOnScrollListener(new EndlessRecyclerOnScrollListener(mTimeLineLayoutManager, 0) {
            @Override
            public void onLoadMore(int currentPage) {
                // The endless listener fires near the list end; once the adapter holds as many
                // items as the server's total, a toast is shown instead of a request.
                TimelineAdapter adapter = mTimeLineAdapters.get(mCurPage);
                if (adapter.getItemCount() >= adapter.getTotalCount()) {
                    ((BaseActivity)getActivity()).showToast(R.string.no_more);
                    return;
                }
                loadTimeLine(mTimeLineAdapters.get(mCurPage));
            }
        });
    }

    public void onEventMainThread(RefershSeeWorldPageEvent event) {
        mCurPage = event.page;
        refershView(mCurPage);
        scrollToCenter(event);
    }

    public void scrollToCenter(RefershSeeWorldPageEvent event) {
        // The target is relative: endX = event.x - (width / 2 - event.width). E.g. strip width
        // 1000, tab width 100, x 700: centerX 400, endX 300.
        int centerX = mTabsRecycler.getWidth() / 2 - event.width;
        int endX = -(centerX - event.x);
        final ValueAnimator anim = ValueAnimator.ofInt(mTabsRecycler.getScrollX(), endX);
        anim.setDuration(300).setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Holds the previous animated value; scrolling by each difference adds up to the final
            // value, e.g. values 0, 150, 300 scroll 0 + 150 + 150 = 300 pixels.
            int end = 0;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTabsRecycler.scrollBy((int)animation.getAnimatedValue() - end, 0);
                end = (int)animation.getAnimatedValue();
            }
        });
        anim.start();
    }

    public void refershInfo() {
        // The null checks let this run when tours arrive before the views are found; initViews
        // then redraws because mTours is no longer empty.
        if (!mTours.isEmpty() && mPlannerView != null) {
            refershView(mCurPage);
        }
        if (mTimeLineRecycler != null && !mTimeLineAdapters.isEmpty()) {
            mTimeLineRecycler.setAdapter(mTimeLineAdapters.get(mCurPage));
        }
    }

    private void loadTours() {
        API.getTours().enqueue(new HttpCallBack<Tours>() {
            @Override
            public void onSuccess(Tours object) {
                if (mTours == null) {
                    mTours = new ArrayList<>();
                } else {
                    mTours.clear();
                }
                mTours.addAll(object.getItems());
                // Adapters are rebuilt after the list so each index lines up with its tour before
                // refershInfo reads mCurPage.
                initTimeLineAdapter(mTours);
                refershInfo();
            }
        });
    }

    private void initTimeLineAdapter(List<Tour> tours) {
        mTimeLineAdapters.clear();
        for (Tour tour : tours) {
            mTimeLineAdapters.add(new TimelineAdapter(tour));
        }
    }

    private void refershView(int position) {
        // The tab strip is redrawn for the new page before the timeline adapter is swapped.
        mTabsRecycler.getAdapter().notifyDataSetChanged();
        TimelineAdapter adapter = mTimeLineAdapters.get(position);
        mTimeLineRecycler.setAdapter(adapter);
        // An adapter with no items has never loaded, so its first page is requested on the first
        // visit to that tour.
        if (adapter.getItemCount() == 0) {
            loadTimeLine(adapter);
        }
        mGiftLayout.setVisibility(View.VISIBLE);
        mPlannerView.setImageURI(ImageUrlUtils.clipPic(mTours.get(position).getPlanner().getAvatar_url(), ImageUrlUtils.S.S));
        mTitleView.setText(mTours.get(position).getTitle());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.planner_pic:
                // Before tours load, mCurPage 0 is not below size 0, so taps do nothing.
                if (mCurPage < mTours.size()) {
                    PlannerDetailActivity.startAction(getActivity(), mTours.get(mCurPage).getPlanner());
                }
                break;
            case R.id.planner_gift:
                if (mCurPage < mTours.size()) {
                    App.eventLoginedLog("click_gift_icon");
                    RushGiftDialog dialog = new RushGiftDialog(getActivity(), mTours.get(mCurPage));
                    dialog.show();
                }
                break;
        }
    }

    private void loadTimeLine(final TimelineAdapter adapter) {
        // The adapter is captured, so the result lands in the tour that asked even if another tab
        // is shown by then; each request sends that adapter's current page and PAGE_SIZE_COUNT.
        API.getTimeLines(adapter.getTour().getId(), adapter.getCurPage(), PAGE_SIZE_COUNT).enqueue(new HttpCallBack<TourTimeLine>() {
            @Override
            public void onSuccess(TourTimeLine object) {
                // The server's page number is adopted first and bumped after appending, so a
                // response for page 1 makes the next request ask for page 2.
                adapter.setCurPage(object.getPage());
                adapter.setTotalCount(object.getTotal_count());
                List<TourTimeLine.ItemsEntity> objectItems = object.getItems();
                for (int i = 0; i < objectItems.size(); i++) {
                    List<TimePlace> items = objectItems.get(i).getItems();
                    // Each group contributes its places in order; a group without a list is
                    // skipped.
                    if (items != null) {
                        adapter.append(items);
                    }
                }
                adapter.setCurPage(adapter.getCurPage() + 1);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Number of timeline entries asked for in every page request.
     */
    private static final int PAGE_SIZE_COUNT = 10;

    /**
     * Reserves a gap to the right of each tab and draws a horizontal line in it.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {
        float mDividerWidth;
        float mDividerHeight;
        float mOffsetY;
        public DividerItemDecoration(Context context) {
            Resources res = context.getResources();
            mDividerWidth = res.getDimension(R.dimen.planner_tab_divider_width);
            mDividerHeight = res.getDimension(R.dimen.planner_tab_divider_height);
            mOffsetY = res.getDimension(R.dimen.planner_tab_divider_offset);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(mDividerHeight);
            paint.setColor(Color.BLACK);
            int childCount = parent.getChildCount();
            // Stops one short so no line follows the last visible tab; each line starts at the
            // child's right margin edge, spans mDividerWidth, sits mOffsetY below the canvas's
            // vertical centre and uses mDividerHeight as stroke thickness.
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int left = child.getRight() + params.rightMargin;
                float right = left + mDividerWidth;
                c.drawLine(left, mOffsetY + c.getHeight() / 2, right, mOffsetY + c.getHeight() / 2, paint);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item, the last included, gets mDividerWidth of right offset for the line to
            // sit in.
            outRect.set(0, 0, (int)mDividerWidth ,0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the gift place's request code with data is handled. A missing gift_id gives -1.
        // resultCode is sent as the consignee id.
        if (requestCode == ManagerPlaceActivity.REQUEST_GIFT_PLACE && data != null) {
            int giftId = data.getIntExtra("gift_id", -1);
            updateGiftPlace(giftId, resultCode);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the guarded register in initEvents.
        EventBus.getDefault().unregister(this);
    }

    private void updateGiftPlace(int giftId, int consigneeId) {
        API.putGiftById(giftId, consigneeId).enqueue(new HttpCallBack<Void>() {
            @Override
            public void onSuccess(Void object) {
                // The address is stored; the confirmation is skipped once the user has left.
                if (getActivity() == null) {
                    return;
                }
                SingleBtnDialog singleBtnDialog = new SingleBtnDialog(getActivity(), getString(R.string.rush_success));
                singleBtnDialog.show();
            }
        });
    }
}
