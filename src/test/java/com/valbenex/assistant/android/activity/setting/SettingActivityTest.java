/*
 * Tests the settings screen and the update check behind it. The first test writes a 4096-byte file
 * into the cache dir, then checks the version shown, cache clearing, the version check, the hidden
 * five-tap copy and logout. runningVersion and channel rewrite the package info that Robolectric
 * reports. offersUpdate resets toasts and dialogs, runs CheckUpdatePresenter and reports whether a
 * dialog is showing. The second test uses these helpers to compare versions against the server's
 * row for each channel, and follows an offered download through to the install intent.
 */
package com.valbenex.assistant.android.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.avos.avoscloud.PushService;
import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.activity.MainActivity;
import com.valbenex.assistant.android.activity.guide.FirstGuideActivity;
import com.valbenex.assistant.android.bean.User;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.presenter.CheckUpdatePresenter;
import com.valbenex.assistant.android.receiver.DownloadCompleteRecriver;
import com.valbenex.assistant.android.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @Test
    public void cacheVersionCheckCopyAndLogout() throws Exception {
        UserSteps.login();
        User user = App.sInstance.getCurrentUser();
        Application app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "old"))) {
            // 4096 bytes ensures the cache size shown is above 0KB before clearing.
            out.write(new byte[4096]);
        }
        Activity setting = AppTestSupport.startIntent(new Intent(app, SettingActivity.class));
        assertEquals("1.0.0", ((TextView) setting.findViewById(R.id.setting_version_name)).getText().toString());
        TextView cache = (TextView) setting.findViewById(R.id.setting_cache_name);
        assertNotEquals("0KB", cache.getText().toString());
        setting.findViewById(R.id.setting_clear_cache).performClick();
        // After clearing, the size reads exactly "0KB".
        assertEquals("0KB", cache.getText().toString());

        // the server's row for channel "dev" holds this version
        setting.findViewById(R.id.setting_current_release).performClick();
        AppTestSupport.idle();
        assertEquals(setting.getString(R.string.current_new_version), ShadowToast.getTextOfLatestToast());

        // Five taps on the hidden row copy account details to the clipboard.
        for (int i = 0; i < 5; i++) {
            setting.findViewById(R.id.setting_hecker).performClick();
        }
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // the id only: the token stays out of the clipboard, which other apps can read
        assertEquals("id:" + user.getId() + "\n", clip.getPrimaryClip().getItemAt(0).getText().toString());

        setting.findViewById(R.id.setting_logout).performClick();
        // After logout the user is no longer logged in but keeps the same device udid, the stored
        // user is gone and the trips are emptied.
        assertFalse(App.sInstance.isLogined());
        assertEquals(user.getUdid(), App.sInstance.getCurrentUser().getUdid());
        assertNull(PrefUtils.getInstance().getUser());
        assertTrue(App.sInstance.isEmptyTrips());
        // The push subscription moves from the user's channel to the device's channel.
        assertFalse(PushService.getSubscribedChannels().contains("user_" + user.getId()));
        assertTrue(PushService.getSubscribedChannels().contains("udid_" + user.getUdid()));
        // Logout finishes settings and opens the first guide.
        assertTrue(setting.isFinishing());
        assertEquals(FirstGuideActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    private static void runningVersion(String versionName) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getInternalMutablePackageInfo exposes the info the shadow package manager serves, so
        // later reads of the version name see this value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    private static void channel(String channel) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The channel is a metadata entry, so this requires metaData to be non-null.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", channel);
    }

    private static boolean offersUpdate(Context context, String versionName, boolean showInfo) throws Exception {
        runningVersion(versionName);
        ShadowToast.reset();
        // Both resets are needed so that a dialog or toast from an earlier call is not counted.
        ShadowDialog.reset();
        new CheckUpdatePresenter(context).checkUpdate(showInfo);
        AppTestSupport.idle();
        // True only when a dialog exists and is still showing.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void aNewerVersionIsOfferedAtEachStartAndItsDownloadIsInstalled() throws Exception {
        runningVersion("0.9.0");
        // Starting main while running an older version triggers the check at start, so the dialog
        // is already up.
        MainActivity main = UserSteps.startMain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // The download id is read from a static field on the receiver, set when the positive
        // button queues the download.
        long id = DownloadCompleteRecriver.mDownloadId;
        DownloadManager.Request request = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        assertEquals("http://localhost:18321/files/apk/valbenex-assistant.apk", shadowOf(request).getUri().toString());

        Application app = RuntimeEnvironment.getApplication();
        // A completion broadcast for a different id (id + 1) must not start an install.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        AppTestSupport.idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppTestSupport.idle();
        // The matching id starts an ACTION_VIEW intent with the package-archive type on the
        // downloaded file.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("/valbenex-assistant.apk"));

        // against the server's "1.0.0": a version that it begins with is older
        assertTrue(offersUpdate(main, "1.0", false));
        assertFalse(offersUpdate(main, "1.0.0", false));
        assertNull(ShadowToast.getTextOfLatestToast());
        // With showInfo true, an up-to-date check shows a toast; with showInfo false just above,
        // it stayed silent.
        assertFalse(offersUpdate(main, "1.0.0", true));
        assertEquals(main.getString(R.string.current_new_version), ShadowToast.getTextOfLatestToast());
        // parts compare as numbers: channel "beta" holds 1.10, newer than 1.9
        channel("beta");
        assertTrue(offersUpdate(main, "1.9", false));
        assertFalse(offersUpdate(main, "1.10", false));
        // a channel with no row offers nothing
        channel("none");
        // Even with showInfo true, a channel with no row shows no dialog.
        assertFalse(offersUpdate(main, "1.0.0", true));
    }
}
