package com.valbenex.assistant.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.PushService;
import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.activity.AskDetailActivity;
import com.valbenex.assistant.android.activity.trip.TripDetailActivity;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.bean.Ticket;
import com.valbenex.assistant.android.bean.Trip;
import com.valbenex.assistant.android.framework.App;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private Application mApp;
    private NotificationManager mNotifications;

    @Before
    public void setUp() {
        AppTestSupport.server();
        mApp = RuntimeEnvironment.getApplication();
        mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void push(String action, String data) {
        Intent intent = new Intent(action);
        if (data != null) {
            intent.putExtra("com.avos.avoscloud.Channel", "user_" + App.sInstance.getCurrentUser().getId());
            intent.putExtra("com.avos.avoscloud.Data", data);
        }
        mApp.sendBroadcast(intent);
        AppTestSupport.settle();
    }

    private Notification shown(int id) {
        AppTestSupport.waitUntil(() -> shadowOf(mNotifications).getNotification(id) != null, 5000);
        return shadowOf(mNotifications).getNotification(id);
    }

    private static String opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void aScheduleRefreshesTheTripAndItsNotificationOpensIt() throws Exception {
        List<String> log = new ArrayList<>();
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(new Handler() {
            @Override public void publish(LogRecord record) { log.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        UserSteps.login();
        Trip made = UserSteps.makeTrip();
        UserSteps.main();
        SimpleTrip mine = App.sInstance.findTripByUuid(made.getUuid());
        mine.setCountdown(9999);
        mine.setNext_push_day(99);

        push("schedule", "{\"trip_uuid\":\"" + made.getUuid() + "\",\"alert\":\"第二天的行程已更新\",\"title\":\"行程\"}");
        Notification notification = shown(PushReceiver.UPDATE_TRIP_TYPE);
        assertEquals("行程", shadowOf(notification).getContentTitle().toString());
        assertEquals("第二天的行程已更新", shadowOf(notification).getContentText().toString());
        assertEquals(TripDetailActivity.class.getName(), opens(notification));
        // the server's answer replaced what the app held (its values move with time: a 5-s making)
        assertTrue(mine.getCountdown() <= 5);
        assertTrue(mine.getNext_push_day() <= 5);
        // the requests carried the user's token; a release build's log holds neither it nor bodies
        assertFalse(log.toString().contains(App.sInstance.getCurrentUser().getAuthentication_token()));
    }

    @Test
    public void aTicketMessageOpensTheConsultation_badPushesAreDropped() throws Exception {
        UserSteps.login();
        Trip made = UserSteps.makeTrip();
        Ticket ticket = UserSteps.ask(made.getUuid(), "请问第三天可以自驾吗？");

        push("schedule", "not json");
        push("schedule", "{\"alert\":\"no trip\"}");
        push("schedule", "{\"trip_uuid\":\"no-such-trip\",\"alert\":\"x\"}");
        push("ticket_message", "{\"alert\":\"no ticket\"}");
        push("ticket_message", null);
        assertTrue(shadowOf(mNotifications).getAllNotifications().isEmpty());

        push("ticket_message", "{\"ticket_id\":" + ticket.getId() + ",\"alert\":\"规划师回复了你\"}");
        Notification notification = shown(PushReceiver.TICKET_RECEIVER_TYPE);
        assertEquals(AskDetailActivity.class.getName(), opens(notification));
        // no title in the push: the app's name
        assertEquals(mApp.getString(com.valbenex.assistant.android.R.string.app_name),
                shadowOf(notification).getContentTitle().toString());
    }

    @Test
    public void bootStartsTheKeepAliveAlarmWhichRegistersTheChannelAgain() throws Exception {
        String channel = "udid_" + App.sInstance.getCurrentUser().getUdid();
        PushService.unsubscribe(mApp, channel);
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppTestSupport.idle();
        assertTrue(PushService.getSubscribedChannels().contains(channel));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());

        // the channel got lost; the alarm's broadcast reaches PushReceiver, which registers it again
        PushService.unsubscribe(mApp, channel);
        alarm.operation.send();
        AppTestSupport.idle();
        assertTrue(PushService.getSubscribedChannels().contains(channel));
        assertFalse(PushService.getSubscribedChannels().isEmpty());
        assertNull(shadowOf(mApp).getNextStartedService());
    }
}
