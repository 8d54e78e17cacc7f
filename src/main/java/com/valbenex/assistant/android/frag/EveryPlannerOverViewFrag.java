/*
 * Shows one planner's card, built from a Planner passed in the fragment arguments: cover, avatar,
 * name, subtitle and an HTML biography. onCreate reads the planner, initViews binds it to the
 * views, and initEvents wires the clicks. Tapping either the card or the biography opens
 * PlannerDetailActivity for this planner.
 */
package com.valbenex.assistant.android.frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.PlannerDetailActivity;
import com.valbenex.assistant.android.bean.Planner;
import com.valbenex.assistant.android.framework.BaseFrag;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

public class EveryPlannerOverViewFrag extends BaseFrag implements View.OnClickListener {
    private Planner mPlanner;
    private SimpleDraweeView mBackGroundView;
    private SimpleDraweeView mAvatarView;
    private TextView mPlannerName;
    private TextView mPlannerContent;
    private TextView mDescTitle;
    private TextView mDescContent;
    private CardView mCardView;

    public static EveryPlannerOverViewFrag newInstance(Planner planner, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("planner", planner);
        bundle.putInt("position", position);
        EveryPlannerOverViewFrag frag = new EveryPlannerOverViewFrag();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The planner is required. initViews reads its fields without any null check.
        mPlanner = (Planner) getArguments().getSerializable("planner");
    }

    @Override
    public int createViewById() {
        return R.layout.item_planner_detail;
    }

    @Override
    protected void initViews() {
        mBackGroundView = find(R.id.planner_background);
        mAvatarView = find(R.id.planner_pic);
        mPlannerName = find(R.id.planner_name);
        mPlannerContent = find(R.id.planner_consult_info);
        mDescTitle = find(R.id.planner_desc_title);
        mDescContent = find(R.id.planner_desc_content);
        mCardView = find(R.id.cardview);

        // The cover and the avatar are requested at two different ImageUrlUtils size classes, XH
        // and S.
        mBackGroundView.setImageURI(ImageUrlUtils.clipPic(mPlanner.getCover_url(), ImageUrlUtils.S.XH));
        mAvatarView.setImageURI(ImageUrlUtils.clipPic(mPlanner.getAvatar_url(), ImageUrlUtils.S.S));
        mPlannerName.setText(mPlanner.getName());
        mPlannerContent.setText(R.string.tailor);
        mDescTitle.setText(mPlanner.getSub_title());
        // Concatenating with an empty string guarantees that fromHtml receives a String even when
        // the bio is null. The bio's markup is then rendered as styled text.
        mDescContent.setText(Html.fromHtml("" + mPlanner.getBio()));
    }

    @Override
    protected void initEvents() {
        // The scrolling movement method lets a long biography scroll within the view's own bounds.
        mDescContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mDescContent.setOnClickListener(this);
        mCardView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both clickable views share this handler, so the id of the clicked view is not checked.
        PlannerDetailActivity.startAction(getActivity(), mPlanner);
    }
}
