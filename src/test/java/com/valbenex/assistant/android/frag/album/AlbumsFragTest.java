package com.valbenex.assistant.android.frag.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.activity.MainActivity;
import com.valbenex.assistant.android.activity.album.EditAlbumActivity;
import com.valbenex.assistant.android.bean.album.Book;
import com.valbenex.assistant.android.bean.album.Day;
import com.valbenex.assistant.android.bean.album.Story;
import com.valbenex.assistant.android.data.BookRepository;
import com.valbenex.assistant.android.data.TestMediaStore;
import com.valbenex.assistant.android.dialog.AdDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumsFragTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
        TestMediaStore.install();
    }

    @Test
    public void consentBuildsBooksFromAbroadCameraPhotos_andABookOpensItsEditor() {
        AlbumTestSupport.takeJapanTrip();
        TestMediaStore.takePhoto("beijing", 2026, 3, 1, 12, 0, 39.9139, 116.4103);
        TestMediaStore.takePhoto("paris", 2026, 6, 10, 9, 0, 48.8575, 2.3621);

        MainActivity main = UserSteps.startMain();
        AlbumsFrag frag = AlbumTestSupport.openAlbumTab(main);
        assertTrue(AppTestSupport.waitUntil(() -> frag.getChildFragmentManager().findFragmentByTag(AdDialog.TAG) != null, 5000));
        AlbumTestSupport.consentAndBuild(frag, 2);

        List<Book> books = BookRepository.newInstance().getBooks().toBlocking().single();
        Book paris = books.get(0);
        Book japan = books.get(1);
        assertEquals(1, paris.getDays().size());
        assertEquals("[France]", paris.getCountries().toString());
        assertEquals(2, japan.getDays().size());
        assertEquals("[Japan]", japan.getCountries().toString());
        assertTrue(new File(japan.getCoverLocalPath()).length() > 0);
        assertEquals(main.getString(R.string.album_info, 1, 1),
                ((TextView) frag.getView().findViewById(R.id.album_info)).getText().toString());

        ViewPager pager = (ViewPager) frag.getView().findViewById(R.id.album_viewpager);
        pager.findViewWithTag(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EditAlbumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(paris.getId(), ((Book) next.getSerializableExtra("book")).getId());
    }

    @Test
    public void newPhotosAfterTheLastScan_showTheSnackbarThatAddsThem() {
        TestMediaStore.takePhoto("seoul2", 2026, 7, 2, 9, 0, 37.5743, 126.9849);
        AlbumTestSupport.consentAndBuild(AlbumTestSupport.openAlbumTab(UserSteps.startMain()), 1);
        // taken after the scan: the day before that trip, and in China
        long later = System.currentTimeMillis() + 1000;
        TestMediaStore.takePhoto("seoul", 2026, 7, 1, 9, 0, 37.5743, 126.9849).setLastModified(later);
        TestMediaStore.takePhoto("shanghai", 2026, 7, 1, 12, 0, 31.2304, 121.4737).setLastModified(later);

        AlbumsFrag frag = AlbumTestSupport.openAlbumTab(UserSteps.startMain());
        View snackbar = frag.getView().findViewById(R.id.album_sync_layout);
        assertTrue(AppTestSupport.waitUntil(() -> snackbar.getVisibility() == View.VISIBLE, 5000));
        assertEquals(frag.getResources().getString(R.string.add_new_photo_msg, 1),
                ((TextView) frag.getView().findViewById(R.id.album_sync_msg)).getText().toString());

        frag.getView().findViewById(R.id.album_scan_new_photo_btn).performClick();
        assertEquals(View.GONE, snackbar.getVisibility());
        assertTrue(AppTestSupport.waitUntil(() -> {
            List<Day> days = BookRepository.newInstance().getBooks().toBlocking().single().get(0).getDays();
            return days.size() == 2 && days.get(0).getStorys().get(0).getLocation() != null;
        }, 10000));
        Book seoul = BookRepository.newInstance().getBooks().toBlocking().single().get(0);
        assertEquals("[South Korea]", seoul.getCountries().toString());
        assertEquals(1, seoul.getDays().get(0).getDay());   // the days come in day order
        Story story = seoul.getDays().get(0).getStorys().get(0);
        assertEquals("Seoul", story.getLocation());
        assertEquals(1, story.getSelectedImages().size());
    }

    @Test
    public void storageDeniedForGood_offersTheAppSettings() {
        AlbumsFrag frag = AlbumTestSupport.openAlbumTab(UserSteps.startMain());
        AppTestSupport.settle();
        frag.getView().findViewById(R.id.album_scan_start).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(frag.getActivity()).getNextStartedActivity().getAction());
        frag.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        Intent next = shadowOf(frag.getActivity()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", next.getAction());
        assertEquals("package:" + frag.getActivity().getPackageName(), next.getData().toString());
        assertTrue(BookRepository.newInstance().getBooks().toBlocking().single().isEmpty());
    }

    @Test
    public void theAd_tabRebuilt_screenRecreatedWithIt_andAnswersAfterLeaving() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AlbumsFrag frag = AlbumTestSupport.openAlbumTab(main);
        assertTrue(AppTestSupport.waitUntil(() -> frag.getChildFragmentManager().findFragmentByTag(AdDialog.TAG) != null, 5000));
        // the tab's view rebuilt for the same fragment
        main.getSupportFragmentManager().beginTransaction().detach(frag).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(frag).commitNow();
        AppTestSupport.idle();

        controller.recreate();
        AppTestSupport.idle();
        AlbumsFrag restored = (AlbumsFrag) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_centent);
        assertNotNull(restored.getChildFragmentManager().findFragmentByTag(AdDialog.TAG));

        // the ad asked for, then the screen left before it comes: the home key, then back
        restored.getView().findViewById(R.id.album_ad).performClick();
        controller.pause().stop();
        AppTestSupport.idle();
        controller.start().resume();
        restored.getView().findViewById(R.id.album_ad).performClick();
        controller.pause().stop().destroy();
        AppTestSupport.idle();
    }
}
