// Stand-in for LeanCloud's AVOSCloud entry point (the LeanCloud service is not rebuilt).
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

public class AVOSCloud {

    public static void initialize(Context context, String appId, String appKey) {
        Log.i("AVOSCloud", "initialize " + appId);
    }
}
