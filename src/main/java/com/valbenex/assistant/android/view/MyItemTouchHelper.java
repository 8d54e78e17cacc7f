/*
 * Lets a user long-press an image inside a row's nested horizontal image list
 * (R.id.story_image_list) of an outer vertical RecyclerView and drag it onto another row's list or
 * position. A GestureDetectorCompat, fed from both touch callbacks, detects the long press; this
 * records the source row, list and image position and makes onInterceptTouchEvent claim the
 * gesture. Each later move reports the drag delta to the DragListener, auto-scrolls the outer list
 * near its top or bottom and the hovered inner list near its left or right edge, and tracks the
 * hovered list and image as the target. On up or cancel the listener gets onInsert when a target
 * is set, else onCancel, then onUp. attachToRecyclerView must be called before touches arrive,
 * since it creates the detector.
 */
package com.valbenex.assistant.android.view;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.net.Log;

public class MyItemTouchHelper implements RecyclerView.OnItemTouchListener,
        RecyclerView.OnChildAttachStateChangeListener{
    /**
     * Item positions are adapter positions of rows in the outer list; image positions are adapter
     * positions inside a row's inner image list.
     */
    public interface DragListener {
        public void onUp();

        public void onSelectView(View itemView, MotionEvent e, RecyclerView rv, int imagePosition);

        public void onDrag(RecyclerView rv, float dx, float dy);

        public void onCancel(RecyclerView sourceItemRv, int sourceImagePosition);

        public void onInsert(RecyclerView sourceItemRv, int sourceItemPosition, int sourceImagePosition,
                             RecyclerView targetItemRv, int targetItemPosition, int targetImagePosition);

        public void onTargetChange(RecyclerView sourceItemRv, int sourceImagePosition,
                                   RecyclerView targetItemRv, int targetImagePosition);
    }

    /**
     * Last raw screen coordinates of the pointer, used for drag deltas and for hit tests against
     * inner lists located with getLocationOnScreen.
     */
    private PointF mPrevPoint = new PointF();
    /**
     * Pointer coordinates local to the outer RecyclerView, used with findChildViewUnder and for
     * the vertical edge bands.
     */
    private PointF mCurPoint = new PointF();
    Rect mTmpRect;
    /**
     * Source positions are set once in onLongPress; the target positions follow the pointer during
     * the drag.
     */
    private int mSourceItemPosition;
    private int mTargetItemPosition;
    private int mTargetImagePosition;
    private int mSourceImagePosition;
    /**
     * A non-null target means a drop spot exists; up or cancel turns it into onInsert and resets
     * it to null.
     */
    private RecyclerView mTargetRecycleView;
    private RecyclerView mSourceRecycleView;
    private View mSelectItemView;
    private long mDragScrollStartTimeInMs;
    private static final long DRAG_SCROLL_ACCELERATION_LIMIT_TIME_MS = 2000;
    /**
     * Passed through ACCELERATE_INTERPOLATOR, whose default factor squares its input, so each
     * scroll frame moves 5 * 5 = 25 px.
     */
    private static final float SCROLL_STEP = 5;
    private static final Interpolator DRAG_VIEW_SCROLL_CAP_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };
    private static final Interpolator DRAG_SCROLL_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            return t * t * t * t * t;
        }
    };
    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    /**
     * Width in px of the band along each edge in which the pointer triggers auto-scroll.
     */
    private static final float SCROLL_LIMIT = 60;

    private DragListener mDragListener;
    private int mCachedMaxScrollSpeed = -1;
    private RecyclerView mRecyclerView;
    private GestureDetectorCompat mGestureDetector;
    /**
     * Non-null only while a drag is active: set in onLongPress, cleared on up or cancel.
     */
    private RecyclerView.ViewHolder mSelectedHolder;
    /**
     * Only rows of this adapter view type can start a drag.
     */
    private int mItemType;

    public MyItemTouchHelper(DragListener l){
        mDragListener = l;
    }

    public void attachToRecyclerView(RecyclerView recyclerView,int itemType){
        mItemType = itemType;
        this.mRecyclerView = recyclerView;
        mRecyclerView.addOnItemTouchListener(this);
        mRecyclerView.addOnChildAttachStateChangeListener(this);
        mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new ItemTouchHelperGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        Log.v("onInterceptTouchEvent"+(mSelectedHolder!=null));

        mGestureDetector.onTouchEvent(e);
        final int action = MotionEventCompat.getActionMasked(e);
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mSelectedHolder = null;
            mDragListener.onUp();
            if (mTargetRecycleView != null) {
                mDragListener.onInsert(mSourceRecycleView, mSourceItemPosition, mSourceImagePosition,
                        mTargetRecycleView, mTargetItemPosition, mTargetImagePosition);
                mTargetRecycleView.setBackgroundColor(Color.TRANSPARENT);
                mTargetRecycleView = null;
            }
        }
        return mSelectedHolder != null;
    }

    /**
     * Lets an outside caller feed events to the detector; the null check covers calls made before
     * attachToRecyclerView.
     */
    public void onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null)
            mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        switch (MotionEventCompat.getActionMasked(e)) {
            case MotionEvent.ACTION_DOWN:
                // Stops ancestors from taking the gesture while it is being tracked; released
                // again on up or cancel.
                rv.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A pointer that ended outside every inner list left the target null, so the drag
                // ends in onCancel instead.
                if (mTargetRecycleView != null) {
                    mDragListener.onInsert(mSourceRecycleView, mSourceItemPosition, mSourceImagePosition,
                            mTargetRecycleView, mTargetItemPosition, mTargetImagePosition);
                    mTargetRecycleView.setBackgroundColor(Color.TRANSPARENT);
                }else{
                    mDragListener.onCancel(mSourceRecycleView, mSourceImagePosition);
                }
                rv.requestDisallowInterceptTouchEvent(false);
                mSelectedHolder = null;
                mDragListener.onUp();
                mTargetRecycleView = null;
                break;
            case MotionEvent.ACTION_MOVE:
                rv.requestDisallowInterceptTouchEvent(true);
                Log.v("ACTION_MOVE" + e.getRawX()+":"+e.getRawY());

                // Drops any pending vertical scroll frame, then runs the runnable once; it reposts
                // itself only while scrolling continues, so at most one chain is pending.
                mRecyclerView.removeCallbacks(mScrollVerticallyRunnable);
                if (mSelectedHolder != null) {
                    // Delta in raw screen pixels since the previous event, e.g. from (100, 200) to
                    // (110, 195) gives onDrag(10, -5).
                    mDragListener.onDrag(mRecyclerView, e.getRawX() - mPrevPoint.x, e.getRawY() - mPrevPoint.y);
                    mPrevPoint.set(e.getRawX(), e.getRawY());
                    mCurPoint.set(e.getX(), e.getY());
                    mScrollVerticallyRunnable.run();
                }
                if (mTargetRecycleView != null) {
                    // The child runnable is posted on the target list, so it is removed from
                    // there.
                    mTargetRecycleView.removeCallbacks(mScrollChildRunnable);
                }
                // Runs even without a drag; scrollItemRecycleViewIfNecessary then returns false at
                // once.
                mScrollChildRunnable.run();
                setupItem();
                break;
            default:
                Log.v("default" + MotionEventCompat.getActionMasked(e));
                break;
        }

    }
    private void setupItem(){
        if (mSelectedHolder!=null){
            float x = mCurPoint.x;
            float y = mCurPoint.y;
            View itemView = mRecyclerView.findChildViewUnder(x, y);
            if (itemView!=null) {
                RecyclerView rv = (RecyclerView) itemView.findViewById(R.id.story_image_list);
                if(rv !=null){
                    Log.v("in range of RecycleView "+inRangeOfView(rv, mPrevPoint));
                    if (inRangeOfView(rv,mPrevPoint)) {
                        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                        int[] location = new int[2];
                        rv.getLocationOnScreen(location);
                        int ex = (int) (mPrevPoint.x-location[0]);
                        int ey = (int) (mPrevPoint.y-location[1]);

                        View childUnder = rv.findChildViewUnder(ex, ey);
                        int currentItemPosition = rv.getChildAdapterPosition(childUnder);
                        Log.v("选中第"+(currentItemPosition+1)+"个item");
                    }
                }
            }
        }
    }

    /**
     * Finds the row under mCurPoint and its inner list, checks that the raw pointer lies inside
     * that list, converts it to list-local coordinates and picks the image under it as the target,
     * calling onTargetChange when list or image changes. It then scrolls the list horizontally if
     * the pointer sits in the left or right edge band. Returns true only when it scrolled, which
     * makes mScrollChildRunnable repost itself. The target row position comes from
     * setupCurrentChildRecycleView, which the vertical runnable runs earlier in the same move.
     */
    public boolean scrollItemRecycleViewIfNecessary() {
        if (mSelectedHolder == null) {
            return false;
        }
        float x = mCurPoint.x;
        float y = mCurPoint.y;
        View itemView = mRecyclerView.findChildViewUnder(x, y);
        if (itemView!=null) {
            RecyclerView rv = (RecyclerView) itemView.findViewById(R.id.story_image_list);
            if (rv != null) {
                Log.v("in range of RecycleView "+inRangeOfView(rv, mPrevPoint));
                if (inRangeOfView(rv,mPrevPoint)) {
                    LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                    int[] location = new int[2];
                    rv.getLocationOnScreen(location);
                    // Raw to list-local, e.g. pointer at raw x 530 over a list whose left edge is
                    // at 500 gives ex 30, inside the 0..60 left band.
                    int ex = (int) (mPrevPoint.x-location[0]);
                    int ey = (int) (mPrevPoint.y-location[1]);
                    View childUnder = rv.findChildViewUnder(ex, ey);
                    int currentItemPosition = rv.getChildAdapterPosition(childUnder);

                    if (mTargetRecycleView != rv || mTargetImagePosition != currentItemPosition) {
                        mTargetRecycleView = rv;
                        mTargetImagePosition = currentItemPosition;
                        // The pointer is over the inner list but not over a child, e.g. past the
                        // last image. The target becomes the end of the list, so 3 images give
                        // position 3 however many of them are attached.
                        if (mTargetImagePosition == RecyclerView.NO_POSITION) {
                            mTargetImagePosition = lm.getItemCount();
                        }
                        mDragListener.onTargetChange(mSourceRecycleView, mSourceImagePosition, mTargetRecycleView, mTargetImagePosition);
                    }
                    if (ex >= 0 && ex <= SCROLL_LIMIT) {
                        int currentPosition = lm.findFirstVisibleItemPosition();
                        // Scrolling left stops once the first item is at position 0 and its left
                        // edge is not clipped.
                        if (currentPosition == 0) {
                            View cView = lm.findViewByPosition(currentPosition);
                            if (cView.getLeft() >= 0) {
                                return false;
                            }
                        }

                        // Negative 25 px, moving the content toward its start.
                        int dx = (int) -ACCELERATE_INTERPOLATOR.getInterpolation(SCROLL_STEP);
                        rv.scrollBy(dx, 0);
                        return true;
                    } else if (ex <= rv.getWidth() && ex + SCROLL_LIMIT >= rv.getWidth()) {
                        int currentPosition = lm.findLastVisibleItemPosition();
                        if (currentPosition + 1 == lm.getItemCount()) {
                            View cView = lm.findViewByPosition(currentPosition);
                            // An empty list has no last view and nothing to scroll.
                            if (cView == null || cView.getRight() <= rv.getWidth()) {
                                return false;
                            }
                        }
                        int dx = (int) ACCELERATE_INTERPOLATOR.getInterpolation(SCROLL_STEP);
                        rv.scrollBy(dx, 0);
                        return true;
                    }
                    return false;
                }else {
                    // Pointer is over a row but outside its inner list, so that list loses the
                    // highlight.
                    rv.setBackgroundColor(Color.TRANSPARENT);

                }
            }
        }
        // Reached when no row, no inner list or no hit was found; with the target cleared, a
        // release here ends in onCancel.
        mTargetRecycleView = null;
        return false;
    }
    /**
     * Highlights the inner list under the pointer and, on switching to a new list, records its row
     * as mTargetItemPosition and calls onTargetChange with the image position still left from the
     * previous target. Elsewhere it only clears the current target's highlight and leaves
     * mTargetRecycleView set.
     */
    private void setupCurrentChildRecycleView(){
        float x = mCurPoint.x;
        float y = mCurPoint.y;
        View itemView = mRecyclerView.findChildViewUnder(x, y);
        if (itemView != null) {
            RecyclerView inner = (RecyclerView) itemView.findViewById(R.id.story_image_list);
            if (inner !=null) {
                if (inRangeOfView(inner, mPrevPoint)) {
                    if (mTargetRecycleView != inner) {
                        mTargetRecycleView = inner;
                        mTargetItemPosition = mRecyclerView.getChildAdapterPosition(itemView);
                        mDragListener.onTargetChange(mSourceRecycleView, mSourceImagePosition,
                                mTargetRecycleView, mTargetImagePosition);
                    }
                    inner.setBackgroundResource(R.drawable.bg_recycleview_selected);
                }else{
                    if (mTargetRecycleView!=null) mTargetRecycleView.setBackgroundColor(Color.TRANSPARENT);
                }
            }else{
                if (mTargetRecycleView!=null) mTargetRecycleView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Scrolls the outer list 25 px per call while mCurPoint.y lies in an edge band, e.g. with
     * measured height 1000, y 950 is within 60 of the bottom and scrolls down. Returns true only
     * when it scrolled, which keeps mScrollVerticallyRunnable reposting.
     */
    public boolean scrollVerticallyIfNecessary() {
        if (mSelectedHolder == null) {
            return false;
        }
        setupCurrentChildRecycleView();
        Log.v("scrollVerticallyIfNecessary");
        LinearLayoutManager lm = (LinearLayoutManager)mRecyclerView.getLayoutManager();

        if (mCurPoint.y + SCROLL_LIMIT >= mRecyclerView.getMeasuredHeight() && mCurPoint.y <= mRecyclerView.getMeasuredHeight()) {
            int lastItemPosition = lm.findLastVisibleItemPosition();
            if (lm.getItemCount() == lastItemPosition + 1) {
                // 判断最后一个item是否已经被移动到重合
                View viewIn = lm.findViewByPosition(lastItemPosition);
                if (viewIn.getBottom() <= mRecyclerView.getHeight()) {
                    return false;
                }
            }
            int dy = (int) ACCELERATE_INTERPOLATOR.getInterpolation(SCROLL_STEP);
            mRecyclerView.scrollBy(0, dy);
            return true;
        } else if (mCurPoint.y >= 0 && mCurPoint.y < SCROLL_LIMIT) {
            int firstItemPosition = lm.findFirstVisibleItemPosition();
            View viewIn = lm.findViewByPosition(firstItemPosition);
            if (viewIn.getTop() <= 0) {
                int dy = (int) -ACCELERATE_INTERPOLATOR.getInterpolation(SCROLL_STEP);
                mRecyclerView.scrollBy(0, dy);
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps scrolling while the pointer rests in an edge band by reposting on the next animation
     * frame as long as a scroll happened; the removeCallbacks before posting keeps a single
     * pending frame.
     */
    private Runnable mScrollVerticallyRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("mScrollVerticallyRunnable> run Thread is:" + Thread.currentThread().getName());
            if (scrollVerticallyIfNecessary()) {
                Log.v("mScrollVerticallyRunnable> scroll");
                mRecyclerView.removeCallbacks(mScrollVerticallyRunnable);
                ViewCompat.postOnAnimation(mRecyclerView, this);
            }
        }
    };
    /**
     * Same frame loop for the inner list, posted on the current target list.
     */
    private Runnable mScrollChildRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("mScrollChildRunnable> run Thread is:"+Thread.currentThread().getName());
            if (scrollItemRecycleViewIfNecessary()){
                Log.v("mScrollChildRunnable> scroll");
                mTargetRecycleView.removeCallbacks(mScrollChildRunnable);
                ViewCompat.postOnAnimation(mTargetRecycleView, this);
            }
        }
    };


    @Override
    public void onChildViewAttachedToWindow(View view) {

    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {

    }

    /**
     * Left and top edges count as inside, right and bottom do not, e.g. a view at screen x 100
     * with width 200 covers raw x 100..299.
     */
    private boolean inRangeOfView(View view, MotionEvent ev){
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        Log.v(String.format("x:%d,y:%d,xr:%d,yr:%d,ex:%f,ey:%f", x,y,x + view.getWidth(), y + view.getHeight(),ev.getRawX(),ev.getRawY()));

        if(ev.getRawX() < x
                || ev.getRawX() >= x + view.getWidth()
                || ev.getRawY() < y
                || ev.getRawY() >= y + view.getHeight()){
            return false;
        }
        return true;
    }

    /**
     * Same rectangle test for a point already in raw screen coordinates, such as mPrevPoint.
     */
    private boolean inRangeOfView(View view, PointF ev){
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        if(ev.x < x
                || ev.x >= x + view.getWidth()
                || ev.y < y
                || ev.y >= y + view.getHeight()){
            return false;
        }
        return true;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
        // 必须重载 但是不需要
    }

    private class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.v("onLongPress");
            View child = mRecyclerView.findChildViewUnder(MotionEventCompat.getX(e, 0), MotionEventCompat.getY(e, 0));
            if (child != null) {
                RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(child);

                if (mItemType==vh.getItemViewType()){
                    RecyclerView imageRv = ((RecyclerView)vh.itemView.findViewById(R.id.story_image_list));
                    if (imageRv!=null && inRangeOfView(imageRv, e)) {
                        int[] location = new int[2];
                        imageRv.getLocationOnScreen(location);
                        int ex = (int) (e.getRawX()-location[0]);
                        int ey = (int) (e.getRawY()-location[1]);
                        View imgItem = imageRv.findChildViewUnder(ex,ey);
                        if (imgItem !=null) {
                            mSourceItemPosition = mTargetItemPosition = mRecyclerView.getChildAdapterPosition(child);
                            mSourceRecycleView = mTargetRecycleView =imageRv;
                            mSourceImagePosition = mTargetImagePosition = imageRv.getChildAdapterPosition(imgItem);
                            mSelectedHolder = vh;
                            mSelectItemView =imgItem;
                            mDragListener.onSelectView(mSelectItemView,e,mSourceRecycleView,mSourceImagePosition);
                            mPrevPoint.set(e.getRawX(), e.getRawY());
                            mCurPoint.set(e.getX(), e.getY());
                        }
                    }
                }
            }
        }
    }

}
