/*
 * Shows a full-screen dialog fragment that pages through a list of ad strings, one SingleImageFrag
 * per entry, with a circle indicator bound to the pager. The list is stored in the fragment
 * arguments under the key "ads", so it is available again when the system re-creates the fragment;
 * onCreateView reads it back before it builds the views. The window comes from AdStyleDialog,
 * which makes it transparent, full-screen and animated. Either a drag-to-dismiss on the root
 * layout or a tap on the back view closes the dialog.
 */
package com.valbenex.assistant.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.frag.SingleImageFrag;
import com.valbenex.assistant.android.view.AdDragLayout;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AdDialog extends DialogFragment {
    public static final String TAG = AdDialog.class.getSimpleName();
    private List<String> mAds;
    private AdDragLayout mDragLayout;
    private ViewPager mViewPager;
    private CirclePageIndicator mIndicator;
    private View mBackBtn;

    /**
     * Used by the system when it re-creates the dialog; the list then comes back from the
     * arguments.
     */
    public AdDialog() {
    }

    /**
     * The list is copied into the arguments, and each page index maps to one entry of it.
     */
    public AdDialog(List<String> ads) {
        Bundle bundle = new Bundle();
        // putStringArrayList needs an ArrayList, so the caller's List is copied into a new one;
        // later changes to the caller's list do not reach the arguments.
        bundle.putStringArrayList("ads", new ArrayList<>(ads));
        setArguments(bundle);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returning the styled subclass means the transparent, full-screen window set up in
        // AdStyleDialog.onCreate hosts the view built in onCreateView.
        return new AdStyleDialog(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = View.inflate(getContext(), R.layout.include_ad_layout, null);
        // The list must be read before initViews, because initViews calls showAd, whose adapter
        // reads mAds.
        mAds = getArguments().getStringArrayList("ads");
        initViews(contentView);
        initEvents();
        return contentView;
    }
    private void initViews(View contentView){
        // The inflated root is cast directly, so the root element of include_ad_layout has to be
        // an AdDragLayout.
        mDragLayout = (AdDragLayout)contentView;
        mViewPager = (ViewPager)contentView.findViewById(R.id.viewpager);
        mIndicator = (CirclePageIndicator)contentView.findViewById(R.id.indicator);
        mBackBtn = contentView.findViewById(R.id.btn_back);
        showAd();
    }

    private void initEvents(){
        mDragLayout.setOnDragDismissListener(new AdDragLayout.OnDragDismissListener() {
            @Override
            public void onDragDismiss() {
                dismiss();
            }
        });
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    /**
     * Each call installs a new adapter built from the current mAds, then re-binds the indicator so
     * its dots follow the new page count.
     */
    public void showAd(){
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return SingleImageFrag.newInstance(mAds.get(position));
            }

            @Override
            public int getCount() {
                // A null list gives zero pages, so getItem is never asked for a position and
                // mAds.get is not reached.
                return mAds == null ? 0 : mAds.size();
            }
        });
        mIndicator.setViewPager(mViewPager);
    }

    static class AdStyleDialog extends Dialog {
        public AdStyleDialog(Context context) {
            super(context, R.style.customize_dialog);
            // Window features must be requested before content is added, so the title bar is
            // removed here in the constructor.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A transparent background lets only the ad layout draw, and MATCH_PARENT in both
            // directions makes the window cover the screen.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setWindowAnimations(R.style.ad_anim_style);
        }
    }
}
