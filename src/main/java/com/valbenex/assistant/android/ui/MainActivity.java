/*
 * Hosts the app's three main tabs in one fragment container, switched by a RadioGroup whose child
 * index equals both the index into mTabFrags and mCurPage. initDatas creates the tab fragments.
 * Checking a radio button drives the listener that calls transFrag, which replaces the container's
 * fragment. mCurPage is saved and restored so the same tab returns after recreation, and the third
 * tab requires login. The activity also shows an unread-message badge from a stored count, routes
 * activity results to the tab fragment that asked for them, and runs an update check on each
 * creation.
 */
package com.valbenex.assistant.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.setting.ChoosePicActivity;
import com.valbenex.assistant.android.activity.setting.ManagerPlaceActivity;
import com.valbenex.assistant.android.activity.user.LoginActivity;
import com.valbenex.assistant.android.bean.SimpleCountry;
import com.valbenex.assistant.android.dialog.ForcedUpdateDialog;
import com.valbenex.assistant.android.frag.CustomPrepareFrag;
import com.valbenex.assistant.android.frag.MyFrag;
import com.valbenex.assistant.android.frag.TailorFrag;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

    private RadioGroup mRadioGroup;
    private FragmentManager mFragManager;
    private int mCurPage;
    private List<Fragment> mTabFrags = new ArrayList<>();
    private View mUnReadView;

    /**
     * Clears the task so MainActivity becomes the root. The countries list reaches the first tab's
     * fragment through initDatas.
     */
    public static void startAction(Activity activity, ArrayList<SimpleCountry> countries) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("countries", countries);
        activity.startActivity(intent);
    }

    public static void startAction(Activity activity) {
        // Passes a null list, which initDatas forwards unchanged to CustomPrepareFrag.newInstance.
        startAction(activity, null);
    }

    /**
     * Clears the task in the same way, but carries a boolean under the key custom instead of
     * countries.
     */
    public static void startAction(Context context, boolean autoCustom) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("custom", autoCustom);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved page is read before initDatas and the layout, so the restore branch below
        // checks the right button. On a fresh start it stays 0.
        if (savedInstanceState != null) {
            mCurPage = savedInstanceState.getInt("page");
        }
        initDatas();
        setContentView(R.layout.activity_main);
        if (savedInstanceState != null) {
            // On restore, the listener is detached so check() does not replace the fragment the
            // FragmentManager already restored; initEvents then attaches it again. The restored
            // fragment takes the new copy's place, so results reach the shown one.
            mTabFrags.set(mCurPage, mFragManager.findFragmentById(R.id.main_centent));
            mRadioGroup.setOnCheckedChangeListener(null);
            mRadioGroup.check(mRadioGroup.getChildAt(mCurPage).getId());
            initEvents();
        } else
            mRadioGroup.check(mRadioGroup.getChildAt(mCurPage).getId());

        // The unread count is requested only for a logged-in user; otherwise the badge follows the
        // stored count in onStart.
        if (App.sInstance.isLogined()) {
            checkHasUnread();
        }

        /**
         * 检测更新
         */
        checkUpdate();
    }

    private void checkHasUnread() {
        // On success the server count is stored in App, and the badge is shown when it is above
        // zero. It is never hidden here; that is left to onStart.
        API.getUnreadCount().enqueue(new HttpCallBack<Map<String, Integer>>() {
            @Override
            public void onSuccess(Map<String, Integer> object) {
                int count = object.get("count");
                App.sInstance.setUnReadMessagesCount(count);
                if (count > 0) {
                    mUnReadView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rechecks the stored count each time the activity becomes visible, so a count changed
        // while another screen was open shows or hides the badge.
        if (App.sInstance.getUnReadMessagesCount() > 0) {
            mUnReadView.setVisibility(View.VISIBLE);
        } else {
            mUnReadView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the tab index is saved; the fragments themselves are restored by the
        // FragmentManager.
        outState.putInt("page", mCurPage);
    }


    /**
     * Builds the three tabs in radio-button order: index 0 is CustomPrepareFrag with the countries
     * extra, 1 is TailorFrag and 2 is MyFrag. The list index serves as the page number everywhere
     * below.
     */
    private void initDatas() {
        mFragManager = getSupportFragmentManager();
        ArrayList<SimpleCountry> countries = (ArrayList<SimpleCountry>) getIntent()
                .getSerializableExtra("countries");
        mTabFrags.add(CustomPrepareFrag.newInstance(countries));
        mTabFrags.add(new TailorFrag());
        mTabFrags.add(new MyFrag());
    }

    @Override
    protected void initViews() {
        mRadioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
        mUnReadView = findViewById(R.id.has_unread);
    }

    @Override
    protected void initEvents() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked index is found by scanning the buttons rather than mapping
                // checkedId. This relies on the buttons being the group's direct children, in tab
                // order.
                int oldPage = mCurPage;
                for (int x = 0; x < group.getChildCount(); x++) {
                    if (((RadioButton) group.getChildAt(x)).isChecked()) {
                        mCurPage = x;
                        break;
                    }
                }
                // Tab 2 needs login. Take a guest on tab 0 who taps tab 2: mCurPage becomes 2,
                // then check on child 0 re-enters this listener. That call sets mCurPage back to 0
                // and calls transFrag(0), and then the login screen starts.
                if (mCurPage == 2 && !App.sInstance.isLogined()) {
                    mRadioGroup.check(mRadioGroup.getChildAt(oldPage).getId());
                    LoginActivity.startAction(MainActivity.this);
                } else {
                    transFrag(mCurPage, TRANSTYPE.TRANS);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded by hand to the tab fragment that asked for them. Picture choice
        // and crop go to MyFrag at index 2, and the gift place goes to index 1; other codes take
        // the default path.
        if (requestCode == ChoosePicActivity.REQUEST_CHOOSE_PIC || requestCode == MyFrag.REQUEST_CROP) {
            mTabFrags.get(2).onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == ManagerPlaceActivity.REQUEST_GIFT_PLACE) {
            mTabFrags.get(1).onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Maps the type to a fragment transition, using fade when nothing else matches. It records the
     * page as current and replaces the container's fragment with the one at that index. The
     * transaction is committed, not run immediately.
     */
    public void transFrag(int page, TRANSTYPE type) {
        FragmentTransaction ft = mFragManager.beginTransaction();
        int transit = FragmentTransaction.TRANSIT_FRAGMENT_FADE;
        switch (type) {
            case OPEN:
                transit = FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
                break;
            case CLOSE:
                transit = FragmentTransaction.TRANSIT_FRAGMENT_CLOSE;
                break;
            case TRANS:
                transit = FragmentTransaction.TRANSIT_FRAGMENT_FADE;
                break;
        }
        mCurPage = page;
        ft.setTransition(transit);
        ft.replace(R.id.main_centent, mTabFrags.get(page));
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // Back from any other tab clicks the first radio button, which goes through the
        // checked-change listener to show tab 0. Only from tab 0 does back leave the activity.
        if (mCurPage != 0) {
            mRadioGroup.getChildAt(0).performClick();
        } else {
            super.onBackPressed();
        }
    }

    public enum TRANSTYPE {
        OPEN,
        CLOSE,
        TRANS
    }

    private void checkUpdate() {
        // Automatic popup is turned off, so each result goes to the listener below, which chooses
        // the dialog.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int status, final UpdateResponse updateResponse) {
                switch (status) {
                    case 0: // has update
                        // With needForcedUpdate set, the custom dialog offers only install or
                        // quit; without it, the library's own update dialog is shown.
                        if (App.sInstance.needForcedUpdate) {
                            ForcedUpdateDialog dialog = new ForcedUpdateDialog(MainActivity.this, updateResponse, new ForcedUpdateDialog.DialogListener() {
                                @Override
                                public void onAccept(Dialog d) {
                                    // A file already downloaded for this response is installed
                                    // directly. Otherwise a download starts, and the download
                                    // listener below installs it when the download ends.
                                    File file = UmengUpdateAgent.downloadedFile(MainActivity.this, updateResponse);
                                    if (file == null) {
                                        UmengUpdateAgent.startDownload(MainActivity.this, updateResponse);
                                    } else {
                                        UmengUpdateAgent.startInstall(MainActivity.this, file);
                                    }
                                    d.dismiss();
                                }

                                @Override
                                public void onRefuse(Dialog d) {
                                    // Refusing a forced update finishes the activity and kills the
                                    // process, so the app cannot be used without updating.
                                    finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            });
                            dialog.show();
                            UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
                                @Override
                                public void OnDownloadStart() {

                                }

                                @Override
                                public void OnDownloadUpdate(int progress) {

                                }

                                @Override
                                public void OnDownloadEnd(int result, String file) {
                                    // The flag is checked again when the download ends, and the
                                    // file path the library reports is wrapped in a File for
                                    // install.
                                    if (App.sInstance.needForcedUpdate) {
                                        UmengUpdateAgent.startInstall(MainActivity.this, new File(file));
                                    }
                                }
                            });
                        } else {
                            UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateResponse);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Starts the check whose result reaches the listener set above; any status other than 0 is
        // ignored there.
        UmengUpdateAgent.forceUpdate(this);
    }
}
