/*
 * Schedules a repeating broadcast with ALARM_PUSH_ACTION every MILLIS = 5 × 60 × 1000 = 300000 ms
 * through AlarmManagerUtils.
 */
package com.valbenex.assistant.android.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 闹钟push工具.
 * * 为了执行一个不需要即时的任务，比如说每天定时的推送，我们推荐使用
 * AlarmManager.RTC或者AlarmManager.ELAPSED_REALTIME。因为使用闹钟唤醒设备的开支会比较大
 * 不适合在各个应用的定时任务里频繁启用，无论是通过PowerTutor或者WakeLock日志中都可以看出，
 * 唤醒设备是一个比较重且库存的操作，不适合频繁使用。
 */
public class AlarmPushUtil {

    public static final String ALARM_PUSH_ACTION = "COM.VALBENEX.ASSISTANT.KEEP_PUSH_ACTION";

    private static final long MILLIS = 5 * 60 * 1000;

    /**
     * 每5分钟触发一次
     */
    public void startAlarmPush(Context context) {
        Intent intent = new Intent(ALARM_PUSH_ACTION);

        // Request code 0 and no flags return the same PendingIntent on every call, so restarting
        // replaces the existing alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent, 0);

        AlarmManagerUtils.setRepeatBrodcast(context, pendingIntent, MILLIS);
    }

}
