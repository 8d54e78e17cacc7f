/*
 * Settings screen that fills in the installed version name and the cache size once its views are
 * bound, then routes every click through one onClick switch keyed on the view id. Clearing the
 * cache trims it and reads the size again, and the version row runs an update check. Logout
 * revokes the social login, unregisters the user channel, drops the saved and in-memory user and
 * trips, and hands over to the first guide screen. Five quick taps on a hidden view copy account
 * identifiers to the clipboard.
 */
package com.valbenex.assistant.android.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.feedback.FeedbackAgent;
import com.elbbbird.android.socialsdk.SocialSDK;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.guide.FirstGuideActivity;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.presenter.CheckUpdatePresenter;
import com.valbenex.assistant.android.utils.AppUtil;
import com.valbenex.assistant.android.utils.ClipBoardUtils;
import com.valbenex.assistant.android.utils.PrefUtils;

/**
 * Settings screen: cache size and clearing, app version, update check, logout, and a hidden tap
 * target that copies account identifiers (never the token) to the clipboard.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Number of taps needed inside one window to trigger the copy.
     */
    private static final int HACKER_COUNT = 5;
    /**
     * Length of the tap window in milliseconds, measured from the window's first tap, not from the
     * latest one.
     */
    private static final long HACKER_CYCLE_MILLIS = 1500;
    private RelativeLayout mClearCacheLayout;
    private RelativeLayout mCurrentReleaseLayout;
    private Button mExitBtn;// 退出登录按钮

    private TextView mVersionText;
    private TextView mCacheText;
    private View mHackerBtn;

    private int mHackerClickCount;
    /**
     * Start of the current tap window; it begins at 0, so the very first tap always opens a new
     * window.
     */
    private long mStartHackerMs;

    public static void startAction(Activity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        //意见反馈
        FeedbackAgent agent = new FeedbackAgent(this);
        // Starts a feedback sync each time the screen is created.
        agent.sync();
    }

    @Override
    protected void initViews() {
        mClearCacheLayout = (RelativeLayout) findViewById(R.id.setting_clear_cache);
        mCurrentReleaseLayout = (RelativeLayout) findViewById(R.id.setting_current_release);
        mHackerBtn = findViewById(R.id.setting_hecker);

        mVersionText = (TextView) findViewById(R.id.setting_version_name);
        mCacheText = (TextView) findViewById(R.id.setting_cache_name);

        mExitBtn = (Button) findViewById(R.id.setting_logout);
        mExitBtn.setTextColor(Color.WHITE);
    }

    /**
     * Uses the text views bound in initViews, so it must run after it. A failed package lookup or
     * any cache-size exception is only printed, leaving the text that the layout supplied.
     */
    @Override
    protected void initEvents() {

        mClearCacheLayout.setOnClickListener(this);
        mCurrentReleaseLayout.setOnClickListener(this);
        mExitBtn.setOnClickListener(this);
        mHackerBtn.setOnClickListener(this);

        try {
            PackageManager packageManager = getPackageManager();
            //注意此处使用PackageManager.GET_SERVICES，其他参数也可以获取相应信息
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(),
                    PackageManager.GET_SERVICES);
            mVersionText.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //总体缓存大小
            mCacheText.setText(AppUtil.getCacheSize(getCacheDir()));

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_clear_cache:
                AppUtil.trimCache(this);
                try {
                    // The size is read again after trimming, so the row shows what remains.
                    mCacheText.setText(AppUtil.getCacheSize(getCacheDir()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.setting_hecker:
                long curMillis = System.currentTimeMillis();
                // Example: a window opens at 10000 ms. Taps up to 11500 inclusive count as 2, 3, 4
                // and 5, and the fifth copies and resets the count to 0. A tap at 11501 or later
                // starts a fresh window with count 1.
                if (mStartHackerMs + HACKER_CYCLE_MILLIS < curMillis) {
                    mStartHackerMs = curMillis;
                    mHackerClickCount = 1;
                } else {
                    mHackerClickCount++;
                    if (mHackerClickCount >= HACKER_COUNT) {
                        // Only the count resets, not the window start, so further taps in the same
                        // window need five more to copy again.
                        mHackerClickCount = 0;
                        copyUserInfo2Clipboard();
                    }
                }
                break;
            case R.id.setting_current_release:
                new CheckUpdatePresenter(this).checkUpdate(true);
                break;
            case R.id.setting_logout:
                // The auth and the channel are released while the user is still present; only then
                // are the saved user, the in-memory user and the cached trips cleared.
                delAuthCache();//删除授权缓存
                // 注销udid
                App.sInstance.unRegisterUserChannel();
                PrefUtils.getInstance().removeUser();
                App.sInstance.cleanUser();
                App.sInstance.mTrips.clear();
                finish();
                // This is called after finish(); the finishing activity can still launch the guide
                // screen.
                FirstGuideActivity.startAction(this);
                break;
        }
    }

    private void delAuthCache() {
        SocialSDK.revoke(this);
    }

    private void copyUserInfo2Clipboard() {
        StringBuilder builder = new StringBuilder();
        // A logged-in user gets the id copied. Otherwise only the udid is copied. The token stays
        // out of the clipboard, which other apps can read.
        if (App.sInstance.isLogined()) {
            builder.append("id:" + App.sInstance.getCurrentUser().getId() + "\n");
        } else {
            builder.append("udid:" + App.sInstance.getCurrentUser().getUdid());
        }
        ClipBoardUtils.copy(builder.toString(), this);
        showToast(R.string.info_copy_to_clipboard_success);
    }
}
