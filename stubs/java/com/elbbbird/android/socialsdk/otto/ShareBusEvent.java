// Stand-in for the social SDK's share result event.
package com.elbbbird.android.socialsdk.otto;

public class ShareBusEvent {
    public static final int TYPE_SUCCESS = 0;

    private final int mType;

    public ShareBusEvent(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
