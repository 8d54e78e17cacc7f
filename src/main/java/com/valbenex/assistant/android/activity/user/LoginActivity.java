/*
 * Shows the login screen by hosting a single AuthLoginFrag in the login_content container and
 * forwarding every activity result to it. initViews first looks the fragment up by tag and adds a
 * new one only if none is found. onActivityResult relies on mLoginFrag having been set by
 * initViews before any result arrives.
 */
package com.valbenex.assistant.android.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.frag.AuthLoginFrag;
import com.valbenex.assistant.android.framework.BaseActivity;

/**
 * Login screen. It hosts AuthLoginFrag, which runs the WeChat, Weibo and QQ sign-in and closes
 * this screen once the app's own login has succeeded.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Tag under which the fragment is added, and later found again after the activity is
     * recreated.
     */
    private static final String TAG_LOGIN = "auth_login";

    /**
     * Set in initViews, either to the restored fragment or to a newly added one.
     */
    private AuthLoginFrag mLoginFrag;

    public static void startAction(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens the login again from a screen that stays open (the gift dialog). A login screen that
     * is already in the task is brought to the front instead of stacking a second one.
     */
    public static void startAgain(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initViews() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment restored after a configuration change is reused instead of adding a second.
        mLoginFrag = (AuthLoginFrag) fragmentManager.findFragmentByTag(TAG_LOGIN);
        if (mLoginFrag == null) {
            mLoginFrag = new AuthLoginFrag();
            fragmentManager.beginTransaction()
                    .add(R.id.login_content, mLoginFrag, TAG_LOGIN)
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded without checking the request code, so the fragment sees every
        // result and has to ignore the ones that are not its own.
        super.onActivityResult(requestCode, resultCode, data);
        // The Weibo and QQ OAuth screens are started with this activity, so their results arrive
        // here and are handed to the fragment.
        mLoginFrag.onActivityResult(requestCode, resultCode, data);
    }
}
