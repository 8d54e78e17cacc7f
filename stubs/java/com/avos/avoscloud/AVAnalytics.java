// Stand-in for LeanCloud's AVAnalytics (the analytics service is not rebuilt): events are only logged.
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

public class AVAnalytics {

    public static void onEvent(Context context, String event) {
        Log.i("AVAnalytics", "event " + event);
    }
}
