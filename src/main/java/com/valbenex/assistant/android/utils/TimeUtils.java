/*
 * Formats timestamps as relative labels from string resources and compares them by calendar day in
 * the device's default time zone.
 */
package com.valbenex.assistant.android.utils;

import android.content.Context;
import android.content.res.Resources;

import com.valbenex.assistant.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    /**
     * Durations in milliseconds; A_DAY is 86,400,000, which still fits in an int.
     */
    private static final int A_SECOND = 1000;
    private static final int A_MINUTE = A_SECOND * 60;
    private static final int AN_HOUR = A_MINUTE * 60;
    private static final int A_DAY = AN_HOUR * 24;

    public static String getTimeAgo(long time, Context context) {
        // Example: 1,500,000,000 is below 10^12, so it is read as seconds and becomes
        // 1,500,000,000,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // Non-positive or future times give an empty string.
        if (time <= 0 || time > now) {
            return "";
        }

        final Resources res = context.getResources();
        final long diff = now - time;
        String timeAgo;
        if (diff < A_MINUTE) {
            timeAgo = res.getString(R.string.just_now);
        } else if (diff < 50 * A_MINUTE) {
            // Whole minutes by integer division: a diff of 150,000 ms shows as 2.
            timeAgo = res.getString(R.string.time_ago, res.getQuantityString(R.plurals.minutes, (int) diff / A_MINUTE,
                    diff / A_MINUTE));
        } else if (diff < A_DAY) {
            // Whole hours: a diff of 5,400,000 ms (90 minutes) shows as 1.
            timeAgo = res.getString(R.string.time_ago, res.getQuantityString(R.plurals.hours, (int) diff / AN_HOUR,
                    diff / AN_HOUR));
        } else if (diff < 2 * A_DAY) {
            timeAgo = res.getString(R.string.yesterday);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = new Date(time);
            timeAgo = format.format(date);
        }
        return timeAgo;
    }

    public static boolean isSameDay(long time, long otherTime) {
        long interval = time - otherTime;
        // Pairs a full day or more apart fail at once; otherwise both map to local day numbers and
        // are compared.
        return interval < A_DAY && interval > -A_DAY && toDay(time) == toDay(otherTime);
    }

    private static long toDay(long when) {
        TimeZone timeZone = TimeZone.getDefault();
        // Shifts UTC millis by the zone offset so division gives a local day index; at +8 hours,
        // 20:00 UTC and 02:00 UTC the next day land on the same day.
        return (when + timeZone.getOffset(when)) / A_DAY;
    }

    //s与t的时间差,单位是天
    public static int daysBetween(long s, long t) {
        // Counts local dates, across a year's end; negative when t falls on an earlier date.
        return (int) (toDay(t) - toDay(s));
    }
}
