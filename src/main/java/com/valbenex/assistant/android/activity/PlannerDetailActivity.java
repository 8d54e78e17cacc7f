/*
 * Shows a planner's profile from a Planner passed as an intent extra. The collapsing toolbar gets
 * the name, the header gets the avatar and subtitle, and PlannerDetailFrag fills the content area.
 * A blurred copy of the avatar is built in an Rx Observable and set as the header background when
 * it is emitted.
 */
package com.valbenex.assistant.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.Planner;
import com.valbenex.assistant.android.frag.PlannerDetailFrag;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.UniqueSubscriber;
import com.valbenex.assistant.android.net.ValbenexApiModule;
import com.valbenex.assistant.android.utils.FastBlur;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.valbenex.assistant.android.utils.RxUtil;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import rx.Observable;
import rx.Subscriber;

public class PlannerDetailActivity extends BaseActivity{

    private Planner mPlanner;
    private CollapsingToolbarLayout mCollapsingLayout;
    private ImageView mTopBlurView;
    /**
     * Logs the profile-click event before the screen is launched.
     */
    public static void startAction(Context context,Planner planner) {
        App.eventLoginedLog("click_planner_profile_image");
        Intent intent=new Intent(context,PlannerDetailActivity.class);
        intent.putExtra("planner",planner);
        context.startActivity(intent);
    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlanner = (Planner) getIntent().getSerializableExtra("planner");
        setContentView(R.layout.activity_planner_detail);
    }

    @Override protected void initViews() {
        mCollapsingLayout = (CollapsingToolbarLayout) findViewById(R.id.detail_collapsing_layout);
        // mPlanner comes from onCreate, which must run before this method reads it.
        mCollapsingLayout.setTitle(mPlanner.getName());
        mTopBlurView = (ImageView) findViewById(R.id.detail_blur_pic);
        initBlurImage(mPlanner);
        SimpleDraweeView mPlannerView = ((SimpleDraweeView) findViewById(R.id.detail_planner_pic));
        TextView mPlannerSubView=(TextView) findViewById(R.id.detail_planner_sub_title);
        mPlannerView.setImageURI(
                ImageUrlUtils.clipPic(mPlanner.getAvatar_url(), ImageUrlUtils.S.M));
        mPlannerSubView.setText(mPlanner.getSub_title());
        FragmentManager manager=getSupportFragmentManager();
        // replace rather than add leaves at most one detail fragment in the container.
        manager.beginTransaction().replace(R.id.detail_content, PlannerDetailFrag.newInstance(mPlanner)).commit();

    }

    /**
     * When the avatar URL is empty, no download or blur is made and the header keeps its layout
     * image.
     */
    private void initBlurImage(Planner planner) {
        if(!TextUtils.isEmpty(planner.getAvatar_url())) {
            blurImage();
        }
    }

    /**
     * The blocking OkHttp execute() runs inside the subscription, so the thread it runs on depends
     * on RxUtil.applySchedulers. The observable emits one blurred bitmap and then completes.
     */
    private void blurImage() {
        Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override public void call(Subscriber<? super Bitmap> subscriber) {
                // Downloads the avatar at the H size, not the M size used for the round picture,
                // through the shared client of ValbenexApiModule.
                Request req=new Request.Builder().url(
                        ImageUrlUtils.clipPic(mPlanner.getAvatar_url(), ImageUrlUtils.S.H).toString())
                        .build();
                OkHttpClient client= ValbenexApiModule.getInstance().getHttpClient();
                Bitmap bitmap=null;
                try {
                    bitmap
                            = BitmapFactory.decodeStream(client.newCall(req).execute().body().byteStream());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Blurs with Configs.BLUR_RADIUS. The original bitmap is then recycled, because
                // only the blurred copy is shown.
                Bitmap blurBitmap=FastBlur.blurfast(bitmap,Configs.BLUR_RADIUS,false);
                bitmap.recycle();
                subscriber.onNext(blurBitmap);
                subscriber.onCompleted();
            }
        }).compose(RxUtil.<Bitmap>applySchedulers())
                .subscribe(new UniqueSubscriber<Bitmap>() {
                    @Override public void onNext(Bitmap bitmap) {
                        mTopBlurView.setImageBitmap(bitmap);
                    }
                });
    }
}
