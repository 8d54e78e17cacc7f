/*
 * Runs the app's main looper by hand and holds the single in-process ApiServer used by the tests
 * and by LaunchApp. Every wait here polls: it idles the looper, checks a condition, then sleeps
 * briefly in real time so network threads can post their answers. startIntent runs an activity
 * through its whole start-up, and startNext, nextStarted and returnResult take the intents an
 * activity queued with Robolectric's shadow, so the caller decides which screen runs next.
 * server() must run before any screen sends requests, because only it starts the server.
 */
package com.valbenex.assistant.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;

/**
 * Shared by the tests and the start: the in-process replacement server and the main looper.
 * Network answers arrive on OkHttp's threads and are posted to the main looper, so waiting means
 * idling the looper until a condition holds; looper time moves only when asked to.
 */
public final class AppTestSupport {
    public static final int PORT = 18321;
    /**
     * Null until the first server() call and then kept for the JVM's lifetime, so later calls
     * reset this instance instead of binding PORT a second time.
     */
    private static ApiServer sServer;

    private AppTestSupport() {
    }

    /** Starts the server once per JVM and clears its state, so each test starts as a new device. */
    public static ApiServer server() {
        if (sServer == null) {
            sServer = ApiServer.start(PORT);
        } else {
            sServer.reset();
        }
        return sServer;
    }

    /**
     * Runs everything already due on the main looper without moving its clock, so delayed messages
     * stay pending until advance.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves looper time on, running what falls due (the app's one-second timer ticks too). */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds or the real-time timeout passes. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
        // The deadline is in wall-clock time, not looper time, because answers come from real
        // threads and the looper clock does not move here.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Idling before the check lets answers already posted be handled first, and the
            // condition is checked at least once even when timeoutMillis is 0.
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The deadline is tested after the condition, so a condition that holds right at the
            // deadline still returns true.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and reports the wait as failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets pending network answers arrive: idles for a short real time. */
    public static void settle() {
        long end = System.currentTimeMillis() + 600;
        // The condition only watches the clock, so this returns after about 600 ms of idling in 20
        // ms sleeps (roughly 30 rounds); the 1000 ms timeout is only a cap.
        waitUntil(() -> System.currentTimeMillis() > end, 1000);
    }

    /** Scrolls the list to its last row and lets a page it asks for arrive; the rows it then holds. */
    public static int scrollToTheEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        // Read after settle, so rows from a page the scroll asked for are counted: 20 rows before
        // and a page of 20 arriving gives 40.
        return list.getAdapter().getItemCount();
    }

    /** Starts the activity that the given one asked Android to start, if any, as Android would. */
    public static Activity startNext(Activity from) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // queued one or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        return startIntent(next);
    }

    /** Idles until the activity asks Android to start another (once an answer arrives, say); its intent. */
    public static Intent nextStarted(Activity from, long timeoutMillis) {
        // peek does not remove the intent, so the get that follows returns the same one.
        assertTrue("nothing started", waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null, timeoutMillis));
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits for the screen the test drove to finish and hands its result to the one that started it. */
    public static void returnResult(Activity from, Activity to) {
        assertTrue(waitUntil(from::isFinishing, 10000));
        // receiveResult finds the request code from this intent, so it must be the one that `to`
        // started for a result.
        Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    public static Activity startIntent(Intent intent) {
        try {
            // The intent must name an explicit component; getComponent() is null otherwise and
            // this line throws.
            String name = intent.getComponent().getClassName();
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            // A non-null targetActivity marks an alias; Class.forName on the alias name would find
            // no class.
            if (info != null && info.activityInfo.targetActivity != null) {
                name = info.activityInfo.targetActivity;   // an activity-alias
            }
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            // setup() takes the activity through create, start, post-create, resume and visible
            // before the looper is idled for posted work.
            Activity activity = controller.setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
