// Stand-in for the social SDK's login result event.
package com.elbbbird.android.socialsdk.otto;

import com.elbbbird.android.socialsdk.model.SocialUser;

public class SSOBusEvent {
    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_FAILURE = 2;
    public static final int TYPE_CANCEL = 3;

    private final int mType;
    private final SocialUser mUser;

    public SSOBusEvent(int type, SocialUser user) {
        mType = type;
        mUser = user;
    }

    public int getType() {
        return mType;
    }

    public SocialUser getUser() {
        return mUser;
    }
}
