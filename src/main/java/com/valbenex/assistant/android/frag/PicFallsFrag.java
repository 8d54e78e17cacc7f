/*
 * Shows one planner's review images in a three-column grid that loads more pages of 30 as the user
 * scrolls to the end. The planner comes from the arguments set by newInstance. Each page load
 * appends to mPics, which the adapter reads directly, so appending and calling
 * notifyDataSetChanged is all a load does to the view. The total from the latest response decides
 * when scrolling stops asking for more, and tapping an image opens the gallery on the whole loaded
 * list at that position.
 */
package com.valbenex.assistant.android.frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.GalleryActivity;
import com.valbenex.assistant.android.bean.LoadMore;
import com.valbenex.assistant.android.bean.Planner;
import com.valbenex.assistant.android.bean.ReviewImage;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.valbenex.assistant.android.view.listener.EndlessRecyclerOnScrollListener;

import java.util.ArrayList;

public class PicFallsFrag extends Fragment {

    /**
     * Page size sent with every request; with three columns, a full page fills ten rows.
     */
    public static final int PAGE_COUNT = 30;

    private int mCurPage = 1;
    private Planner mPlanner;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mGridManager;
    /**
     * Total image count from the latest response; it is 0 until the first one arrives, so reaching
     * the end before then shows the no-more toast.
     */
    private int mPicTotal;
    private ArrayList<ReviewImage> mPics = new ArrayList<>();

    public static PicFallsFrag newInstance(Planner planner) {
        PicFallsFrag frag = new PicFallsFrag();

        Bundle bundle = new Bundle();
        bundle.putSerializable("planner", planner);
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be the ones newInstance set; without them getArguments returns null
        // and this line throws.
        mPlanner = (Planner) getArguments().getSerializable("planner");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRecyclerView = new RecyclerView(getActivity());
        mGridManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(mGridManager);
        mRecyclerView.setAdapter(new Adapter());

        initEvents();

        // Loading starts from page 1 each time the view is created, so the images an earlier view
        // loaded are dropped first.
        mCurPage = 1;
        mPics.clear();
        loadMore(mCurPage);

        return mRecyclerView;
    }

    public void initEvents() {
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mGridManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // More loading stops once every image is loaded. For example, 32 loaded out of 32
                // shows the toast.
                if (mPics.size() >= mPicTotal) {
                    App.sInstance.mToaster.showToast(getActivity().getString(R.string.no_more));
                } else {
                    // The page number comes from the scroll listener's own counter, not from
                    // mCurPage.
                    loadMore(currentPage);
                }
            }
        });
    }

    private void loadMore(int loadPage) {
        BaseActivity.API.getMore(mPlanner.getId(), loadPage, PAGE_COUNT)
                .enqueue(new HttpCallBack<LoadMore<ReviewImage>>() {
                    @Override
                    public void onSuccess(LoadMore<ReviewImage> object) {
                        mPicTotal = object.getTotal_count();
                        // Pages are appended in the order the responses arrive, and the grid shows
                        // them in that order.
                        mPics.addAll(object.getItems());

                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_falls_pic, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.mPicView.setImageURI(ImageUrlUtils.clipPic(mPics.get(position).getImage_url(), ImageUrlUtils.S.M));

            holder.mPicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery receives the whole loaded list and the tapped position as its
                    // starting image.
                    GalleryActivity.startAction(getActivity(), mPics, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mPics.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView mPicView;

            ViewHolder(View itemView) {
                super(itemView);
                // The item layout's root is the image view itself, so this cast holds only while
                // item_falls_pic is a single SimpleDraweeView.
                mPicView = (SimpleDraweeView) itemView;
            }
        }
    }
}
