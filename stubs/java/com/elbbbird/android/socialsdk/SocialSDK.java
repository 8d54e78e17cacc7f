// Stand-in for the social login/share SDK (elbbbird android-social-sdk); the WeChat, Weibo and QQ
// services are not rebuilt. A login answers on the bus with a stand-in identity for the chosen
// platform (the same openId every time on one install), and a share answers success.
package com.elbbbird.android.socialsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elbbbird.android.socialsdk.model.SocialShareScene;
import com.elbbbird.android.socialsdk.model.SocialToken;
import com.elbbbird.android.socialsdk.model.SocialUser;
import com.elbbbird.android.socialsdk.otto.BusProvider;
import com.elbbbird.android.socialsdk.otto.SSOBusEvent;
import com.elbbbird.android.socialsdk.otto.ShareBusEvent;

import java.util.UUID;

public class SocialSDK {
    private static final String TAG = "SocialSDK";
    private static final String AVATAR_BASE = "http://localhost:18321/files/avatars/";

    public static void init(String wechatAppId, String weiboAppKey, String qqAppId) {
        Log.i(TAG, "init");
    }

    public static void initWeChat(String appId, String appSecret) {
        Log.i(TAG, "initWeChat");
    }

    public static void initWeibo(String appKey, String redirectUrl) {
        Log.i(TAG, "initWeibo");
    }

    public static void initQQ(String appId) {
        Log.i(TAG, "initQQ");
    }

    public static void oauthWeChat(Activity activity) {
        oauth(activity, SocialUser.TYPE_WECHAT, "wechat", "WeChat user");
    }

    public static void oauthWeibo(Activity activity) {
        oauth(activity, SocialUser.TYPE_WEIBO, "weibo", "Weibo user");
    }

    public static void oauthQQ(Activity activity) {
        oauth(activity, SocialUser.TYPE_QQ, "qq", "QQ user");
    }

    /**
     * Empty in this stub because no Weibo login is ever started; in the real SDK this passes the
     * activity result to the Weibo login handler so the login can finish.
     */
    public static void oauthWeiboCallback(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Empty in this stub; the real SDK hands this result to the QQ login handler.
     */
    public static void oauthQQCallback(int requestCode, int resultCode, Intent data) {
    }

    public static void shareTo(Activity activity, SocialShareScene scene) {
        Log.i(TAG, "shareTo " + scene);
        post(new ShareBusEvent(ShareBusEvent.TYPE_SUCCESS));
    }

    public static void revoke(Context context) {
        Log.i(TAG, "revoke");
    }

    private static void oauth(Activity activity, int type, String platform, String name) {
        SocialToken token = new SocialToken(platform + "_" + installId(activity),
                UUID.randomUUID().toString());
        SocialUser user = new SocialUser(type, name, AVATAR_BASE + platform + ".png", token);
        post(new SSOBusEvent(SSOBusEvent.TYPE_SUCCESS, user));
    }

    private static String installId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("socialsdk", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).apply();
        }
        return id;
    }

    private static void post(final Object event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(event);
            }
        });
    }
}
