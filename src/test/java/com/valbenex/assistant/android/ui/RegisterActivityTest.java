package com.valbenex.assistant.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.guide.FirstGuideActivity;
import com.valbenex.assistant.android.bean.User;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private static final String PHONE = "13812345678";

    private ApiServer mServer;

    @Before
    public void setUp() {
        mServer = AppTestSupport.server();
    }

    /** The older entry screen (ui.SplashActivity sends a user who is not logged in there): tap "注册". */
    private Activity openRegister() {
        Activity guide = AppTestSupport.startIntent(new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class));
        guide.findViewById(R.id.guide_register).performClick();
        Activity register = AppTestSupport.startNext(guide);
        assertEquals(RegisterActivity.class, register.getClass());
        return register;
    }

    /** Types the phone, asks for a code and returns the code the server sent. */
    private String askCode(Activity register) {
        ((EditText) register.findViewById(R.id.register_phone)).setText(PHONE);
        register.findViewById(R.id.register_get_code).performClick();
        assertTrue(AppTestSupport.waitUntil(() -> mServer.verificationCode(PHONE) != null, 5000));
        return mServer.verificationCode(PHONE);
    }

    private void submit(Activity register, String code, String password) {
        ((EditText) register.findViewById(R.id.register_code)).setText(code);
        ((EditText) register.findViewById(R.id.register_password)).setText(password);
        register.findViewById(R.id.register_submit).performClick();
    }

    @Test
    public void registeringWithTheSentCodeLogsInAndTheServerKnowsThePassword() throws Exception {
        Activity register = openRegister();
        submit(register, askCode(register), "secret1");
        assertTrue(AppTestSupport.waitUntil(register::isFinishing, 5000));

        User user = App.sInstance.getUser_2();
        assertTrue(App.sInstance.isLogined());
        assertEquals(PHONE, user.getPhone());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // a new device: no trips and the first open, so the guide comes next
        Intent next = shadowOf(register).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FirstGuideActivity.class.getName(), next.getComponent().getClassName());

        HashMap<String, Object> login = new HashMap<>();
        login.put("phone", PHONE);
        login.put("password", "secret1");
        User again = BaseActivity.API.postLogin(login).execute().body();
        assertEquals(user.getId(), again.getId());
    }

    @Test
    public void aWrongCodeOrAShortPasswordIsRefusedAndTheUserStaysAnonymous() {
        Activity register = openRegister();
        String code = askCode(register);
        String wrong = code.equals("1000") ? "1001" : "1000";
        submit(register, wrong, "secret1");
        assertTrue(AppTestSupport.waitUntil(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // the code the server sent still holds after a wrong one
        submit(register, code, "12345");
        assertTrue(AppTestSupport.waitUntil(() -> "The password needs at least 6 characters".equals(ShadowToast.getTextOfLatestToast()), 5000));
        AppTestSupport.settle();
        assertFalse(register.isFinishing());
        assertFalse(App.sInstance.isLogined());
    }
}
