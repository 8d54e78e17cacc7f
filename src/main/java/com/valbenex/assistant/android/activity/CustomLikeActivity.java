/*
 * Hosts CustomLikeFrag, where the user picks POIs, and its flip into a SchemeFrag for a trip.
 * onCreate decides what to show: a new CustomLikeFrag built from the Intent on a fresh launch, or
 * the fragments the FragmentManager restored by tag. initViews attaches any that are not yet added
 * and sets the toolbar to match. turnCardLayout swaps in the scheme with a card-flip animation and
 * cross-fades the like counter out and the title in. The liked-menu button and two guide overlays
 * that inflate from stubs are also handled here.
 */
package com.valbenex.assistant.android.activity;

import android.animation.ValueAnimator;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.ViewStubCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.trip.LikePOIListActivity;
import com.valbenex.assistant.android.bean.CustomPOI;
import com.valbenex.assistant.android.bean.Trip;
import com.valbenex.assistant.android.bean.TripFilterParams;
import com.valbenex.assistant.android.frag.CustomLikeFrag;
import com.valbenex.assistant.android.frag.SchemeFrag;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.utils.PrefUtils;

public class CustomLikeActivity extends BaseActivity {

    private TextView mLikeCountView;
    private View mLikedMenu;
    private CustomLikeFrag mCustomFrag;
    private SchemeFrag mSchemeFrag;
    private int mLikeCount;
    private View mBackBtn;
    private View mTitleView;
    private FrameLayout mContentLayout;
    private ViewStubCompat mFirstGuideView;
    private ViewStubCompat mFirstCustomView;

    public static void startAction(Context context, CustomPOI customPOI, TripFilterParams tripFilterParams) {

        Intent intent = new Intent(context, CustomLikeActivity.class);
        intent.putExtra("poi", customPOI);
        intent.putExtra("filter", tripFilterParams);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomPOI targetPOI = (CustomPOI) getIntent().getSerializableExtra("poi");
        TripFilterParams params = (TripFilterParams) getIntent().getSerializableExtra("filter");

        if (savedInstanceState != null) {
            // Restored fragments are looked up by the same tags used when they were added.
            mCustomFrag = (CustomLikeFrag) getFragmentManager().findFragmentByTag(CustomLikeFrag.TAG);
            mSchemeFrag = (SchemeFrag) getFragmentManager().findFragmentByTag(SchemeFrag.TAG);

            // With neither fragment restored there is nothing to show, so the screen closes;
            // onCreate still goes on to set the layout.
            if (mCustomFrag == null && mSchemeFrag == null) {
                finish();
            }
        }

        // Only a fresh launch builds the first fragment, from the Intent's POI and filter extras.
        if (savedInstanceState == null && mCustomFrag == null)
            mCustomFrag = CustomLikeFrag.newInstance(targetPOI, params);


        setContentView(R.layout.activity_custom_like);
    }

    @Override
    protected void initViews() {
        mBackBtn = findViewById(android.R.id.home);
        mLikeCountView = (TextView) findViewById(R.id.like_like_count);
        mTitleView = findViewById(R.id.toolbar_title);
        mLikedMenu = findViewById(R.id.like_liked_menu);
        mContentLayout = (FrameLayout) findViewById(R.id.custom_content);
        mFirstGuideView = (ViewStubCompat) findViewById(R.id.first_guide_view);
        mFirstCustomView = (ViewStubCompat) findViewById(R.id.first_guide_custom);

        if (PrefUtils.getInstance().isCustomPOIFirstShow())
            showPOIGuide();

        // The isAdded check keeps a fragment that the FragmentManager already restored from being
        // added a second time.
        if (mCustomFrag != null && !mCustomFrag.isAdded())
            getFragmentManager().beginTransaction().add(R.id.custom_content, mCustomFrag, CustomLikeFrag.TAG).commit();

        // A present scheme fragment means the flip already happened, so the toolbar is set
        // straight to the state animAlpha ends in: counter hidden, title shown.
        if (mSchemeFrag != null) {
            mLikeCountView.setAlpha(0);
            mTitleView.setAlpha(1);

            if (!mSchemeFrag.isAdded())
                getFragmentManager().beginTransaction().add(R.id.custom_content, mSchemeFrag, SchemeFrag.TAG).commit();
        }


    }

    @Override
    protected void initEvents() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        mLikedMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no liked items a toast is shown instead of opening an empty list. Restored
                // after the flip, only the scheme fragment is left: its trip's liked list opens.
                if (mCustomFrag == null)
                    LikePOIListActivity.startAction(CustomLikeActivity.this, mSchemeFrag.getArguments().getString("uuid"));
                else if (mCustomFrag.getLikedPOIs().isEmpty())
                    showToast(R.string.liked_empty);
                else
                    LikePOIListActivity.startAction(CustomLikeActivity.this, mCustomFrag.getLikedPOIs());

            }
        });
    }

    /**
     * Shows the given total as text, e.g. 3 becomes "3".
     */
    public void refershCount(int count) {

        mLikeCountView.setText("" + count);

    }

    public void turnCardLayout(Trip trip) {

        // The four animators are, in order, enter and exit for this change, then enter and exit
        // for popping it.
        FragmentTransaction transaction = getFragmentManager().beginTransaction().setCustomAnimations(
                R.animator.card_flip_right_in, R.animator.card_flip_right_out,
                R.animator.card_flip_left_in, R.animator.card_flip_left_out);

        // mCustomFrag is left set after the replace, so until a restore the liked menu still reads
        // that fragment's liked POIs.
        mSchemeFrag = SchemeFrag.newInstance(trip);

        transaction.replace(R.id.custom_content, mSchemeFrag, SchemeFrag.TAG).commit();

        // Fades the like counter out and the title in, the reverse of nothing: initViews uses the
        // same end state after a restore.
        animAlpha(mLikeCountView, mTitleView);
    }

    private void animAlpha(final View curView, final View targetView) {
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, 1f);
        alphaAnimator.setDuration(300);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // value runs 0 to 1 over 300 ms; at 0.25 the current view is at alpha 0.75 and the
                // target at 0.25.
                float value = (float) animation.getAnimatedValue();
                curView.setAlpha(1 - value);
                targetView.setAlpha(value);
            }
        });
        alphaAnimator.start();
    }

    private void showPOIGuide() {
        // The listener is set before inflate so it receives the inflated overlay; a tap on the
        // overlay hides it.
        mFirstGuideView.setOnInflateListener(new ViewStubCompat.OnInflateListener() {
            @Override
            public void onInflate(ViewStubCompat stub, View inflated) {
                inflated.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.GONE);
                    }
                });
            }
        });

        // A stub can be inflated once, since it replaces itself in the layout; a second call would
        // fail.
        mFirstGuideView.inflate();
    }

    public void showCustomGuide() {
        // Public and uses the same one-time stub inflate, so it must not run twice on one activity
        // instance.
        final View guideLayout = mFirstCustomView.inflate();

        guideLayout.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideLayout.setVisibility(View.GONE);
            }
        });
    }
}
