// Stand-in for the FIR.im (BugHD) crash-report SDK, whose service is not rebuilt: it only logs.
package im.fir.sdk;

import android.content.Context;
import android.util.Log;

public class FIR {
    private static final String TAG = "FIR";

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static void sendCrashManually(Throwable throwable) {
        Log.w(TAG, "crash report", throwable);
    }

    public static void addCustomizeValue(String key, String value) {
        Log.i(TAG, "custom value " + key + "=" + value);
    }

    public static void removeCustomizeValue(String key) {
        Log.i(TAG, "custom value removed " + key);
    }
}
