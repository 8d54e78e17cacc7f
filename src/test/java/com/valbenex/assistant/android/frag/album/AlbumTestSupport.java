package com.valbenex.assistant.android.frag.album;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.MainActivity;
import com.valbenex.assistant.android.data.TestMediaStore;

import org.robolectric.RuntimeEnvironment;

/**
 * Album tests start as a user does: the app's main screen, the album tab, consent to the scan of
 * the photos a test took, then a book from the pager.
 */
public final class AlbumTestSupport {
    private AlbumTestSupport() {
    }

    /** Photos of a trip to Japan: day 1 two stories in Tokyo (2 + 1 photos), day 2 one in Kyoto. */
    public static void takeJapanTrip() {
        TestMediaStore.takePhoto("tokyo1", 2026, 3, 1, 10, 0, 35.6586, 139.7454);
        TestMediaStore.takePhoto("tokyo2", 2026, 3, 1, 10, 10, 35.6590, 139.7450);
        TestMediaStore.takePhoto("tokyo3", 2026, 3, 1, 13, 0, 35.6586, 139.7454);
        TestMediaStore.takePhoto("kyoto", 2026, 3, 2, 11, 0, 35.0037, 135.7788);
    }

    public static MainActivity startMain() {
        MainActivity main = (MainActivity) AppTestSupport.startIntent(
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppTestSupport.settle();
        return main;
    }

    public static AlbumsFrag openAlbumTab(MainActivity main) {
        ((RadioGroup) main.findViewById(R.id.main_radiogroup)).getChildAt(1).performClick();
        AppTestSupport.idle();
        return (AlbumsFrag) main.getSupportFragmentManager().findFragmentById(R.id.main_centent);
    }

    /** Consents to the scan on the album tab and waits for the given number of books. */
    public static void consentAndBuild(AlbumsFrag frag, int books) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        frag.getView().findViewById(R.id.album_scan_start).performClick();
        ViewPager pager = (ViewPager) frag.getView().findViewById(R.id.album_viewpager);
        assertTrue(AppTestSupport.waitUntil(() -> pager.getAdapter().getCount() == books, 15000));
    }

    /** From the app's start to the editor of the first book, built from the photos taken. */
    public static Activity openFirstBook() {
        MainActivity main = startMain();
        AlbumsFrag frag = openAlbumTab(main);
        consentAndBuild(frag, 1);
        ViewPager pager = (ViewPager) frag.getView().findViewById(R.id.album_viewpager);
        pager.findViewWithTag(0).performClick();
        return AppTestSupport.startNext(main);
    }
}
