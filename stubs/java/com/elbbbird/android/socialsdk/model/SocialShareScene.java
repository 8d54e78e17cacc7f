// Stand-in for the social SDK's share content model (elbbbird android-social-sdk).
package com.elbbbird.android.socialsdk.model;

public class SocialShareScene {
    private final int mId;
    private final String mAppName;
    private final String mTitle;
    private final String mDesc;
    private final String mThumbnail;
    private final String mUrl;

    public SocialShareScene(int id, String appName, String title, String desc, String thumbnail, String url) {
        mId = id;
        mAppName = appName;
        mTitle = title;
        mDesc = desc;
        mThumbnail = thumbnail;
        mUrl = url;
    }

    @Override
    public String toString() {
        return "SocialShareScene{" + mId + ", " + mAppName + ", " + mTitle + ", " + mDesc + ", "
                + mThumbnail + ", " + mUrl + "}";
    }
}
