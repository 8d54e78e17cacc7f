/*
 * Wraps android.util.Log behind one static switch, so debug output can be turned off in one place
 * while errors still appear.
 */
package com.valbenex.assistant.android.net;

/**
 * The app's log, over android.util.Log under one tag. setDebug(false) silences d, i and v;
 * errors are always written.
 */
public final class Log {

    private static final String TAG = "Valbenex";
    /**
     * Starts true, so everything is written until setDebug(false) is called.
     */
    private static boolean sDebug = true;

    private Log() {
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            // String.valueOf turns a null message into the text "null" before it reaches
            // android.util.Log.
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    /**
     * Unlike d, i and v take no tag argument and always use TAG.
     */
    public static void i(String msg) {
        if (sDebug) {
            android.util.Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void v(String msg) {
        if (sDebug) {
            android.util.Log.v(TAG, String.valueOf(msg));
        }
    }
}
