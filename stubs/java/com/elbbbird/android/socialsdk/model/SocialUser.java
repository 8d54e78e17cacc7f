// Stand-in for the social SDK's user model (elbbbird android-social-sdk).
package com.elbbbird.android.socialsdk.model;

public class SocialUser {
    public static final int TYPE_WEIBO = 1;
    public static final int TYPE_WECHAT = 2;
    public static final int TYPE_QQ = 3;

    private final int mType;
    private final String mName;
    private final String mAvatar;
    private final SocialToken mToken;

    public SocialUser(int type, String name, String avatar, SocialToken token) {
        mType = type;
        mName = name;
        mAvatar = avatar;
        mToken = token;
    }

    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public SocialToken getToken() {
        return mToken;
    }
}
