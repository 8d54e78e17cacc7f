/*
 * Builds and opens a share panel for WeChat friends, WeChat Moments, Sina Weibo and QQ through the
 * Umeng social SDK. The full share method first calls init to register each platform's handler on
 * the given controller, then gives every platform its own content object with the same image,
 * title and link. Last, it registers the caller's listener and opens the panel. All settings are
 * written onto the controller passed in, so they stay on it after the call returns.
 */
package com.valbenex.assistant.android.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.valbenex.assistant.android.R;

public class ShareUtils {

    public static void share(Activity activity, UMSocialService mController, 
    		String title, String content, String targetUrl, SocializeListeners.SnsPostListener listener) {
    	// Passing null as the image URL makes the full overload fall back to the bundled share
    	// logo, since TextUtils.isEmpty treats null as empty.
    	share(activity, mController, title, content, targetUrl, null, listener);
    }
    
    /**
     * 分享
     * @param activity activity
     * @param mController social service controller
     */
    public static void share(Activity activity, UMSocialService mController, 
    		String title, String content, String targetUrl, String shareImageUrl, SocializeListeners.SnsPostListener listener) {
    	// Runs before any content is set, so every platform handler is registered by the time the
    	// panel opens.
    	init(activity, mController);
    	
        //image
        UMImage resImage;
		// Both null and "" use the app's share-logo drawable; any other string is loaded as an
		// image URL.
		if (TextUtils.isEmpty(shareImageUrl)) {
		    resImage = new UMImage(activity, R.mipmap.ic_share_logo);
		} else {
			resImage = new UMImage(activity, shareImageUrl);
		}

        // 微信
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(content);
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(targetUrl);
        weixinContent.setShareMedia(resImage);
        mController.setShareMedia(weixinContent);

        // 朋友圈
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(content);
        circleMedia.setTitle(title);
        circleMedia.setShareMedia(resImage);
        circleMedia.setTargetUrl(targetUrl);
        mController.setShareMedia(circleMedia);

        // 新浪
        SinaShareContent sinaContent = new SinaShareContent();
        sinaContent.setShareImage(resImage);
        sinaContent.setTargetUrl(targetUrl);
        // Sina ignores content and gets the title joined straight to the link with no separator,
        // so "Hi" and "x.com" give "Hix.com".
        sinaContent.setShareContent(title + targetUrl);
        mController.setShareMedia(sinaContent);

        // 腾讯
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(content);
        qqShareContent.setTitle(title);
        qqShareContent.setShareMedia(resImage);
        qqShareContent.setTargetUrl(targetUrl);
        mController.setShareMedia(qqShareContent);

        // The listener is registered on the controller's config, so it is told the outcome of each
        // post made from this panel.
        mController.getConfig().registerListener(listener);
        mController.openShare(activity, false);
    }
    
    private static void init(Activity activity, UMSocialService mController) {
        //新浪微博 SSO
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
    	//新浪微博回调Url
        mController.getConfig().setSinaCallbackUrl(activity.getString(R.string.weibo_redirect_url));
        String appID = activity.getString(R.string.wechat_auth_id);
        String appSecret = activity.getString(R.string.wechat_auth_secret);
        //设置微信好友平台
        UMWXHandler wxHandler = new UMWXHandler(activity,appID,appSecret);
        wxHandler.addToSocialSDK();
        //设置微信朋友圈平台
        UMWXHandler wxCircleHandler = new UMWXHandler(activity,appID,appSecret);
        // Both handlers use the same app ID and secret; this flag makes the second one the Moments
        // platform instead of a second friends entry.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        //qq
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, activity.getString(R.string.qq_auth_id), activity.getString(R.string.qq_auth_secret));
        qqSsoHandler.addToSocialSDK();
        //去除QQ空间和腾讯微博
        mController.getConfig().removePlatform(SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT);
        //判断是否安装qq（5658 为 QQ SSO 的请求码）
        UMSsoHandler qqHandler = mController.getConfig().getSsoHandler(5658);
        if (!qqHandler.isClientInstalled()) {
            mController.getConfig().removePlatform(SHARE_MEDIA.QQ);
        }
    }

}
