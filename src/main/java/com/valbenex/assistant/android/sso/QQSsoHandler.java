/*
 * Runs QQ login on top of the social SDK's QQ handler. authorize stores the listener and activity,
 * then resolves the app id and key, from local config first and then from the server, before
 * calling login. login either logs out an existing session or creates the client, then starts the
 * QQ login. Its callback closes the progress dialog, records an oauth result (1 for success, 0
 * otherwise) when mEntity is set, and reports to mAuthListener. A successful response goes on to
 * uploadToken.
 */
package com.valbenex.assistant.android.sso;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMTencentSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.utils.SocializeUtils;

import java.lang.ref.WeakReference;

/**
 * QQ登陆授权处理类
 */
public class QQSsoHandler extends UMQQSsoHandler {

    /**
     * Held weakly so the handler does not keep the activity alive, and login reads it through
     * get().
     */
    private WeakReference<Activity> mActivity;

    public QQSsoHandler(Activity activity, String appID, String appkey) {
        super(activity, appID, appkey);
        mActivity = new WeakReference<>(activity);
    }

    /**
     * 开始授权
     *
     * @param activity
     * @param listener 授权监听器
     */
    @Override
    public void authorize(final Activity activity, final SocializeListeners.UMAuthListener listener) {
        mAuthListener = listener;
        setActivity(activity);
        // Replaces the constructor's activity with the one passed to this call, so login runs on
        // the current screen.
        mActivity = new WeakReference<>(activity);

        // 1. 校验appid,appkey:如果用户没有设置appid
        // 直接从本地取，如果取不到,再去网络获取.
        if (TextUtils.isEmpty(mAppID)) {
            mAppID = (String) OauthHelper.getAppIdAndAppkey(mContext).get("appid");
            mAppKey = (String) OauthHelper.getAppIdAndAppkey(mContext).get("appkey");
        }

        // 2.配置文件中没有appid,appkey，则从服务器上获取
        if (TextUtils.isEmpty(mAppID)) {
            // The server lookup is asynchronous, so in this branch login runs only from the
            // listener's onComplete.
            UMTencentSsoHandler.ObtainAppIdListener appIdListener = new UMTencentSsoHandler.ObtainAppIdListener() {
                @Override
                public void onComplete() {
                    login();
                }
            };
            getAppIdFromServer(appIdListener);
        } else {
            login();
        }

    }

    /**
     * 登录
     */
    private void login() {
        // An existing client that passes validTencent is logged out before a new login. Otherwise
        // a missing client, or one with no app id, is created by initTencent, and if that fails
        // the method returns before any login or listener call.
        if (validTencent()) {
            mTencent.logout(mContext);
        } else {
            if ((mTencent == null || TextUtils.isEmpty(mTencent.getAppId())) && !initTencent()) {
                //授权失败
                return;
            }
        }

        if (mEntity != null) {
            mEntity.addStatisticsData(mContext, SHARE_MEDIA.QQ, 3);
        }

        Log.i("UMQQSsoHandler", "QQ oauth login...");
        mTencent.login(mActivity.get(), null, new IUiListener() {

            @Override
            public void onError(UiError e) {
                if (e != null) {
                    Log.d("UMQQSsoHandler", "授权失败! ==> errorCode = " + e.errorCode + ", errorMsg = " + e.errorMessage + ", detail = " + e.errorDetail);
                }
                SocializeUtils.safeCloseDialog(mProgressDialog);
                mAuthListener.onError(e != null ? new SocializeException(e.errorCode, e.errorDetail)
                        : new SocializeException(-1, null), SHARE_MEDIA.QQ);
                if (mEntity != null) {
                    mEntity.addOauthData(mContext, SHARE_MEDIA.QQ, 0);
                }
            }

            @Override
            public void onCancel() {
                Log.d("UMQQSsoHandler", "cancel");
                SocializeUtils.safeCloseDialog(mProgressDialog);
                mAuthListener.onCancel(SHARE_MEDIA.QQ);
                if (mEntity != null) {
                    mEntity.addOauthData(mContext, SHARE_MEDIA.QQ, 0);
                }
            }

            @Override
            public void onComplete(Object response) {
                SocializeUtils.safeCloseDialog(mProgressDialog);
                Bundle value = parseOauthData(response);
                // A response that cannot be parsed, or whose "ret" is non-zero, is recorded as a
                // failure and reported through onComplete with a null bundle, not through onError.
                if (value == null || value.getInt("ret") != 0) {
                    if (mEntity != null) {
                        mEntity.addOauthData(mContext, SHARE_MEDIA.QQ, 0);
                    }
                    mAuthListener.onComplete((Bundle) null, SHARE_MEDIA.QQ);
                    return;
                }
                if (mEntity != null) {
                    mEntity.addOauthData(mContext, SHARE_MEDIA.QQ, 1);
                }
                // mAuthListener is not called here. It is handed to uploadToken along with the raw
                // response.
                uploadToken(mContext,response,mAuthListener);
            }
        });
    }
}
