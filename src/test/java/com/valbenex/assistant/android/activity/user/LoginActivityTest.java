/*
 * Covers the login screen's social logins against the test server, and the push channels that
 * PushService holds. openLogin sets up the activity and runs its looper. logInWithWeChat taps the
 * WeChat button, waits for the screen to finish, tears it down and returns the class of the screen
 * it started next. The WeChat test logs in twice on one device: the first login should land on the
 * guide and the second on the main screen, with the same user id. The other tests cover the
 * loading dialog on a failed login and a login that completes after the screen is destroyed.
 */
package com.valbenex.assistant.android.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.avos.avoscloud.PushService;
import com.elbbbird.android.socialsdk.otto.BusProvider;
import com.elbbbird.android.socialsdk.otto.SSOBusEvent;
import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.MainActivity;
import com.valbenex.assistant.android.activity.guide.FirstGuideActivity;
import com.valbenex.assistant.android.bean.User;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        // Each test starts against a server that knows no session.
        AppTestSupport.server();
    }

    /** Tab 3 of the main screen opens the login (MainActivityTest); here it is opened as it asks. */
    private static ActivityController<LoginActivity> openLogin() {
        // setup() runs the activity through create, start and resume; idle then runs the work they
        // posted.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        AppTestSupport.idle();
        return login;
    }

    private static String logInWithWeChat(ActivityController<LoginActivity> controller) {
        LoginActivity login = controller.get();
        login.findViewById(R.id.login_wechat).performClick();
        // Finishing is the sign that the login answered; the wait fails after 5000 ms.
        assertTrue(AppTestSupport.waitUntil(login::isFinishing, 5000));
        // The screen is taken through pause, stop and destroy like a finished one, so a second
        // openLogin starts from a fresh activity.
        controller.pause().stop().destroy();
        // getNextStartedActivity removes the intent it returns, so each login reports only the
        // screen that login started.
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void weChatLoginSavesTheUserMovesThePushChannelAndSendsTheAvatar() throws Exception {
        ActivityController<LoginActivity> login = openLogin();
        // Before any login the device already has a current user with a udid, and that udid has
        // its own push channel.
        String udid = App.sInstance.getCurrentUser().getUdid();
        assertTrue(PushService.getSubscribedChannels().contains("udid_" + udid));

        // a new device: no trips and the first open, so the guide comes next
        assertEquals(FirstGuideActivity.class.getName(), logInWithWeChat(login));
        User user = App.sInstance.getCurrentUser();
        assertTrue(App.sInstance.isLogined());
        assertEquals(udid, user.getUdid());
        // After the login the push subscription moves from the udid channel to the user id
        // channel.
        assertTrue(PushService.getSubscribedChannels().contains("user_" + user.getId()));
        assertFalse(PushService.getSubscribedChannels().contains("udid_" + udid));

        // Settling lets the avatar upload finish before the server copy is read.
        AppTestSupport.settle();
        User onServer = BaseActivity.API.getUser(user.getId()).execute().body();
        assertEquals("WeChat user", onServer.getName());
        // The avatar address points at the test server's files, which shows the WeChat avatar was
        // sent up and stored.
        assertEquals("http://localhost:18321/files/avatars/wechat.png", onServer.getAvatar_url());

        // logging in again on this device: the same user, and the main screen comes next
        assertEquals(MainActivity.class.getName(), logInWithWeChat(openLogin()));
        assertEquals(user.getId(), App.sInstance.getCurrentUser().getId());
        // Settling lets the second login's background work end inside this test.
        AppTestSupport.settle();
    }

    @Test
    public void aFailedLoginClosesTheLoadingDialog() {
        LoginActivity login = openLogin().get();
        // The fragment in login_content is the bus subscriber whose registration is toggled below.
        Object frag = login.getSupportFragmentManager().findFragmentById(R.id.login_content);
        login.findViewById(R.id.login_qq).performClick();
        // The loading dialog appears as soon as the QQ button is tapped.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // the SDK answers this instead of the stand-in's success
        BusProvider.getInstance().post(new SSOBusEvent(SSOBusEvent.TYPE_FAILURE, null));
        // While the fragment is unregistered, nothing posted during idle reaches it, so only the
        // failure posted above counts. It is registered again before the clock moves on.
        BusProvider.getInstance().unregister(frag);
        AppTestSupport.idle();
        BusProvider.getInstance().register(frag);
        // Moving the clock on 2000 ms lets delayed work run before the dialog is checked.
        AppTestSupport.advance(2000);
        assertFalse(loading.isShowing());
        assertFalse(App.sInstance.isLogined());
        // A failed login leaves the user logged out and the screen open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void leavingTheLoginBeforeTheServerAnswers_keepsTheLogin() {
        ActivityController<LoginActivity> login = openLogin();
        login.get().findViewById(R.id.login_wechat).performClick();
        AppTestSupport.idle();
        // The screen is destroyed after the request went out but before the answer, yet the login
        // still completes within 5000 ms.
        login.pause().stop().destroy();
        assertTrue(AppTestSupport.waitUntil(() -> App.sInstance.isLogined(), 5000));
        AppTestSupport.settle();
    }
}
