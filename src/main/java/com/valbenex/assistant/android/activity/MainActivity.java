/*
 * Hosts the app's four bottom tabs as fragments swapped into one container. The index of each
 * radio button in the group is the index into mTabFrags and the value kept in mCurPage. Tab 3
 * requires login, back goes to tab 0, and the selected tab survives recreation through the saved
 * "page" value. The activity also shows an unread-messages badge from a count cached in App and
 * starts an update check on each creation.
 */
package com.valbenex.assistant.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.setting.ChoosePicActivity;
import com.valbenex.assistant.android.activity.setting.ManagerPlaceActivity;
import com.valbenex.assistant.android.activity.user.LoginActivity;
import com.valbenex.assistant.android.bean.SimpleCountry;
import com.valbenex.assistant.android.frag.CustomPrepareFrag;
import com.valbenex.assistant.android.frag.MyFrag;
import com.valbenex.assistant.android.frag.TailorFrag;
import com.valbenex.assistant.android.frag.album.AlbumsFrag;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.presenter.CheckUpdatePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {
    private RadioGroup mRadioGroup;
    /**
     * Index of the selected tab, 0 to 3; it must stay in step with the checked radio button.
     */
    private int mCurPage;
    private FragmentManager mFragManager;
    /**
     * Fragments in tab order: custom prepare, albums, tailor, my. Indexes 2 and 3 are also
     * hard-wired in onActivityResult.
     */
    private List<Fragment> mTabFrags=new ArrayList<>();
    private View mUnReadView;
    private CheckUpdatePresenter mCheckUpdatePresenter;

    public static void startAction(Activity activity) {
        startAction(activity,null);
    }
    /**
     * CLEAR_TASK together with NEW_TASK clears the existing task, so this screen becomes its root.
     * The countries list goes to the first tab's fragment.
     */
    public static void startAction(Activity activity,
        ArrayList<SimpleCountry> countries) {
        Intent intent=new Intent(activity,MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("countries", countries);
        activity.startActivity(intent);
    }

    /**
     * No "countries" extra is put here, so initDatas passes null to the first tab.
     */
    public static void startAction(Context context, boolean autoCustom) {
        Intent intent=new Intent(context,MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("custom",autoCustom);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is restored before the tabs are built and checked, so a recreated screen
        // reopens on the same tab.
        if(savedInstanceState!=null) {
            mCurPage=savedInstanceState.getInt("page");
        }
        // Fills mTabFrags before any tab is checked, because checking a tab can reach transFrag,
        // which indexes that list.
        initDatas();
        setContentView(R.layout.activity_main);
        if(savedInstanceState!=null) {
            // The listener is removed so check() does not run transFrag again. The restored
            // FragmentManager already holds the tab's fragment, which takes the new copy's place
            // so that results reach the shown one. initEvents then reattaches the listener.
            mTabFrags.set(mCurPage, mFragManager.findFragmentById(R.id.main_centent));
            mRadioGroup.setOnCheckedChangeListener(null);
            mRadioGroup.check(mRadioGroup.getChildAt(mCurPage).getId());
            initEvents();
        }else{
            mRadioGroup.check(mRadioGroup.getChildAt(mCurPage).getId());
        }
        if (App.sInstance.isLogined()) {
            checkHasUnread();
        }
        mCheckUpdatePresenter=new CheckUpdatePresenter(this);
        mCheckUpdatePresenter.checkUpdate();
    }

    /**
     * Caches the server count in App so that onStart can redraw the badge later. This callback
     * only shows the badge; hiding it is left to onStart.
     */
    private void checkHasUnread() {
        API.getUnreadCount().enqueue(new HttpCallBack<Map<String, Integer>>() {
            @Override public void onSuccess(Map<String, Integer> object) {
                int count=object.get("count");
                App.sInstance.setUnReadMessagesCount(count);
                if (count > 0) {
                    mUnReadView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Redraws the badge from the cached count each time the screen becomes visible, for example
     * after messages were read elsewhere.
     */
    @Override protected void onStart() {
        super.onStart();
        if (App.sInstance.getUnReadMessagesCount() > 0) {
            mUnReadView.setVisibility(View.VISIBLE);
        } else {
            mUnReadView.setVisibility(View.GONE);
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", mCurPage);
    }

    private void initDatas(){
        mFragManager=getSupportFragmentManager();
        ArrayList<SimpleCountry> countries = (ArrayList<SimpleCountry>) getIntent().getSerializableExtra("countries");
        mTabFrags.add(CustomPrepareFrag.newInstance(countries));
        mTabFrags.add(new AlbumsFrag());
        mTabFrags.add(new TailorFrag());
        mTabFrags.add(new MyFrag());
    }

    @Override protected void initViews() {
        mRadioGroup=(RadioGroup)findViewById(R.id.main_radiogroup);
        mUnReadView=findViewById(R.id.has_unread);
    }

    @Override protected void initEvents() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked tab's index is found by scanning the children. For example, if the
                // third button is checked, mCurPage becomes 2.
                int oldPage=mCurPage;
                for(int x=0;x<group.getChildCount();x++){
                    if(((RadioButton)group.getChildAt(x)).isChecked()){
                        mCurPage=x;
                        break;
                    }
                }
                // Re-checking the old button fires this listener again with oldPage, which
                // replaces the container with that tab's fragment. Login then opens while tab 3
                // stays unselected.
                if(mCurPage==3&&!App.sInstance.isLogined()){
                    mRadioGroup.check(mRadioGroup.getChildAt(oldPage).getId());
                    LoginActivity.startAction(MainActivity.this);
                }else{
                    transFrag(mCurPage, TRANSTYPE.TRANS);
                }
            }
        });
    }

    @Override protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        // Results for these request codes are routed by hand to tab 3, the gift place's to tab 2.
        if(requestCode==ChoosePicActivity.REQUEST_CHOOSE_PIC||requestCode==MyFrag.REQUEST_CROP){
            //交给"我的"页面处理
            mTabFrags.get(3).onActivityResult(requestCode,resultCode,data);
        } else if (requestCode == ManagerPlaceActivity.REQUEST_GIFT_PLACE) {
            mTabFrags.get(2).onActivityResult(requestCode, resultCode, data);
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Maps the type to a fragment transition, with fade as the fallback. It records page as
     * current and replaces the container's fragment with mTabFrags.get(page).
     */
    public void transFrag(int page, TRANSTYPE type) {
        FragmentTransaction ft=mFragManager.beginTransaction();
        int transit=FragmentTransaction.TRANSIT_FRAGMENT_FADE;
        switch (type){
            case OPEN:
                transit=FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
                break;
            case CLOSE:
                transit=FragmentTransaction.TRANSIT_FRAGMENT_CLOSE;
                break;
            case TRANS:
                transit=FragmentTransaction.TRANSIT_FRAGMENT_FADE;
                break;
            default:
                break;
        }
        mCurPage=page;
        ft.setTransition(transit);
        ft.replace(R.id.main_centent,mTabFrags.get(page));
        ft.commit();
    }

    /**
     * From any other tab, back clicks the first button; its check change runs the listener, which
     * returns to tab 0. Only on tab 0 does back leave the screen.
     */
    @Override public void onBackPressed() {
        if(mCurPage!=0){
            mRadioGroup.getChildAt(0).performClick();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Selects the animation transFrag uses: OPEN, CLOSE or the default fade TRANS.
     */
    public enum TRANSTYPE{
        OPEN,
        CLOSE,
        TRANS
    }
}
