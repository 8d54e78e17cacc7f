/*
 * Waits for the DownloadManager completion broadcast. When the broadcast's download id equals
 * mDownloadId, it opens Configs.DOWNLOAD_URI with the package-archive MIME type so the system
 * offers to install the downloaded APK.
 */
package com.valbenex.assistant.android.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valbenex.assistant.android.Configs;

/**
 * 下载完成广播接收者
 */

public class DownloadCompleteRecriver extends BroadcastReceiver {
    public static long mDownloadId = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        long anotherId = intent.getLongExtra(
                DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (anotherId == mDownloadId) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Configs.DOWNLOAD_URI,
                    "application/vnd.android.package-archive");
            // A receiver's context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        }
    }
}
