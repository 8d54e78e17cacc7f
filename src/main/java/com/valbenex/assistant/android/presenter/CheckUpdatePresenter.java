/*
 * Checks for a newer app build and downloads it. checkUpdate asks the AVQuery table
 * "AndroidChannel" for this install's channel, compares the first row's version with the installed
 * version name, and shows an update dialog when the remote one is newer. Confirming the dialog
 * enqueues a DownloadManager download and stores its id in the static
 * DownloadCompleteRecriver.mDownloadId, shared with that receiver. unsubscribe removes whatever
 * download that id names.
 */
package com.valbenex.assistant.android.presenter;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.receiver.DownloadCompleteRecriver;
import com.valbenex.assistant.android.utils.AppUtil;
import com.valbenex.assistant.android.utils.BugReportUtils;

import java.io.File;
import java.util.List;

public class CheckUpdatePresenter implements BasePresenter {

    private Context mContext;
    /**
     * Used only by unsubscribe; update looks the same system service up again.
     */
    private DownloadManager mDownloadManager;

    public CheckUpdatePresenter(Context context){
        mContext = context;
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void checkUpdate(){
        // The silent form: nothing is shown when the installed build is already current.
        checkUpdate(false);
    }

    public void checkUpdate(final boolean showInfo) {
        String channel = AppUtil.getChannel(mContext);
        final String versionName = AppUtil.getVersionName(mContext);

        AVQuery<AVObject> query = new AVQuery<>("AndroidChannel");
        query.whereEqualTo("channel", channel);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // A query failure is reported through BugReportUtils and nothing is shown; an
                // empty result also does nothing.
                if (e != null) {
                    BugReportUtils.sendCrashManually(new Throwable(e.toString()));
                }else if (!list.isEmpty()) {
                    // Only the first matching row is used when several share a channel.
                    AVObject object = list.get(0);
                    String version = object.getString("version");
                    String url = object.getString("url");
                    String desc = object.getString("desc");
                    // Negative means the installed version is older than the server's.
                    int result = compareVersion(versionName, version);
                    if (result < 0) {
                        showUpdateDialog(version, url, desc);
                    } else if (result >= 0 && showInfo) {
                        App.sInstance.mToaster.showToast(R.string.current_new_version);
                    }
                }
            }
        });

    }

    /**
     * Compares dotted versions part by part, numeric parts as numbers, so "1.10" is newer than
     * "1.9"; when one version begins with the other, the shorter is older.
     */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            // Example: "1.2.3" against "1.10" compares 1 with 1, then 2 with 10 as numbers,
            // returning negative; "1.0b" against "1.0a" falls back to string order at "0b" and
            // "0a".
            int result = x[i].matches("\\d+") && y[i].matches("\\d+")
                    ? Long.valueOf(x[i]).compareTo(Long.valueOf(y[i])) : x[i].compareTo(y[i]);
            if (result != 0) {
                return result;
            }
        }
        // Example: "1.2" against "1.2.1" matches on both shared parts and returns 2 - 3 = -1.
        return x.length - y.length;
    }

    private void showUpdateDialog(String version, final String url, String info) {
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.new_version,version))
                .setMessage(info)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        update(url);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void update(String url) {
        // Removes any earlier package file at this path before the new download starts.
        File oldFile = new File(Configs.DOWNLOAD_PATH, "valbenex-assistant.apk");
        if(oldFile.isFile()){
            oldFile.delete();
        }

        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(mContext.getString(R.string.app_name));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationUri(Configs.DOWNLOAD_URI);
        // The id lives in a static field so the completion receiver and unsubscribe can find this
        // download later.
        DownloadCompleteRecriver.mDownloadId = downloadManager.enqueue(request);
    }


    @Override
    public void unsubscribe() {
        // Removes the download named by the shared id, even if this presenter instance never
        // enqueued it.
        mDownloadManager.remove(DownloadCompleteRecriver.mDownloadId);
    }
}
