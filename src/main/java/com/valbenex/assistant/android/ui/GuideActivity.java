/*
 * Landing screen that offers register, login or browsing as a guest, and routes each choice to the
 * next screen through one click handler. startAction clears the task, so this screen starts a
 * fresh stack. Register and login both open LoginActivity; only register and guest browsing log an
 * event.
 */
package com.valbenex.assistant.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.guide.FirstGuideActivity;
import com.valbenex.assistant.android.activity.user.LoginActivity;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.utils.PrefUtils;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private View mRegisterView;
    private View mLoginView;
    private View mPassView;

    public static void startAction(Activity activity) {
        Intent intent = new Intent(activity, GuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }

    @Override
    protected void initViews() {
        // Views are found in initViews and wired in initEvents. All three share this activity as
        // their listener and are told apart by id in onClick.
        mRegisterView = findViewById(R.id.guide_register);
        mLoginView = findViewById(R.id.guide_login);
        mPassView = findViewById(R.id.guide_pass);
    }

    @Override
    protected void initEvents() {
        mRegisterView.setOnClickListener(this);
        mLoginView.setOnClickListener(this);
        mPassView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_register:
                LoginActivity.startAction(this);
                App.eventLog("anonymous_click_register_button");
                break;
            case R.id.guide_login:
                LoginActivity.startAction(this);
                break;
            case R.id.guide_pass:
                /**
                 * 游客模式, 进来行程列表为空的时候, 启动手动定制tips
                 */
                if (App.sInstance.isEmptyTrips()
                        && PrefUtils.getInstance().isFirstOpen()) {
                    // Both conditions must hold: a guest with no trips who opens the app for the
                    // first time gets the first-use guide. Everyone else goes straight to
                    // MainActivity.
                    FirstGuideActivity.startAction(this);
                } else {
                    MainActivity.startAction(this);
                }
                // The browse event is logged after either start, whichever screen was chosen.
                App.eventLog("anonymous_click_browse_button");
                break;
        }
    }
}
