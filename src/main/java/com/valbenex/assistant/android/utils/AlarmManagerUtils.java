/*
 * Wraps AlarmManager to schedule a broadcast PendingIntent either once at an absolute time or
 * repeatedly at a fixed period counted from now.
 */
package com.valbenex.assistant.android.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

/**
 * AlarmManager(闹钟)相关工具类
 */
public class AlarmManagerUtils {

    /**
     * 一次性任务
     */
    private static final int ONCE_ALARM_TASK_TYPE = 1;

    /**
     * 轮询任务
     */
    private static final int REPEAT_ALARM_TASK_TYPE = 2;

    /**
     * 发送一个只执行一次的闹钟广播
     *
     * @param context       上下文
     * @param pendingIntent 携带数据的意图,一般由PendingIntent.getBroadcast()获取
     * @param millions      执行时间
     */
    public static void sendUpdapteBroadcast(Context context, PendingIntent pendingIntent, long millions) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Type 1 is AlarmManager.RTC, so millions must be a wall-clock time in epoch milliseconds.
        // A later call with an equal PendingIntent replaces this alarm.
        am.set(ONCE_ALARM_TASK_TYPE, millions, pendingIntent);
    }

    /**
     * 设置重复性闹钟广播
     *
     * @param context       上下文
     * @param pendingIntent 携带数据的意图,一般由PendingIntent.getBroadcast()获取
     * @param period        多少毫秒发送一次
     */
    public static void setRepeatBrodcast(Context context, PendingIntent pendingIntent, long period) {
        AlarmManager am = null;
        // For example, a period of 300000 fires first 300000 ms after the call, then every 300000
        // ms.
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 轮询任务按开机时长计时，首次触发时间也需以开机时长为基准
        am.setRepeating(REPEAT_ALARM_TASK_TYPE, SystemClock.elapsedRealtime() + period, period, pendingIntent);
    }
}
