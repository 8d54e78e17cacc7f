/*
 * Holds app-wide settings as static fields: image blur, crop and quality values, album limits, the
 * HTTP cache name and size, the public download location for the APK, and two shared date
 * formatters. Fields without final can be reassigned at run time.
 */
package com.valbenex.assistant.android;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public abstract class Configs {

    public static final int BLUR_RADIUS = 8;

    /**
     * Nothing here assigns these, so they read 0 until other code sets them.
     */
    public static int SCREEN_WIDTH, SCREEN_HEIGHT;

    public static final String CAHCE_FILE_NAME = "HttpCache";
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes; the int product fits, then widens to long.
     */
    public static final long SIZE_OF_CACHE = 20 * 1024 * 1024;

    public static final String DOWNLOAD_FILE_NAME = "valbenex-assistant.apk";
    public static final File DOWNLOAD_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    /**
     * Built once at class load from DOWNLOAD_PATH: a file URI naming DOWNLOAD_FILE_NAME inside the
     * public Downloads directory.
     */
    public static final Uri DOWNLOAD_URI = Uri.parse("file://" + DOWNLOAD_PATH.getPath() + File.separator + DOWNLOAD_FILE_NAME);

    //定制可创建的次数.
    public static int CUSTOM_CAN_CREATE_COUNT = 5;

    public static int START_WORKING_HOUR = 10;
    public static int END_WORKING_HOUR = 19;

    public static int ALBUM_MAX_MIX_TEXT_LINES = 4;
    public static int ALBUM_MAX_TEXT_LINES = 18;

    public static int CROP_IMAGE_WIDTH = 1500;
    public static int CROP_IMAGE_HEIGHT = 1500;
    public static int IMAGE_QUALITY = 80;

    public static int ALBUM_MIN_IMAGE_COUNT = 40;

    public static String BASE_UPAIYUN_HOST = "http://assets-bucket.example/";

    public static SimpleDateFormat COUNT_DOWN_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * Uses the default locale and the device's time zone, unlike COUNT_DOWN_FORMAT.
     */
    public static SimpleDateFormat YEAR_MONTH_DAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    static {
        // With GMT, formatting a duration in milliseconds as a Date prints it as hours, minutes
        // and seconds, e.g. 3,725,000 ms gives 01:02:05; HH wraps after 24 hours, so 90,000,000 ms
        // gives 01:00:00.
        COUNT_DOWN_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT-0:00"));
    }
}
