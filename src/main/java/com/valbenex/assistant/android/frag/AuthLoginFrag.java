/*
 * Signs a user in through one of three social providers, then exchanges the result for an app user
 * on the server. A button click initialises SocialSDK for that provider and starts its OAuth flow.
 * Activity results are handed to the SDK callbacks, and outcomes arrive as SSOBusEvent on the
 * shared bus in onOauthResult. An event carrying a user leads to auth, which saves the user, opens
 * the next screen and uploads the avatar. The fragment registers on the bus in initEvents and
 * unregisters in onDestroy, and the loading dialog created on each click is dismissed when the
 * flow ends.
 */
package com.valbenex.assistant.android.frag;

import android.content.Intent;
import android.view.View;

import com.elbbbird.android.socialsdk.SocialSDK;
import com.elbbbird.android.socialsdk.model.SocialUser;
import com.elbbbird.android.socialsdk.otto.BusProvider;
import com.elbbbird.android.socialsdk.otto.SSOBusEvent;
import com.squareup.otto.Subscribe;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.MainActivity;
import com.valbenex.assistant.android.activity.guide.FirstGuideActivity;
import com.valbenex.assistant.android.bean.User;
import com.valbenex.assistant.android.dialog.LoadingDialog;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseFrag;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.utils.PrefUtils;

import java.util.HashMap;

public class AuthLoginFrag extends BaseFrag implements View.OnClickListener {

    private View mWeChatBtn;
    private View mWeiboBtn;
    private View mQQBtn;
    /**
     * Replaced on each click; only the latest dialog is dismissed by onFinish or by a type 2 or 3
     * bus event.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    public int createViewById() {
        return R.layout.frag_auth_login;
    }

    @Override
    protected void initViews() {
        mWeChatBtn = find(R.id.login_wechat);
        mWeiboBtn = find(R.id.login_weibo);
        mQQBtn = find(R.id.login_qq);
    }

    @Override
    protected void initEvents() {
        BusProvider.getInstance().register(this);
        mWeChatBtn.setOnClickListener(this);
        mWeiboBtn.setOnClickListener(this);
        mQQBtn.setOnClickListener(this);

        // Revokes any earlier authorisation held by SocialSDK each time the views are set up,
        // before any button can be used.
        SocialSDK.revoke(getActivity());
    }

    @Override
    public void onClick(View v) {
        mLoadingDialog = LoadingDialog.createDialog(getActivity());
        switch (v.getId()) {
            case R.id.login_wechat:
                // Credentials come from string resources, and the SDK is initialised on every
                // click, just before the matching OAuth call.
                SocialSDK.initWeChat(getString(R.string.wechat_auth_id), getString(R.string.wechat_auth_secret));
                SocialSDK.oauthWeChat(getActivity());
                break;
            case R.id.login_weibo:
                SocialSDK.initWeibo(getString(R.string.weibo_auth_id), getString(R.string.weibo_redirect_url));
                SocialSDK.oauthWeibo(getActivity());
                break;
            case R.id.login_qq:
                SocialSDK.initQQ(getString(R.string.qq_auth_id));
                SocialSDK.oauthQQ(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to both provider callbacks, whichever button started the
        // flow.
        SocialSDK.oauthWeiboCallback(getActivity(), requestCode, resultCode, data);
        SocialSDK.oauthQQCallback(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void auth(String uid, String name, String provider, String token, final String avatarUrl) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("name", name);
        params.put("provider", provider);
        params.put("token", token);
        API.postAuth(params).enqueue(new HttpCallBack<User>() {
            @Override
            public void onSuccess(User object) {
                // The user must be saved first, because updateUserAvatar reads
                // App.sInstance.getCurrentUser().getId().
                App.sInstance.saveUser(object);
                App.sInstance.registerChannel();
                // A user who has left the login screen meanwhile keeps the login and stays where
                // they are.
                if (getActivity() == null) {
                    updateUserAvatar(avatarUrl);
                    return;
                }

                // A first open with no trips goes to the guide screen; any other case goes to the
                // main screen. The next screen is started before this activity finishes.
                if (App.sInstance.isEmptyTrips() && PrefUtils.getInstance().isFirstOpen()) {
                    FirstGuideActivity.startAction(getActivity());
                } else {
                    MainActivity.startAction(getActivity());
                }

                updateUserAvatar(avatarUrl);
                getActivity().finish();
            }

            @Override
            public void onFinish() {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismissWithAnimation();
                }
            }
        });
    }

    private void updateUserAvatar(String avatarUrl) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("avatar_url", avatarUrl);
        // The response is ignored: the anonymous callback overrides nothing.
        API.updateAvatar(App.sInstance.getCurrentUser().getId(), params).enqueue(new HttpCallBack<Void>() {
        });
    }

    @Subscribe
    public void onOauthResult(SSOBusEvent event) {
        switch (event.getType()) {
            case 1:
                SocialUser user = event.getUser();
                String provider = null;
                // Maps the social user type to the provider name sent to the server: 1 is "weibo",
                // 2 "wechat", 3 "QQ". Any other type leaves provider null and still calls auth.
                switch (user.getType()) {
                    case 1:
                        provider = "weibo";
                        break;
                    case 2:
                        provider = "wechat";
                        break;
                    case 3:
                        provider = "QQ";
                        break;
                    default:
                        break;
                }
                // The token's open id is sent as uid and its token string as token.
                auth(user.getToken().getOpenId(), user.getName(), provider, user.getToken().getToken(), user.getAvatar());
                break;
            case 2:
            // Types 2 and 3 carry no user and only close the loading dialog.
            case 3:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismissWithAnimation();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initEvents so the bus stops delivering events to a
        // destroyed fragment.
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }
}
