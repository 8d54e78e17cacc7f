/*
 * Turns a timestamp into a short relative label from app string resources: "just now", minutes
 * ago, hours ago, "yesterday", or a yyyy-MM-dd date.
 */
package com.valbenex.assistant.android.utils;

import android.content.Context;
import android.content.res.Resources;

import com.valbenex.assistant.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeAgoUtils {

    private static final int A_SECOND = 1000;
    private static final int A_MINUTE = A_SECOND * 60;
    private static final int AN_HOUR = A_MINUTE * 60;
    private static final int A_DAY = AN_HOUR * 24;

    public static String getTimeAgo(long time, Context context) {

        // Values below 10^12 are taken as seconds, so 1,700,000,000 becomes 1,700,000,000,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis  
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // Zero, negative and future times yield an empty string.
        if (time <= 0 || time > now) {
            return "";
        }

        Resources resources = context.getResources();
        long diff = now - time;
        // For example, a diff of 150,000 ms gives 2 minutes, 30 hours gives yesterday, and 48
        // hours or more gives the date.
        return diff < A_MINUTE ? resources.getString(R.string.just_now) :
                diff < A_MINUTE * 50 ?
                        resources.getString(R.string.time_ago, resources.getQuantityString(R.plurals.minutes, (int) diff / A_MINUTE, diff / A_MINUTE))
                        : diff < A_DAY ? resources.getString(R.string.time_ago, resources.getQuantityString(R.plurals.hours, (int) diff / AN_HOUR, diff / AN_HOUR))
                        : diff < A_DAY * 2 ? resources.getString(R.string.yesterday)
                        : new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));

    }
}
