/*
 * Gathers stateless static helpers about the app: reading the channel and version from the package
 * manager, measuring and emptying the cache folders, checking mobile numbers and loading the
 * bundled region JSON. Each method stands alone. A failed package lookup or asset read is printed
 * and turned into null or an empty string rather than thrown.
 */
package com.valbenex.assistant.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.valbenex.assistant.android.framework.App;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

import okio.BufferedSource;
import okio.Okio;

/**
 * Helpers about the app itself: channel, version, cache, files, phone numbers.
 */
public class AppUtil {

    /**
     * The manifest meta-data that names the distribution channel.
     */
    private static final String CHANNEL_META = "UMENG_CHANNEL";

    /**
     * The asset holding the province/city/county tree read by CityUtils.
     */
    private static final String CITY_ASSET = "city.json";

    /**
     * Mainland mobile numbers: 11 digits, 13x/14x/15x/17x/18x.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[34578]\\d{9}$");

    /**
     * The channel from the manifest meta-data, or null when there is none.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                // meta.get returns a value of any type, so a number-valued entry still comes back
                // as text through toString().
                Object value = meta.get(CHANNEL_META);
                return value == null ? null : value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The versionName of the manifest, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when the manifest sets none, so it is mapped to "" just like
            // the failure case.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The size of everything under dir, e.g. "0KB", "12.5KB", "3.2MB".
     */
    public static String getCacheSize(File dir) throws Exception {
        return formatSize(getFolderSize(dir));
    }

    private static long getFolderSize(File file) {
        // A null or missing file counts as 0 bytes, a plain file counts its own length, and a
        // folder sums its children recursively; a folder whose listing returns null counts as
        // empty.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static String formatSize(long size) {
        DecimalFormat format = new DecimalFormat("#.##");
        // Sizes never go below KB: 0 bytes gives "0KB", and 12800 bytes gives 12800/1024 = 12.5,
        // shown as "12.5KB".
        double kb = size / 1024.0;
        if (kb < 1024) {
            return format.format(kb) + "KB";
        }
        double mb = kb / 1024.0;
        // Exactly 1048576 bytes is 1024 KB, which fails the KB test and becomes "1MB"; the "#.##"
        // pattern keeps at most two decimals.
        if (mb < 1024) {
            return format.format(mb) + "MB";
        }
        return format.format(mb / 1024.0) + "GB";
    }

    /**
     * Deletes the contents of the app's cache folders (internal and external); the folders stay.
     */
    public static void trimCache(Context context) {
        deleteChildren(context.getCacheDir());
        // getExternalCacheDir() can be null when external storage is unavailable, and
        // deleteChildren then returns without doing anything.
        deleteChildren(context.getExternalCacheDir());
    }

    private static void deleteChildren(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children go first because File.delete() cannot remove a folder that still has
            // entries; a failed delete is ignored and the loop moves on.
            deleteChildren(child);
            child.delete();
        }
    }

    /**
     * The file path behind a file:// uri (the crop output), or null.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        return uri == null ? null : uri.getPath();
    }

    public static boolean isMobileNumber(String number) {
        // null is rejected before matching; the pattern needs exactly 11 digits, so a number
        // written with a + prefix, spaces or dashes fails.
        return number != null && MOBILE.matcher(number).matches();
    }

    /**
     * The text of the city asset (UTF-8), or null when it cannot be read.
     */
    public static String loadJSONFromAsset() {
        try {
            // App.sInstance supplies the assets, so no Context argument is needed, but the
            // application object must already exist.
            BufferedSource source = Okio.buffer(Okio.source(App.sInstance.getAssets().open(CITY_ASSET)));
            String text = source.readUtf8();
            source.close();
            return text;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
