/*
 * Tests the "my" tab of the main screen for a logged-in user: the account name, the avatar upload,
 * each row's target screen, and the share and free-ask actions. openMyTab logs in, starts
 * MainActivity and switches to tab 3; every test but the last relies on it. The avatar test plays
 * the picture chooser and the crop screen by feeding their results back through receiveResult and
 * writing small files where the app expects them, then checks the uploaded file on the server. The
 * last test destroys the screen before the free-ask answer arrives.
 */
package com.valbenex.assistant.android.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.avos.avoscloud.feedback.FeedbackAgent;
import com.avos.avoscloud.feedback.ThreadActivity;
import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.activity.LittleGiftActivity;
import com.valbenex.assistant.android.activity.MainActivity;
import com.valbenex.assistant.android.activity.WebActivity;
import com.valbenex.assistant.android.activity.pay.OrderActivity;
import com.valbenex.assistant.android.activity.setting.ChoosePicActivity;
import com.valbenex.assistant.android.activity.setting.ManagerPlaceActivity;
import com.valbenex.assistant.android.activity.setting.SettingActivity;
import com.valbenex.assistant.android.activity.user.AccountActivity;
import com.valbenex.assistant.android.bean.User;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyFragTest {

    @Before
    public void setUp() {
        // Each test starts against a server that knows no session.
        AppTestSupport.server();
    }

    private MainActivity openMyTab() {
        UserSteps.login();
        MainActivity main = UserSteps.startMain();
        UserSteps.tab(main, 3);
        return main;
    }

    @Test
    public void theTabShowsTheUserAndACroppedPictureBecomesTheAvatar() throws Exception {
        MainActivity main = openMyTab();
        // The name is filled in once the user is read from the server, so the test waits up to
        // 5000 ms for it.
        assertTrue(AppTestSupport.waitUntil(() -> "WeChat user".equals(
                ((TextView) main.findViewById(R.id.tv_my_account_name)).getText().toString()), 5000));
        AppTestSupport.settle();
        // the user read again from the server is still logged in
        assertTrue(App.sInstance.isLogined());

        // Storage permission is granted before the tap, so tapping the avatar goes straight to the
        // picture chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.iv_my_image).performClick();
        Intent choose = shadowOf(main).getNextStartedActivity();
        assertEquals(ChoosePicActivity.class.getName(), choose.getComponent().getClassName());
        File picture = new File(main.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The file's bytes are never decoded here; the test follows only its path and, later,
            // the byte count.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getPath());
        // The chooser's result carries the list of picked paths under the
        // "intent_selected_picture" extra.
        shadowOf(main).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putExtra("intent_selected_picture", picked));
        AppTestSupport.idle();

        // the square crop; its screen answers with the cropped file where it was asked to write it
        Intent crop = shadowOf(main).getNextStartedActivity();
        // The crop request asks for a 1 by 1 aspect, that is, a square.
        assertEquals(1, crop.getIntExtra("aspect_x", 0));
        assertEquals(1, crop.getIntExtra("aspect_y", 0));
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the cropped file itself at the path of the output uri, as the crop
        // screen would.
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 9, 9, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        User user = App.sInstance.getCurrentUser();
        // The upload runs in the background; the wait ends when the avatar address points under
        // the server's uploads.
        assertTrue(AppTestSupport.waitUntil(() -> user.getAvatar_url() != null
                && user.getAvatar_url().startsWith("http://localhost:18321/files/uploads/"), 5000));
        assertEquals(main.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());

        User onServer = BaseActivity.API.getUser(user.getId()).execute().body();
        assertEquals(user.getAvatar_url(), onServer.getAvatar_url());
        try (InputStream in = new URL(onServer.getAvatar_url()).openStream()) {
            // The server returns the 6 bytes written as the crop, not the 7 of the picked picture,
            // so the cropped file is what was uploaded.
            assertEquals(6, in.readAllBytes().length);
        }
    }

    @Test
    public void eachRowOpensItsScreenOrAction() {
        MainActivity main = openMyTab();
        // The phone is set so the feedback thread can take it as its contact, as checked after the
        // loop.
        App.sInstance.getCurrentUser().setPhone("13812345678");
        // Each row pairs a clickable view id with the activity class it should start.
        Object[][] rows = {
                {R.id.my_account, AccountActivity.class},
                {R.id.my_order, OrderActivity.class},
                {R.id.my_little_gift, LittleGiftActivity.class},
                {R.id.setting_manager_place, ManagerPlaceActivity.class},
                {R.id.my_setting, SettingActivity.class},
                {R.id.setting_back_option, ThreadActivity.class},
                {R.id.setting_about_ours, WebActivity.class},
        };
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            AppTestSupport.idle();
            // Each call removes the intent it returns, so every row is checked against the screen
            // that its own tap started.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            if (row[1] == ManagerPlaceActivity.class) {
                // The place manager row passes the type extra with the value shown here.
                assertEquals(292, next.getIntExtra("type", 0));
            } else if (row[1] == WebActivity.class) {
                assertEquals(main.getString(R.string.about_url), next.getStringExtra(WebActivity.EXTRA_URL));
            }
        }
        assertEquals("13812345678", new FeedbackAgent(main).getDefaultThread().getContact());

        // no consultation yet
        main.findViewById(R.id.my_free_ask).performClick();
        // The wait's result is ignored: if no toast comes, the assertion below fails.
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals(main.getString(R.string.sorry_no_answer), ShadowToast.getTextOfLatestToast());
        // No consultation means that only the toast appears and no screen is started.
        assertNull(shadowOf(main).getNextStartedActivity());

        // no store app on this device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.setting_give_me_five).performClick();
        assertEquals(main.getString(R.string.no_market), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingTheAppShowsTheSharesResult() {
        MainActivity main = openMyTab();
        main.findViewById(R.id.setting_share_ours).performClick();
        AppTestSupport.idle();
        // Sharing reports its result with a toast.
        assertEquals(main.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeAskTapped_thenTheScreenLeftBeforeTheAnswer() {
        UserSteps.login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        UserSteps.tab(controller.get(), 3);
        // Cleared first, so a toast from an earlier step isn't taken for the free-ask answer.
        ShadowToast.reset();
        controller.get().findViewById(R.id.my_free_ask).performClick();
        controller.pause().stop().destroy();
        AppTestSupport.settle();
        // The screen is destroyed right after the tap and settle lets the answer arrive, yet no
        // toast is shown for the gone screen.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
