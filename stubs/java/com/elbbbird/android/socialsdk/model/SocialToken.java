// Stand-in for the social SDK's token model (elbbbird android-social-sdk).
package com.elbbbird.android.socialsdk.model;

public class SocialToken {
    private final String mOpenId;
    private final String mToken;

    public SocialToken(String openId, String token) {
        mOpenId = openId;
        mToken = token;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getToken() {
        return mToken;
    }
}
