/*
 * Sends crash reports and custom key-value fields to the FIR SDK only when init enabled reporting.
 * Until then, or when it is disabled, every call is a no-op except the local debug log in
 * addCustomizeValue.
 */
package com.valbenex.assistant.android.utils;

import android.content.Context;

import com.valbenex.assistant.android.net.Log;

import im.fir.sdk.FIR;

/**
 * Bug反馈与上报.
 */
public class BugReportUtils {

    private static boolean mEnableReport = false;

    public static void init(Context context, Boolean enableBugReport) {
        // The Boolean is unboxed, so passing null throws NullPointerException before the flag is
        // set.
        mEnableReport = enableBugReport;
        if (enableBugReport) {
            FIR.init(context); // 初始化 SDK
        }
    }

    /**
     * 手动上传异常
     */
    public static void sendCrashManually(Throwable throwable) {
        if (mEnableReport) {
            FIR.sendCrashManually(throwable);
        }
    }

    /**
     * 添加自定义的字段，方便更好地识别之前出现过的异常
     * @param key 自定义字段的key
     * @param value 自定义字段的value
     */
    public static void addCustomizeValue(String key, String value) {
        Log.d(key, String.valueOf(value));
        if (mEnableReport) {
            FIR.addCustomizeValue(key, value);
        }
    }

    public static void removeCustomizeValue(String key) {
        if (mEnableReport) {
            FIR.removeCustomizeValue(key);
        }
    }
}
