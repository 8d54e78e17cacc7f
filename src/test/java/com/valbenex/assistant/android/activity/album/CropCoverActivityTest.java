/*
 * Robolectric test that the cover crop screen finishes itself with an error toast when its photo
 * cannot be loaded. It tries once with a missing local file and once with a server file that does
 * not exist. crop() builds each start intent from a photo path and a fresh output path taken from
 * App.generateImagePath.
 */
package com.valbenex.assistant.android.activity.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.framework.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CropCoverActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    /**
     * Starts the crop screen with the given photo and an output path, and checks nothing itself.
     */
    private static CropCoverActivity crop(String photo) {
        return (CropCoverActivity) AppTestSupport.startIntent(new Intent(App.sInstance, CropCoverActivity.class)
                .putExtra("photo", photo).putExtra("output", App.generateImagePath("cover")));
    }

    @Test
    public void aPhotoGoneOrNotOnTheServer_endsTheCropWithItsToast() {
        CropCoverActivity gone = crop(App.sInstance.getCacheDir() + "/gone.jpg");
        View view = gone.findViewById(R.id.crop_view);   // dragged before any photo is set
        // A drag before any photo is loaded must not stop the screen from finishing with the
        // crop-failed toast.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 200, 150, 0));
        assertTrue(AppTestSupport.waitUntil(gone::isFinishing, 5000));
        assertEquals(gone.getString(R.string.err_crop_failed), ShadowToast.getTextOfLatestToast());

        // A URL the test server does not hold must end the screen with the download-failed toast
        // instead.
        CropCoverActivity missing = crop("http://localhost:18321/files/uploads/missing.jpg!w360");
        assertTrue(AppTestSupport.waitUntil(missing::isFinishing, 5000));
        assertEquals(missing.getString(R.string.err_down_failed), ShadowToast.getTextOfLatestToast());
    }
}
