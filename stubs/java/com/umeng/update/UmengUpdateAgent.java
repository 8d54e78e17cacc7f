// Stand-in for Umeng's update agent (the Umeng update service is not rebuilt). There is no update
// server: every update request answers "no update" (status 1, no response) to the listener, on
// the main thread, as the service's answer would arrive. Nothing is ever downloaded or installed.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class UmengUpdateAgent {
    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener sUpdateListener;

    public static void setUpdateAutoPopup(boolean autoPopup) {
        // No update is ever found, so there is nothing to pop up.
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sUpdateListener = listener;
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
        // Nothing is ever downloaded.
    }

    public static void forceUpdate(Context context) {
        final UmengUpdateListener listener = sUpdateListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(STATUS_NO_UPDATE, null);
            }
        });
    }

    public static File downloadedFile(Context context, UpdateResponse response) {
        return null;
    }

    public static void startDownload(Context context, UpdateResponse response) {
    }

    public static void startInstall(Context context, File file) {
    }

    /**
     * Shows no dialog, unlike Umeng, whose agent shows the update prompt for the response.
     */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}
