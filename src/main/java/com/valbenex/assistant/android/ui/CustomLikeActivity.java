/*
 * Hosts a place-liking screen that can flip over to a trip scheme. On a fresh start a
 * CustomLikeFrag is built from the "poi" and "filter" extras. After recreation both fragments are
 * looked up by tag instead, and the screen finishes if neither survived. initViews attaches
 * whichever fragment is not yet added and shows the first-time guide. turnCardLayout swaps in a
 * MySchemeFrag with a card flip while the header fades from the like count to the title, and
 * refershCount, turnCardLayout and showCustomGuide are public so other code can drive the header
 * and guides.
 */
package com.valbenex.assistant.android.ui;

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
import com.valbenex.assistant.android.bean.CustomPOI;
import com.valbenex.assistant.android.bean.Trip;
import com.valbenex.assistant.android.bean.TripFilterParams;
import com.valbenex.assistant.android.frag.CustomLikeFrag;
import com.valbenex.assistant.android.frag.MySchemeFrag;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.utils.PrefUtils;

public class CustomLikeActivity extends BaseActivity {
    private CustomLikeFrag mCustomFrag;
    private MySchemeFrag mSchemeFrag;
    private FrameLayout mContentLayout;

    private View mBackBtn;
    private TextView mLikeCountView;
    private View mTitleView;
    private View mLikedMenu;
    private ViewStubCompat mFirstGuideView;
    private ViewStubCompat mFirstCustomView;
    private int mLikeCount;

    public static void startAction(Context context, CustomPOI reference, TripFilterParams filterParams) {
        Intent intent = new Intent(context, CustomLikeActivity.class);
        intent.putExtra("poi", reference);
        intent.putExtra("filter", filterParams);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomPOI reference = (CustomPOI) getIntent().getSerializableExtra("poi");
        TripFilterParams filterParams = (TripFilterParams) getIntent().getSerializableExtra("filter");
        // After recreation the fragment manager restores the fragments itself, so the fields are
        // pointed at them by tag rather than built again, which would add duplicates.
        if (savedInstanceState != null) {
            mCustomFrag = (CustomLikeFrag) getFragmentManager().findFragmentByTag(CustomLikeFrag.TAG);
            mSchemeFrag = (MySchemeFrag) getFragmentManager().findFragmentByTag(MySchemeFrag.TAG);
            if (mCustomFrag == null && mSchemeFrag == null) {
                // finish() does not return from onCreate, so the layout below is still set.
                finish();
            }
        }

        if (savedInstanceState == null && mCustomFrag == null) {
            mCustomFrag = CustomLikeFrag.newInstance(reference, filterParams);
        }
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
        if (PrefUtils.getInstance().isCustomPOIFirstShow()) {
            showPOIGuide();
        }

        // The isAdded check skips a fragment that the fragment manager has already re-attached
        // after recreation.
        if (mCustomFrag != null && !mCustomFrag.isAdded()) {
            getFragmentManager().beginTransaction().add(R.id.custom_content, mCustomFrag, CustomLikeFrag.TAG).commit();
        }
        if (mSchemeFrag != null) {
            // A surviving scheme fragment means the flip already happened, so the header is set
            // straight to the end state of animAlpha: count hidden, title shown.
            mLikeCountView.setAlpha(0);
            mTitleView.setAlpha(1);
            if (!mSchemeFrag.isAdded()) {
                getFragmentManager().beginTransaction().add(R.id.custom_content, mSchemeFrag, MySchemeFrag.TAG).commit();
            }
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
                // The liked list comes from the like fragment. An empty list gives a toast instead
                // of opening the list screen. Restored after the flip, only the scheme fragment is
                // left, so its trip's liked list opens.
                if (mCustomFrag == null) {
                    LikePOIListActivity.startAction(CustomLikeActivity.this, mSchemeFrag.getArguments().getString("uuid"));
                } else if (mCustomFrag.getLikedPOIs().isEmpty()) {
                    showToast(R.string.liked_empty);
                } else {
                    LikePOIListActivity.startAction(CustomLikeActivity.this, mCustomFrag.getLikedPOIs());
                }
            }
        });
    }

    public void refershCount(int count) {
        // Concatenation turns the int into text, so 3 becomes "3".
        mLikeCountView.setText("" + count);
    }

    public void turnCardLayout(Trip myTrip) {
        // Replaces whatever fills custom_content with a new MySchemeFrag. The last two animators
        // apply only when a transaction is popped from the back stack, and this one is not added
        // to it. mCustomFrag keeps its value, so the liked menu goes on using the like fragment
        // until the screen is recreated.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.card_flip_right_in,
                R.animator.card_flip_right_out, R.animator.card_flip_left_in,
                R.animator.card_flip_left_out);
        mSchemeFrag = MySchemeFrag.newInstance(myTrip);
        transaction.replace(R.id.custom_content, mSchemeFrag, MySchemeFrag.TAG).commit();
        animAlpha(mLikeCountView, mTitleView);
    }

    private void animAlpha(final View curView, final View targetView) {
        // Cross-fades over 300 ms: at an animated value of 0.25 the current view has alpha 0.75
        // and the target has 0.25, ending fully swapped.
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1).setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                curView.setAlpha(1 - value);
                targetView.setAlpha(value);
            }
        });
        anim.start();
    }

    private void showPOIGuide() {
        // The listener is set before inflate() so it runs for this inflation; tapping the guide
        // hides it.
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
        // A view stub can be inflated only once, so this must run at most once per layout.
        mFirstGuideView.inflate();
    }

    public void showCustomGuide() {
        // The same one-time rule holds: this stub must not be inflated twice. The guide hides when
        // its confirm button is tapped.
        final View guideLayout = mFirstCustomView.inflate();
        guideLayout.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideLayout.setVisibility(View.GONE);
            }
        });
    }
}
