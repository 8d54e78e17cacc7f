/*
 * Application object that other code reaches through the static sInstance. onCreate sets up crash
 * reporting, restores or creates the device user, configures the image pipeline, push channels and
 * screen size, and starts a one-second timer. The in-memory trip list is shared by that timer,
 * updateTrips and the add, remove and find helpers, and EventBus events announce trip changes.
 * Login state comes from the current user's authentication token, and push subscriptions switch
 * between a per-device and a per-user channel as that state changes.
 */
package com.valbenex.assistant.android.framework;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.umeng.analytics.MobclickAgent;
import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.activity.guide.SplashActivity;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.bean.User;
import com.valbenex.assistant.android.bean.event.CountDownEvent;
import com.valbenex.assistant.android.bean.event.RefershTripEvent;
import com.valbenex.assistant.android.net.Log;
import com.valbenex.assistant.android.utils.AppUtil;
import com.valbenex.assistant.android.utils.BugReportUtils;
import com.valbenex.assistant.android.utils.LiteOrmUtil;
import com.valbenex.assistant.android.utils.MD5Utils;
import com.valbenex.assistant.android.utils.PrefUtils;
import com.valbenex.assistant.android.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class App extends MultiDexApplication {
    private static final String CROP_IMAGE_DIR = "img_crop";
    /**
     * Created lazily by generateImagePath and then reused for the rest of the process.
     */
    private static File DEF_OUTPUT_DIR;
    /**
     * Set at the top of onCreate; the static helpers here and HttpCallBack read it, so they only
     * work after onCreate has run.
     */
    public static App sInstance;
    public ToastUtils mToaster;

    /**
     * Shared with the countdown timer, which changes entries in place; addTrip keeps the newest
     * trip at index 0.
     */
    public ArrayList<SimpleTrip> mTrips;

    private int mTripAvailableCount;
    private User mUser;
    private int mUnReadMessagesCount;

    public boolean needForcedUpdate = false;
    // Ticks every second and counts down the trips that are still being made.
    private CountDownTimer mCountDownTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (App.this.mTrips == null) {
                return;
            }
            boolean hasCountDownTrip = false;
            for (SimpleTrip trip : App.this.mTrips) {
                // Example: a making trip with countdown 0 becomes -1 on this tick and drops to
                // preparing, so later ticks stop decrementing it; the tick still counts as active,
                // so one last CountDownEvent goes out.
                if (trip.getState() == SimpleTrip.STATE.making) {
                    trip.setCountdown(trip.getCountdown() - 1);
                    if (trip.getCountdown() < 0) {
                        trip.setState(SimpleTrip.STATE.preparing);
                    }
                    hasCountDownTrip = true;
                }
            }
            // One event per tick covers every trip that changed; ticks with no making trip post
            // nothing.
            if (hasCountDownTrip) {
                EventBus.getDefault().post(new CountDownEvent());
            }

        }

        @Override
        public void onFinish() {

        }
    };


    /**
     * Sends the same event name to both analytics services, using the application as context.
     */
    public static void eventLog(String event) {
        MobclickAgent.onEvent(sInstance, event);
        AVAnalytics.onEvent(sInstance, event);
    }

    /**
     * Prefixes the event with the login state, e.g. "share" becomes "logined_share" or
     * "anonymous_share".
     */
    public static void eventLoginedLog(String event) {
        eventLog((App.sInstance.isLogined() ? "logined" : "anonymous") + "_" + event);
    }

    /**
     * Builds <external Pictures dir>/img_crop/<uuid>.jpeg; mkdir creates only that last directory
     * level, and the image file itself is not created here.
     */
    public static String generateImagePath(String uuid) {
        if (DEF_OUTPUT_DIR == null) {
            DEF_OUTPUT_DIR = new File(sInstance.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), CROP_IMAGE_DIR);
            if (!DEF_OUTPUT_DIR.exists()) {
                DEF_OUTPUT_DIR.mkdir();
            }
        }
        return new File(DEF_OUTPUT_DIR, uuid + ".jpeg").getAbsolutePath();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because later steps and the static helpers depend on it.
        sInstance = this;
        String ch = AppUtil.getChannel(this);
        // The second argument is false only for the "dev" channel, compared case-insensitively.
        BugReportUtils.init(this, !"dev".equalsIgnoreCase(ch));
        BugReportUtils.addCustomizeValue("channel", ch);

        mTrips = new ArrayList<>();
        mToaster = new ToastUtils(this);

        // A saved user is reused as is; otherwise a new anonymous user gets a udid, the MD5 of
        // ANDROID_ID or of a random UUID, and is saved at once so later launches get the same udid
        // back.
        mUser = PrefUtils.getInstance(this).getUser();
        if (mUser == null) {
            mUser = new User();
            mUser.setUdid(MD5Utils.mD5(getUid()));
            PrefUtils.getInstance().saveUser(mUser);
        } else {
            reportUserInfo(mUser);
        }

        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(
                getApplicationContext())
                .setProgressiveJpegConfig(new ProgressiveJpegConfig() {
                    @Override
                    public int getNextScanNumberToDecode(int scanNumber) {
                        // Asks for every scan: after scan n, scan n+1 is decoded next.
                        return scanNumber + 1;
                    }

                    @Override
                    public QualityInfo getQualityInfo(int scanNumber) {
                        // Scans 1 and 2 are reported as not good enough; from scan 3 on the image
                        // counts as good enough.
                        boolean isGoodEnough = (scanNumber >= 3);
                        return ImmutableQualityInfo.of(scanNumber, isGoodEnough,
                                false);
                    }
                })
                .build();
        Fresco.initialize(getApplicationContext(), config);

        // Runs after mUser is set, because registerChannel builds channel names from it.
        initAVOS();


        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = manager.getDefaultDisplay();
        defaultDisplay.getMetrics(dm);
        // Pixel size of the default display, kept in shared static config for other code.
        Configs.SCREEN_WIDTH = dm.widthPixels;
        Configs.SCREEN_HEIGHT = dm.heightPixels;

        mCountDownTimer.start();
        helloWorld();

        Log.setDebug(false);
        LiteOrmUtil.initOrm(this);
    }

    /**
     * Falls back to a random UUID when ANDROID_ID is empty; that value changes on every call, so
     * it stays stable only because onCreate stores the udid derived from it.
     */
    private String getUid() {
        String uid = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString();
        }
        return uid;
    }

    private void helloWorld() {
        Log.e("TRAVELAPPDEBUG","\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        Log.e("TRAVELAPPDEBUG","║  .     .                                                     \n" +
                "║  /     / , __   `   ___.  ,   .   ___  ,  _  /   ___  ,    . \n" +
                "║  |     | |'  `. | .'   `  |   | .'   ` |  |  |  /   ` |    ` \n" +
                "║  |     | |    | | |    |  |   | |----' `  ^  ' |    | |    | \n" +
                "║   `._.'  /    | /  `---|. `._/| `.___,  \\/ \\/  `.__/|  `---|.\n" +
                "║                        |/                              \\___/ \n" +
                "║                                     http://travelapp.example\n" +
                "║  Want to discover the world with us?  http://www.travelapp.example/join_us");
        Log.e("TRAVELAPPDEBUG","\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
    }

    private void initAVOS() {
        // Has to run before the PushService calls below and in registerChannel.
        AVOSCloud.initialize(this, "YOUR_AVOS_APP_ID", "YOUR_AVOS_APP_KEY");
        PushService.setDefaultPushCallback(this, SplashActivity.class);
        registerChannel();
    }

    public User getCurrentUser() {
        return mUser;
    }

    /**
     * Keeps the device udid but replaces every other field, token included, with a new User, so
     * isLogined turns false. Only the in-memory user changes here.
     */
    public void cleanUser() {
        String udid = mUser.getUdid();
        mUser = new User();
        mUser.setUdid(udid);
    }

    /**
     * The incoming object itself gets the current udid before it is stored, so the device identity
     * survives login; it is then persisted and reported for bug reports.
     */
    public void saveUser(User user) {
        String udid = mUser.getUdid();
        mUser = user;
        mUser.setUdid(udid);
        PrefUtils.getInstance().saveUser(user);
        reportUserInfo(user);
    }

    /**
     * Copies only id, name and phone into a new User, so the JSON attached to bug reports carries
     * just those values; a null user is ignored.
     */
    private void reportUserInfo(User user) {
        if (user != null) {
            User u = new User();
            u.setId(user.getId());
            u.setName(user.getName());
            u.setPhone(user.getPhone());
            BugReportUtils.addCustomizeValue("userInfo", JSON.toJSONString(u));
        }
    }

    /**
     * Example: logged in with udid "abc" and id 42, it leaves udid_abc and joins user_42; logged
     * out, it joins udid_abc only.
     */
    public void registerChannel() {
        if (isLogined()) {
            PushService.unsubscribe(this, "udid_" + mUser.getUdid());
            PushService.subscribe(this, "user_" + mUser.getId(), SplashActivity.class);
        } else {
            PushService.subscribe(this, "udid_" + mUser.getUdid(), SplashActivity.class);
        }
    }

    /**
     * Reverses the logged-in branch of registerChannel; it reads mUser's id, so it has to run
     * before cleanUser drops that id.
     */
    public void unRegisterUserChannel() {
        PushService.unsubscribe(this, "user_" + mUser.getId());
        PushService.subscribe(this, "udid_" + mUser.getUdid(), SplashActivity.class);
    }

    /**
     * Copies the schedule fields from a server copy onto each stored trip with the same uuid and
     * posts one RefershTripEvent per match; an unknown uuid changes nothing and does not add the
     * trip.
     */
    public void updateTrips(SimpleTrip simpleTrip) {
        for (SimpleTrip trip : mTrips) {
            if (trip.getUuid().equals(simpleTrip.getUuid())) {
                trip.setNext_push_day(simpleTrip.getNext_push_day());
                trip.setCountdown(simpleTrip.getCountdown());
                trip.setState(simpleTrip.getState());
                trip.setNext_push_in(simpleTrip.getNext_push_in());
                trip.setNext_push_time(simpleTrip.getNext_push_time());
                EventBus.getDefault().post(new RefershTripEvent(simpleTrip.getUuid()));
            }
        }
    }

    /**
     * Logged in means a non-empty authentication token; a udid alone does not count.
     */
    public boolean isLogined() {
        return mUser != null && !TextUtils.isEmpty(mUser.getAuthentication_token());
    }

    public void addTrip(SimpleTrip trip) {
        mTrips.add(0, trip);
    }

    public boolean removeTrip(SimpleTrip trip) {
        // Matches by uuid, not by identity; only the first match is removed, and the result says
        // whether one was found.
        for (int i = 0; i < mTrips.size(); i++) {
            if (mTrips.get(i).getUuid().equals(trip.getUuid())) {
                mTrips.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first trip with that uuid, or null if none matches.
     */
    public SimpleTrip findTripByUuid(String uuid) {
        for (SimpleTrip trip : mTrips) {
            if (trip.getUuid().equals(uuid)) {
                return trip;
            }
        }
        return null;
    }

    public boolean isEmptyTrips() {
        return mTrips.isEmpty();
    }

    public int getTripAvailableCount() {
        return mTripAvailableCount;
    }

    public void setTripAvailableCount(int tripAvailableCount) {
        mTripAvailableCount = tripAvailableCount;
    }

    public int getUnReadMessagesCount() {
        return mUnReadMessagesCount;
    }

    public void setUnReadMessagesCount(int mUnReadMessagesCount) {
        this.mUnReadMessagesCount = mUnReadMessagesCount;
    }
}
