/*
 * Runs a card stack where the user likes or skips one POI at a time to build a custom trip. Each
 * like or skip records the POI, clears mCurPoi and asks the server for the next one, sending the
 * filter params plus every liked and ignored id. refersh then shows the new card, and a POI with
 * id 0 opens the last layout. Once enough POIs are liked the create button fades in, and
 * createTrip posts the same params with create set. The card, liked list and ignored ids survive
 * re-creation through saved state, and the host activity is cast to CustomLikeActivity throughout.
 */
package com.valbenex.assistant.android.frag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.CustomLikeActivity;
import com.valbenex.assistant.android.adapter.CustomDragAdapter;
import com.valbenex.assistant.android.bean.CustomPOI;
import com.valbenex.assistant.android.bean.Trip;
import com.valbenex.assistant.android.bean.TripFilterParams;
import com.valbenex.assistant.android.dialog.SingleBtnDialog;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.utils.ArrayUtils;
import com.valbenex.assistant.android.utils.PrefUtils;
import com.valbenex.assistant.android.view.ViewDragLayout;
import com.valbenex.assistant.android.view.anim.PulseAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class CustomLikeFrag extends Fragment implements ViewDragLayout.DragListener {
    public static final String TAG = CustomLikeFrag.class.getSimpleName();
    private ViewDragLayout mCardDragLayout;
    private ImageView mLikeBtn;
    private View mCustomBtn;
    private View mLastLayout;
    /**
     * The card on screen. It is null from a like or skip until the next POI arrives, so the like
     * button and onIgnoreView do nothing meanwhile.
     */
    private CustomPOI mCurPoi;
    /**
     * Newest first, since each like inserts at index 0; its size drives the counter and the create
     * threshold.
     */
    private ArrayList<CustomPOI> mLikedPOIs = new ArrayList<>();
    /**
     * POI ids the user swiped away; a set, so a repeated id is kept once.
     */
    private HashSet<Integer> mIgnoredSet = new HashSet<>();
    private View mBackBtn;
    private TripFilterParams mFilterParams;
    private View mRootView;

    public static CustomLikeFrag newInstance(CustomPOI poi, TripFilterParams params) {
        CustomLikeFrag frag = new CustomLikeFrag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("poi", poi);
        bundle.putSerializable("params", params);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filter params always come from the arguments. The card and history come from saved state
        // when present; otherwise the first card comes from the arguments.
        mFilterParams = (TripFilterParams) getArguments().getSerializable("params");
        if (savedInstanceState != null) {
            mCurPoi = (CustomPOI) savedInstanceState.getSerializable("poi");
            mLikedPOIs = (ArrayList<CustomPOI>) savedInstanceState.getSerializable("pois");
            mIgnoredSet = (HashSet<Integer>) savedInstanceState.getSerializable("ignoredSet");
        } else {
            mCurPoi = (CustomPOI) getArguments().getSerializable("poi");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("poi", mCurPoi);
        outState.putSerializable("pois", mLikedPOIs);
        outState.putSerializable("ignoredSet", mIgnoredSet);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.frag_custom_like, container, false);
        initViews();
        initEvents();
        return mRootView;
    }

    protected void initViews() {
        mCardDragLayout = (ViewDragLayout) mRootView.findViewById(R.id.like_card_stack);
        mLikeBtn = (ImageView) mRootView.findViewById(R.id.like_like_btn);
        mCustomBtn = mRootView.findViewById(R.id.like_custom);
        mLastLayout = mRootView.findViewById(R.id.custom_last_layout);
        mBackBtn = mLastLayout.findViewById(R.id.btn_back);
        // mCurPoi is null when state was saved between a swipe and the next POI arriving; that POI
        // is then asked for again. A POI with id 0 shows the last layout instead of more cards.
        if (mCurPoi != null) {
            // The adapter is built with the current POI, so a restored card shows again without a
            // request.
            mCardDragLayout.setDragAdapter(new CustomDragAdapter(getActivity(), mCurPoi));
            if (mCurPoi.getId() == 0) {
                showLastLayout();
            }
        } else {
            loadNext();
        }
        ((CustomLikeActivity) getActivity()).refershCount(mLikedPOIs.size());
        if (isCanCreate()) {
            mCustomBtn.setVisibility(View.VISIBLE);
        }
    }

    protected void initEvents() {
        mCardDragLayout.setDragListener(this);
        mLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps with no card or while a card animation runs, so one card is never
                // liked twice.
                if (mCurPoi == null || mCardDragLayout.isAnim()) {
                    return;
                }
                App.eventLoginedLog("click_like");
                // The fly-out target is the like button's container top plus the card's top
                // margin.
                float y = ((View) mLikeBtn.getParent()).getTop();
                y += getResources().getDimension(R.dimen.custom_card_margin_top);
                mCardDragLayout.like(y, new Runnable() {
                    @Override
                    public void run() {
                        // A screen re-created during the flight has left this fragment behind.
                        if (getActivity() == null) {
                            return;
                        }
                        showLikeAnim();
                        // isCanCreate is false once the button is visible, so the guide and the
                        // fade-in happen only when the threshold is first reached.
                        if (isCanCreate()) {
                            if (PrefUtils.getInstance().isCustomFirstShow()) {
                                ((CustomLikeActivity) getActivity()).showCustomGuide();
                            }
                            showCustomBtn();
                        }
                    }
                });
                // The like is recorded and the next POI requested at once, without waiting for the
                // animation to finish.
                like(mCurPoi);
                mCurPoi = null;

            }

        });
        mCustomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createTrip();
            }
        });
    }

    private void createTrip() {
        HashMap<String, Object> params = createParams();
        params.put("create", true);
        BaseActivity.API.postTrip(params).enqueue(new HttpCallBack<Trip>(getActivity()) {
            @Override
            public void onSuccess(Trip object) {
                App.sInstance.addTrip(object);
                // Each created trip takes one off the app's count of available trips.
                App.sInstance.setTripAvailableCount(App.sInstance.getTripAvailableCount() - 1);
                ((CustomLikeActivity) getActivity()).turnCardLayout(object);
                App.eventLoginedLog("trigger_got_plan");
            }
        });
    }

    private boolean isCanCreate() {
        // True only while the button is hidden and the liked count is at least
        // Configs.CUSTOM_CAN_CREATE_COUNT; skipped POIs never count.
        return mCustomBtn.getVisibility() == View.GONE && mLikedPOIs.size() >= Configs.CUSTOM_CAN_CREATE_COUNT;
    }

    public ArrayList<CustomPOI> getLikedPOIs() {
        // Returns the live list, so callers see later likes.
        return mLikedPOIs;
    }

    @Override
    public void onIgnoreView() {
        // The drag layout reports a skipped card here; with no current card there is nothing to
        // record.
        if (mCurPoi != null) {
            ignored(mCurPoi.getId());
            mCurPoi = null;
        }
    }

    private void like(CustomPOI poi) {
        mLikedPOIs.add(0, poi);
        loadNext();
    }

    private void ignored(int poiId) {
        mIgnoredSet.add(poiId);
        loadNext();
    }

    private void loadNext() {
        BaseActivity.API.filterPoi(createParams()).enqueue(new HttpCallBack<CustomPOI>() {
            @Override
            public void onSuccess(CustomPOI object) {
                refersh(object);
            }

            @Override
            public void onFailure(Throwable t, String message) {
                super.onFailure(t, message);
                SingleBtnDialog dialog;
                // On a failed request, a still-hidden create button means too few likes, so the
                // dialog can only go back. Otherwise the dialog offers to create the trip from the
                // likes so far.
                if (mCustomBtn.getVisibility() == View.GONE) {
                    dialog = new SingleBtnDialog(getActivity(), getString(R.string.custom_can_not_create_info), getString(R.string.confirm));
                    dialog.setOnBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((CustomLikeActivity) getActivity()).back();
                        }
                    });
                } else {
                    dialog = new SingleBtnDialog(getActivity(), getString(R.string.custom_can_create_info), getString(R.string.confirm));
                    dialog.setOnBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            createTrip();
                        }
                    });
                }
                dialog.show();
            }
        });
    }


    private void showCustomBtn() {
        // Fades the button in over 300 ms. It turns visible on the first frame, and each update
        // sets its alpha from 0 to 1.
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCustomBtn.setAlpha((float) animation.getAnimatedValue());
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mCustomBtn.setVisibility(View.VISIBLE);
            }
        });
        anim.start();
    }

    private HashMap createParams() {
        HashMap<String, String> params = mFilterParams.toRequestParams();
        // Each request carries the full liked and ignored history on top of the filter params.
        params.put("liked_poi_ids", ArrayUtils.toArray(mLikedPOIs));
        params.put("ignored_poi_ids", ArrayUtils.toArray(mIgnoredSet));
        return params;
    }

    /**
     * Refreshes the counter with the new liked count, then pulses the like button for 500 ms.
     */
    private void showLikeAnim() {
        ((CustomLikeActivity) getActivity()).refershCount(mLikedPOIs.size());
        PulseAnimator anim = new PulseAnimator().setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator());
        anim.prepare(mLikeBtn);
        anim.animate();
    }

    private void refersh(CustomPOI poi) {
        // The new POI becomes the current card and is redrawn in place; a view restored with no
        // card gets its adapter here. A POI with id 0 shows the last layout, as on first load.
        mCurPoi = poi;
        if (mCardDragLayout.getAdapter() == null) {
            mCardDragLayout.setDragAdapter(new CustomDragAdapter(getActivity(), poi));
        } else {
            mCardDragLayout.getAdapter().updateView(poi);
            mCardDragLayout.refershView();
        }
        if (poi.getId() == 0) {
            showLastLayout();
        }
    }

    private void showLastLayout() {
        mLastLayout.setVisibility(View.VISIBLE);
        // The back button on the last layout closes the whole activity.
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

}
