/*
 * Dispatches push and alarm broadcasts by action. The keep-alive alarm and boot both re-register
 * the push channel, and boot also restarts the alarm. Schedule and ticket pushes carry a JSON
 * payload that is parsed, used to fetch a Trip or Ticket over the API, and turned into a
 * notification. Both fetches are asynchronous, so the notification is built in the success
 * callback, and a failed request or an unparsable payload shows nothing. createNoti is the shared
 * last step: it posts under a fixed id per kind and also toasts when the app is in the foreground.
 */
package com.valbenex.assistant.android.receiver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.avos.avospush.notification.NotificationCompat;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.AskDetailActivity;
import com.valbenex.assistant.android.activity.trip.TripDetailActivity;
import com.valbenex.assistant.android.bean.Ticket;
import com.valbenex.assistant.android.bean.Trip;
import com.valbenex.assistant.android.bean.event.RefreshCustomEvent;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.net.Log;
import com.valbenex.assistant.android.utils.AlarmPushUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息处理接收者.
 */
public class PushReceiver extends BroadcastReceiver {
    /**
     * 定时任务
     */
    public static final String SCHEDULE_ACTION = "schedule";
    /**
     * 票务消息
     */
    public static final String TICKET_ACTION = "ticket_message";

    /**
     * Used both as the notification id and as the PendingIntent request code for ticket pushes, so
     * a new ticket notification replaces the previous one.
     */
    public static final int TICKET_RECEIVER_TYPE = 2;

    /**
     * Notification id shared by every trip notification, so each new one replaces the last.
     */
    public static final int UPDATE_TRIP_TYPE = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("action: " + action);

        switch (action) {
            case AlarmPushUtil.ALARM_PUSH_ACTION: //保持推送存活，每隔5分钟注册一次channel
                App.sInstance.registerChannel();
                break;
            case Intent.ACTION_BOOT_COMPLETED: //开机自启，开启定时闹钟
                // The system drops pending alarms on reboot, so the repeating keep-alive alarm is
                // scheduled again here. The channel is registered at once rather than after the
                // first five-minute period.
                new AlarmPushUtil().startAlarmPush(context.getApplicationContext());
                App.sInstance.registerChannel();
                break;
            case SCHEDULE_ACTION:
                if (intent.getExtras() != null) {
                    // The channel is only logged; the payload travels on as the raw JSON string.
                    String channel = intent.getExtras().getString("com.avos.avoscloud.Channel");
                    String jsonData = intent.getExtras().getString("com.avos.avoscloud.Data");
                    Log.i("channel: " + channel);
                    handlerSchedule(context, jsonData);
                }
                break;
            case TICKET_ACTION:
                if (intent.getExtras() != null) {
                    String jsonData = intent.getExtras().getString("com.avos.avoscloud.Data");
                    try {
                        // A malformed payload is dropped here without a notification or log.
                        JSONObject pushData = new JSONObject(jsonData);
                        handlerTicketMessage(context, pushData);
                        Log.i(jsonData);
                    } catch (JSONException e) {
                    }
                }
                break;
        }
    }

    /**
     * Parses the schedule payload and hands it to getTrip. A parse error, or a missing trip_uuid
     * thrown from getTrip, is printed and nothing else happens.
     */
    private void handlerSchedule(Context context, String jsonData) {
        try {
            final JSONObject data = new JSONObject(jsonData);
            Log.i("data: " + data);
            getTrip(context, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handlerTicketMessage(final Context context, final JSONObject pushData) {
        //根据推送过来的id这里去获取一次
        //然后将这里的ticket放入到builder
        try {
            // A payload without an integer ticket_id throws here, so no request is made.
            int ticketId = pushData.getInt("ticket_id");
            BaseActivity.API.getTicket(ticketId).enqueue(new HttpCallBack<Ticket>() {
                @Override
                public void onSuccess(Ticket object) {
                    Intent intent = AskDetailActivity.getStartAction(context, object);
                    // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and
                    // replaces its extras with the newest ticket, matching the replaced
                    // notification.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, TICKET_RECEIVER_TYPE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    //创建Notification
                    createNoti(context, pushData, contentIntent, TICKET_RECEIVER_TYPE);
                }

                @Override
                public void onFailure(Throwable t, String message) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getTrip(final Context context, final JSONObject pushData) throws JSONException {
        BaseActivity.API.getTrip(pushData.getString("trip_uuid"), false).enqueue(new HttpCallBack<Trip>() {
            @Override
            public void onSuccess(Trip object) {
                // A null trip yields neither a notification nor a refresh event.
                if (object != null) {
                    createTripNoti(context, object, pushData);
                    // Subscribers receive the same Trip object that was just passed to
                    // updateTrips.
                    EventBus.getDefault().post(new RefreshCustomEvent(object));
                }
            }

            @Override
            public void onFailure(Throwable t, String message) {

            }
        });
    }

    private void createTripNoti(Context context, Trip trip, JSONObject pushData) {
        App.sInstance.updateTrips(trip);
        //点击跳转到tripDetailActivity
        Intent intent = TripDetailActivity.getStartActionIntent(context, trip);
        // The request code is next_push_day minus one, so 3 gives 2. Trips sharing that value
        // share one PendingIntent, and FLAG_UPDATE_CURRENT overwrites its extras with the latest
        // trip.
        PendingIntent contentIntent = PendingIntent
                .getActivity(context, trip.getNext_push_day() - 1, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        createNoti(context, pushData, contentIntent, UPDATE_TRIP_TYPE);
    }

    /**
     * 抽出来作为一个方法
     *
     * @param context      上下文
     * @param pushData     推送携带过来的数据
     * @param contentIntent 点击后需要启动的intent
     * @param notifyId     notifyId，只有相同id的才可以被覆盖
     */
    private void createNoti(Context context, JSONObject pushData, PendingIntent contentIntent, int notifyId) {
        // alert is read before title, so a payload lacking alert leaves both null. An empty or
        // missing title then falls back to the app name, while content may stay null.
        String content = null, title = null;
        try {
            content = pushData.getString("alert");
            title = pushData.getString("title");
        } catch (JSONException e) {
        }
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        NotificationManager mNotifyMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling notify with an id already on screen replaces that notification instead of adding
        // another.
        mNotifyMgr.notify(notifyId, mBuilder.build());

        //若App在前台，则弹出一个Toast提示
        if (isAppOnForeground(context)) {
            App.sInstance.mToaster.getSingleLongToast(content).show();
        }
    }

    /**
     * App是否在前台.
     */
    private boolean isAppOnForeground(Context context) {
        // Scans running processes for one whose name is this package and whose importance is
        // IMPORTANCE_FOREGROUND; a null process list counts as background.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
