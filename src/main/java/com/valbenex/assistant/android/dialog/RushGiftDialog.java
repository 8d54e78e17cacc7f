/*
 * Dialog presenting a tour's gift, with its picture, title, remaining count and the planner's
 * name, plus a button to claim it. When the user is logged in, claiming sends the tour id through
 * the shared API; otherwise it opens login. The server's result code then chooses between a toast
 * and a RushSuccessDialog, which leads on to choosing a place for the gift. The dialog is
 * dismissed as soon as a result arrives.
 */
package com.valbenex.assistant.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.user.LoginActivity;
import com.valbenex.assistant.android.bean.RushGift;
import com.valbenex.assistant.android.bean.Tour;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

public class RushGiftDialog extends Dialog implements View.OnClickListener {

    /**
     * Result codes compared in filterGift: HAS_GIFT, TODAY_RUSH and FAILURE_RUSH only show a
     * toast, and the other three open the success dialog.
     */
    private static final int HAS_GIFT = 70000;
    private static final int TODAY_RUSH = 70001;
    private static final int SUCCESS_HAS_PLACE = 70002;
    private static final int SUCCESS_NO_PLACE = 70003;
    private static final int FAILURE_RUSH = 70004;
    private static final int NEED_SELECTED_PLACE = 70005;
    /**
     * 关闭
     */
    private View mCloseView;
    /**
     * 开抢
     */
    private View mRushBtn;

    /**
     * Kept as an Activity, not just a Context, because LoginActivity.startAgain and
     * RushSuccessDialog both take one.
     */
    private Activity mOwnerActivity;

    private Tour mTour;

    public RushGiftDialog(Activity activity, Tour tour) {
        super(activity);
        this.mOwnerActivity = activity;
        this.mTour = tour;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getContext(), R.layout.dialog_rush_gift, null);
        setContentView(view);
        initViews(view);
        initEvents();
    }

    private void initViews(View view) {
        mCloseView = view.findViewById(R.id.gift_close);
        SimpleDraweeView giftPic = (SimpleDraweeView) view.findViewById(R.id.gift_pic);
        TextView giftTitle = (TextView) view.findViewById(R.id.gift_title);
        TextView giftTotal = (TextView) view.findViewById(R.id.gift_count);
        TextView info = (TextView) view.findViewById(R.id.gift_info);
        mRushBtn = view.findViewById(R.id.gift_rush_btn);

        giftPic.setImageURI(ImageUrlUtils.clipPic(mTour.getGift_image_url(), ImageUrlUtils.S.H));
        giftTitle.setText(mTour.getGift_title());
        // Remaining gifts are total minus taken, so 10 total and 3 taken shows "7". Appending ""
        // turns the int into text, so setText does not take it as a string resource id.
        giftTotal.setText(mTour.getGift_total() - mTour.getGift_taken() + "");
        info.setText(view.getContext().getResources().getString(R.string.dialog_rush_gift_info, mTour.getPlanner().getName()));

        // Overrides the window width with a dimension resource after the content has been set.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) view.getResources().getDimension(R.dimen.rush_gift_dialog_width); // 宽度
        dialogWindow.setAttributes(lp);
    }

    private void initEvents() {
        // Touching outside closes the dialog as well as the close view.
        setCanceledOnTouchOutside(true);
        mCloseView.setOnClickListener(this);
        mRushBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gift_close:
                dismiss();
                break;
            case R.id.gift_rush_btn:
                rushGift();
                break;
        }
    }

    /**
     * 真正抢礼物
     */
    private void rushGift() {
        //抢礼物监测
        App.eventLoginedLog("click_gift_button");

        // The click is logged before the login check, so it is recorded for guests too.
        if (!App.sInstance.isLogined()) {
            LoginActivity.startAgain(mOwnerActivity);
        } else {
            // Disabled before the request so repeated taps do not send another claim while one is
            // pending. Only onSuccess is handled here, and that path dismisses the dialog.
            mRushBtn.setEnabled(false);
            BaseActivity.API.rushGift(mTour.getId()).enqueue(new HttpCallBack<RushGift>() {
                @Override
                public void onSuccess(RushGift object) {
                    filterGift(object);
                }
            });
        }
    }

    /**
     * 筛选抢礼物结果
     */
    private void filterGift(RushGift result) {
        // Dismissed for every result, including codes not listed below, which then show nothing
        // further.
        dismiss();
        String message = result.getMessage();
        switch (result.getCode()) {
            case HAS_GIFT:
            case TODAY_RUSH:
            case FAILURE_RUSH:
                App.sInstance.mToaster.showToast(message);
                break;
            case SUCCESS_HAS_PLACE:
            case SUCCESS_NO_PLACE:
            case NEED_SELECTED_PLACE:
                // Passes on the server message and the gift id; the new dialog's button leads to
                // choosing a place for that gift.
                RushSuccessDialog dialog = new RushSuccessDialog(mOwnerActivity, message, result.getGift_id());
                dialog.show();
                break;
        }
    }
}
