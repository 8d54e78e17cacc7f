/*
 * Helpers that bring album tests from the app's start to the screen under test. Photos are written
 * into TestMediaStore, the album tab is opened, the scan permission is granted and the scan
 * started, then a book from the pager opens the editor, and its menu opens the check list.
 * openJapanBook and openFirstBook chain these steps in order; openDay, storyList and photos then
 * reach into the editor, and dragPhoto plays a long-press drag through the story list. Waits poll
 * with AppTestSupport.waitUntil and fail the test when a limit of 10 to 30 s passes.
 */
package com.valbenex.assistant.android.frag.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.activity.MainActivity;
import com.valbenex.assistant.android.activity.album.CheckListActivity;
import com.valbenex.assistant.android.activity.album.EditAlbumActivity;
import com.valbenex.assistant.android.activity.user.LoginActivity;
import com.valbenex.assistant.android.data.TestMediaStore;

import org.robolectric.RuntimeEnvironment;

/**
 * Album tests start as a user does: the app's main screen, the album tab, consent to the scan of
 * the photos a test took, then a book from the pager, its days and its check list.
 */
public final class AlbumTestSupport {
    /**
     * No instances are made; only the static helpers are used.
     */
    private AlbumTestSupport() {
    }

    /** Photos of a trip to Japan: day 1 two stories in Tokyo (2 + 1 photos), day 2 one in Kyoto. */
    public static void takeJapanTrip() {
        // tokyo1 and tokyo2 are ten minutes apart at nearly the same place and form one story,
        // while tokyo3, three hours later, forms the second, matching the counts in the javadoc.
        TestMediaStore.takePhoto("tokyo1", 2026, 3, 1, 10, 0, 35.6586, 139.7454);
        TestMediaStore.takePhoto("tokyo2", 2026, 3, 1, 10, 10, 35.6590, 139.7450);
        TestMediaStore.takePhoto("tokyo3", 2026, 3, 1, 13, 0, 35.6586, 139.7454);
        TestMediaStore.takePhoto("kyoto", 2026, 3, 2, 11, 0, 35.0037, 135.7788);
    }

    /**
     * A trip to Paris of as many photos as a printed book needs: on day 1 a story of 12 and, after
     * 42 minutes, one of 13; on day 2 a story of 15.
     */
    public static void takeBookOfPhotos() {
        // Trace for a count of 40: i 0 to 11 take day 10 at minutes 0 to 22. For i 12 to 24, 40 is
        // added, so i=12 gets 24+40=64, which is 42 minutes after i=11. For i 25 to 39, the
        // minutes restart at 0 on day 11. Day 2 always gets the count minus 25, so its 15 photos
        // need a count of 40.
        for (int i = 0; i < Configs.ALBUM_MIN_IMAGE_COUNT; i++) {
            int day = i < 25 ? 10 : 11;
            int minute = (i % 25) * 2 + (i >= 12 && i < 25 ? 40 : 0);
            TestMediaStore.takePhoto("paris" + i, 2026, 6, day, 9, minute, 48.8575, 2.3621);
        }
    }

    public static AlbumsFrag openAlbumTab(MainActivity main) {
        UserSteps.tab(main, 1);
        // The album tab's fragment is looked up in the main_centent container after the tab
        // switch.
        return (AlbumsFrag) main.getSupportFragmentManager().findFragmentById(R.id.main_centent);
    }

    /** Consents to the scan on the album tab and waits for the given number of books. */
    public static void consentAndBuild(AlbumsFrag frag, int books) {
        // Read permission is granted before the start button is clicked, so the scan can read the
        // photos.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        frag.getView().findViewById(R.id.album_scan_start).performClick();
        ViewPager pager = (ViewPager) frag.getView().findViewById(R.id.album_viewpager);
        // The pager's page count is the number of books built, and the scan is given up to 15 s.
        assertTrue(AppTestSupport.waitUntil(() -> pager.getAdapter().getCount() == books, 15000));
    }

    /** From the app's start to the editor of the first book, built from the photos taken. */
    public static EditAlbumActivity openFirstBook() {
        MainActivity main = UserSteps.startMain();
        AlbumsFrag frag = openAlbumTab(main);
        consentAndBuild(frag, 1);
        ViewPager pager = (ViewPager) frag.getView().findViewById(R.id.album_viewpager);
        // The first book's page is found by its tag 0. Clicking it starts the editor, which
        // startNext brings up.
        pager.findViewWithTag(0).performClick();
        return (EditAlbumActivity) AppTestSupport.startNext(main);
    }

    /** A new device whose camera holds the photos of takeJapanTrip, from the app's start to the editor of its book. */
    public static EditAlbumActivity openJapanBook() {
        // Order matters: the server and the media store are set up before the photos are taken,
        // and the photos before the scan in openFirstBook.
        AppTestSupport.server();
        TestMediaStore.install();
        takeJapanTrip();
        return openFirstBook();
    }

    /** The editor of the book, turned to the given day (1-based). */
    public static EditDayFrag openDay(EditAlbumActivity edit, int day) {
        ((ViewPager) edit.findViewById(R.id.view_pager)).setCurrentItem(day);
        // Pager position day shows the page whose day argument is day minus 1, so openDay(edit, 1)
        // selects position 1 and returns the fragment with day 0. idle lets the pager attach that
        // fragment first.
        AppTestSupport.idle();
        for (Fragment f : edit.getSupportFragmentManager().getFragments()) {
            if (f instanceof EditDayFrag && f.getArguments().getInt("day") == day - 1) {
                return (EditDayFrag) f;
            }
        }
        // Fails the test when no attached fragment carries that day.
        throw new AssertionError("no page for day " + day);
    }

    public static RecyclerView storyList(EditDayFrag frag) {
        return (RecyclerView) frag.getView().findViewById(R.id.story_list);
    }

    /** The photo strip of the story at the given position of a day's story list. */
    public static RecyclerView photos(RecyclerView stories, int position) {
        // The position must be laid out, since findViewHolderForAdapterPosition gives a holder
        // only for bound views.
        return (RecyclerView) stories.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.story_image_list);
    }

    /**
     * Screen coordinates of the view's centre, using integer halves of its width and height.
     */
    private static int[] centre(View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        return new int[]{loc[0] + view.getWidth() / 2, loc[1] + view.getHeight() / 2};
    }

    /** A touch event at a screen point, as the story list receives it. */
    private static void touch(RecyclerView list, long down, int action, int[] at) {
        // The point comes in screen coordinates; offsetting it by the list's own screen location
        // turns it into the list-local coordinates that dispatchTouchEvent expects. The event is
        // recycled after dispatch, and the looper is idled so the list's handlers run before the
        // next event.
        int[] loc = new int[2];
        list.getLocationOnScreen(loc);
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        e.offsetLocation(-loc[0], -loc[1]);
        list.dispatchTouchEvent(e);
        e.recycle();
        AppTestSupport.idle();
    }

    /** A long press on a photo of the day's story list, a move onto another photo and the release there. */
    public static void dragPhoto(RecyclerView stories, View photo, View onto) {
        AppTestSupport.advance(100);
        int[] from = centre(photo);
        int[] to = centre(onto);
        // All events share one down time, so the list treats them as one gesture. The first move
        // goes halfway between the two centres, the second onto the target, and the release lands
        // there.
        long down = SystemClock.uptimeMillis();
        touch(stories, down, MotionEvent.ACTION_DOWN, from);
        AppTestSupport.advance(700);   // a long press picks the photo up
        touch(stories, down, MotionEvent.ACTION_MOVE, new int[]{(from[0] + to[0]) / 2, (from[1] + to[1]) / 2});
        touch(stories, down, MotionEvent.ACTION_MOVE, to);
        touch(stories, down, MotionEvent.ACTION_UP, to);
    }

    /** From the app's start to the check list of the first book. */
    public static CheckListActivity openCheckList() {
        return openCheckList(openFirstBook());
    }

    /** The check list of the book open in the editor. */
    public static CheckListActivity openCheckList(EditAlbumActivity edit) {
        shadowOf(edit).clickMenuItem(R.id.menu_checklist);
        return (CheckListActivity) AppTestSupport.startNext(edit);
    }

    /** Logs in as the check list asks, then sends the book; returns the order screen opened. */
    public static Intent uploadAfterLogin(CheckListActivity check) {
        // The first print click starts LoginActivity instead of uploading. After UserSteps.login,
        // a second click sends the book, and up to 30 s is allowed for the order screen to start.
        check.findViewById(R.id.check_list_print).performClick();
        Intent login = shadowOf(check).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        UserSteps.login();
        check.findViewById(R.id.check_list_print).performClick();
        return AppTestSupport.nextStarted(check, 30000);
    }

    /** Waits for a crop screen's photo, which is decoded off the main thread, to show. */
    public static void awaitCropPhoto(Activity crop) {
        ImageView view = (ImageView) crop.findViewById(R.id.crop_view);
        assertTrue(AppTestSupport.waitUntil(() -> view.getDrawable() != null, 10000));
    }

    /** The first view of the given type in the tree, depth first. */
    public static View find(View view, Class<?> type) {
        // A pre-order search: the view itself is checked before its children, and the first match
        // in child order is returned, or null when the tree holds none.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
