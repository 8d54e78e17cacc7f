// Stand-in for LeanCloud's PushService: no push connection; it only remembers the subscribed channels.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class PushService {
    private static final String TAG = "PushService";
    private static final Set<String> sChannels = new LinkedHashSet<>();

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        Log.i(TAG, "default callback " + cls.getName());
    }

    public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        synchronized (sChannels) {
            sChannels.add(channel);
        }
        Log.i(TAG, "subscribe " + channel);
    }

    public static void unsubscribe(Context context, String channel) {
        synchronized (sChannels) {
            sChannels.remove(channel);
        }
        Log.i(TAG, "unsubscribe " + channel);
    }

    /**
     * The channels subscribed so far, for tests.
     */
    public static Set<String> getSubscribedChannels() {
        synchronized (sChannels) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(sChannels));
        }
    }
}
