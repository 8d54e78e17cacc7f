/*
 * Runs a bottom-sheet wizard of up to six sliding steps that gathers trip preferences: countries,
 * number of days, number of people, a self-drive choice, a price band and optional extras. It then
 * passes them to an OnSubmitListener. Each step is a layout moved along translationX by
 * ObjectAnimators built in initEvents. End listeners on the forward animations call the
 * initXxxView methods, which swap visibility, set mCurPage and bind that step's buttons. Step one
 * asks the server for the allowed days, and step two asks whether the self-drive step applies. The
 * back button uses mCurPage to choose which slide-out to run, and its end listener restores the
 * previous step.
 */
package com.valbenex.assistant.android.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.MinMaxDay;
import com.valbenex.assistant.android.bean.SimpleCountry;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.utils.ArrayUtils;
import com.valbenex.assistant.android.view.ValbenexProgressView;

import io.techery.progresshint.ProgressHintDelegate;
import io.techery.progresshint.SeekBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Keeps both the step views and the answers collected so far in fields, so the answers survive
 * moving back and forth between steps. The dialog dismisses itself after a submit.
 */
public class CustomizingDialog extends Dialog {

    /**
     * When no listener is set, neither submit button does anything and the dialog stays open.
     */
    private OnSubmitListener mListener;

    private ValbenexProgressView mLoading;

    // layout
    private View mStepOneLayout;
    private View mStepTwoLayout;
    private View mStepThreeLayout;
    private View mStepFourLayout;
    private View mStepFiveLayout;
    private View mStepSixLayout;

    // btn
    private ImageView mBackBtn;
    private Button mFirstBtn;
    private Button mTwoBtn;
    private Button mThreeBtn;
    private Button mStepFourBtn;
    private Button mStepFiveBtn;
    private Button mStepSixBtn;

    // step one's grid
    private GridView mGridView;

    private TextView mCustomMoreBtn;

    // step two's seek bar
    private SeekBar mTwoSeekBar;
    private TextView mMaxDayView;

    // step three's seek bar
    private SeekBar mThreeSeekBar;

    // step four's radio group
    private RadioGroup mDriveGroup;
    /**
     * Only written when step four's button is pressed, so it stays false whenever step four is
     * skipped.
     */
    private boolean mIsDrive = false;

    // step five's radio group
    private RadioGroup mPriceGroup;

    // step six's gridView
    private GridView mWithWhoGrid;

    // step six's english level group
    private RadioGroup mEnglishGroup;

    // step six's ex group
    private RadioGroup mExGroup;

    private GridWithAdapter mGridWithAdapter;

    /**
     * Position of the step-six option recorded by its checkbox listener. The value -1 means none,
     * which makes withWho null on submit.
     */
    private int mWithWhoGridPosition = -1;

    /**
     * Each animator moves one step layout by Configs.SCREEN_WIDTH over 300 ms. "In" animators end
     * at offset 0 and "Out" animators start at 0. Left or Right names the off-screen side.
     */
    private ObjectAnimator mStepFourTranslationInLeft;
    private ObjectAnimator mStepThreeTranslationOutRight;
    private ObjectAnimator mStepFiveTranslationOutRight;
    private ObjectAnimator mStepTwoTranslationOutRight;
    private ObjectAnimator mStepOneTranslationInLeft;
    private ObjectAnimator mStepFourTranslationIn;
    private ObjectAnimator mStepFourTranslationOut;
    private ObjectAnimator mStepThreeTranslationInRight;
    private ObjectAnimator mStepTwoTranslationInLeft;
    private ObjectAnimator mStepFourTranslationInRight;
    private ObjectAnimator mStepFiveTranslationInRight;
    private ObjectAnimator mStepThreeTranslationInLeft;
    private ObjectAnimator mStepFourTranslationOutLeft;
    private ObjectAnimator mStepFourTranslationOutRight;
    private ObjectAnimator mStepFiveTranslationOutLeft;
    private ObjectAnimator mStepFiveTranslationInLeft;
    private ObjectAnimator mStepTwoTranslationInRight;
    private ObjectAnimator mStepThreeTranslationOutLeft;
    private ObjectAnimator mStepTwoTranslationOutLeft;
    private ObjectAnimator mStepOneTranslationOutLeft;
    private ObjectAnimator mStepSixTranslationOutRight;
    private ObjectAnimator mStepSixTranslationInRight;

    /**
     * The visible step, from 1 to 6. It is set by the initXxxView methods going forward and by the
     * slide-out-right end listeners going back, and the back button switches on it.
     */
    private int mCurPage;

    /**
     * Written by step two's hint adapter each time a hint is computed, so it holds the day of the
     * last hint shown. The value 0 means no preference.
     */
    private int currentChooseDay;

    private Resources mRes;

    /**
     * Same list as the country grid's adapter. getSelectedCountries and filterCountry read grid
     * child i as country i.
     */
    private List<SimpleCountry> mCountries;

    /**
     * Built by ArrayUtils.toArray from the checked countries, and recomputed before every request
     * and submit so it follows the current grid state.
     */
    private String mSelectedCountryIds;

    private List<String> mDateWiths;

    /**
     * Step three's progress, from 0 to 5, written by its hint adapter and sent as a string on
     * submit.
     */
    private int currentChoosePeople;
    /**
     * Server reply from step one, holding the max day and the list of allowed day values that step
     * two's slider maps onto.
     */
    private MinMaxDay mMinMaxDay;
    private String mPrice;
    private String mEnglishLevel;
    private String mEx;
    /**
     * Set from step two's reply. It decides whether step three leads to step four or straight to
     * step five, and where back from step five returns.
     */
    private boolean isShowDrive;

    /**
     * The countries list must not be null, because the grid adapter and its getCount read its
     * size.
     */
    public CustomizingDialog(Context context, int themeResId, List<SimpleCountry> countries) {
        super(context, themeResId);
        mCountries = countries;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews has to run before initEvents, because the animators and listeners built there
        // target the views found here.
        View view = View.inflate(getContext(), R.layout.dialog_customizing, null);
        setCanceledOnTouchOutside(true);
        setContentView(view);
        initViews(view);
        initEvents();
    }

    private void initViews(View view) {
        mLoading = (ValbenexProgressView) view.findViewById(R.id.custom_progress);

        // init step one
        mBackBtn = (ImageView) view.findViewById(R.id.dialog_back);
        mFirstBtn = (Button) view.findViewById(R.id.custom_next_1);
        mStepOneLayout = view.findViewById(R.id.step_one);
        mGridView = (GridView) view.findViewById(R.id.choose_country_grid);
        // init step two
        mStepTwoLayout = view.findViewById(R.id.step_two);
        mTwoSeekBar = (SeekBar) view.findViewById(R.id.custom_seekbar);
        mMaxDayView = (TextView) view.findViewById(R.id.custom_max_day);
        mTwoBtn = (Button) view.findViewById(R.id.custom_next_2);
        // Both seek bars start hidden, and each is made visible only when its own step is set up.
        mTwoSeekBar.setVisibility(View.GONE);

        // init step three
        mStepThreeLayout = view.findViewById(R.id.step_three);
        mThreeSeekBar = (SeekBar) view.findViewById(R.id.custom_people_seekbar);
        mThreeSeekBar.setVisibility(View.GONE);
        mThreeBtn = (Button) view.findViewById(R.id.custom_next_3);

        // init step four
        mStepFourLayout = view.findViewById(R.id.step_four);
        mDriveGroup = (RadioGroup) view.findViewById(R.id.custom_drive_group);
        // default: first option (drive)
        mDriveGroup.check(mDriveGroup.getChildAt(0).getId());
        mStepFourBtn = (Button) view.findViewById(R.id.custom_next_4);

        mStepFiveLayout = view.findViewById(R.id.step_five);
        mPriceGroup = (RadioGroup) view.findViewById(R.id.custom_price_group);
        mPriceGroup.check(mDriveGroup.getChildAt(1).getId());
        mStepFiveBtn = (Button) view.findViewById(R.id.custom_next_5);
        mCustomMoreBtn = (TextView) view.findViewById(R.id.five_more);
        // default price: second option

        mPriceGroup.check(mPriceGroup.getChildAt(1).getId());

        mStepSixLayout = view.findViewById(R.id.step_six);
        mWithWhoGrid = (GridView) view.findViewById(R.id.choose_who_with_grid);
        mEnglishGroup = (RadioGroup) view.findViewById(R.id.custom_english_group);
        mExGroup = (RadioGroup) view.findViewById(R.id.custom_ex_group);
        mStepSixBtn = (Button) view.findViewById(R.id.custom_next_6);

        // Leaves both groups with nothing checked, so englishLevel and ex are submitted as null
        // unless the user picks one.
        mEnglishGroup.clearCheck();
        mExGroup.clearCheck();
    }

    /**
     * Order matters: the animators must exist before initAnimListener attaches end listeners to
     * them, and initFirstView binds step one.
     */
    private void initEvents() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width and gravity bottom make the dialog sit as a sheet along the bottom of the
        // screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        mLoading.setVisibility(View.GONE);

        // Going forward, only the current step slides out left; the next step appears through a
        // visibility swap in the end listener. Going back, the current step slides out right, then
        // the previous step slides in from the left. The current step's in-right animation also
        // runs while it is hidden, returning its offset to 0 so it shows in place next time.
        mStepOneTranslationOutLeft = ObjectAnimator.ofFloat(mStepOneLayout, "translationX", 0F, -Configs.SCREEN_WIDTH)
                .setDuration(300);
        mStepOneTranslationInLeft = ObjectAnimator.ofFloat(mStepOneLayout, "translationX", -Configs.SCREEN_WIDTH, 0F)
                .setDuration(300);

        mStepTwoTranslationOutLeft = ObjectAnimator.ofFloat(mStepTwoLayout, "translationX", 0F, -Configs.SCREEN_WIDTH)
                .setDuration(300);
        mStepTwoTranslationOutRight = ObjectAnimator.ofFloat(mStepTwoLayout, "translationX", 0F, Configs.SCREEN_WIDTH)
                .setDuration(300);
        mStepTwoTranslationInRight = ObjectAnimator.ofFloat(mStepTwoLayout, "translationX", Configs.SCREEN_WIDTH, 0F)
                .setDuration(300);
        mStepTwoTranslationInLeft = ObjectAnimator.ofFloat(mStepTwoLayout, "translationX", -Configs.SCREEN_WIDTH, 0F)
                .setDuration(300);

        mStepThreeTranslationOutLeft = ObjectAnimator.ofFloat(mStepThreeLayout, "translationX", 0F, -Configs.SCREEN_WIDTH)
                .setDuration(300);
        mStepThreeTranslationOutRight = ObjectAnimator.ofFloat(mStepThreeLayout, "translationX", 0F, Configs.SCREEN_WIDTH)
                .setDuration(300);
        mStepThreeTranslationInLeft = ObjectAnimator.ofFloat(mStepThreeLayout, "translationX", -Configs.SCREEN_WIDTH, 0F)
                .setDuration(300);
        mStepThreeTranslationInRight = ObjectAnimator.ofFloat(mStepThreeLayout, "translationX", Configs.SCREEN_WIDTH, 0F)
                .setDuration(300);

        mStepFourTranslationOutLeft = ObjectAnimator.ofFloat(mStepFourLayout, "translationX", 0F, -Configs.SCREEN_WIDTH)
                .setDuration(300);
        mStepFourTranslationOutRight = ObjectAnimator.ofFloat(mStepFourLayout, "translationX", 0F, Configs.SCREEN_WIDTH)
                .setDuration(300);
        mStepFourTranslationInLeft = ObjectAnimator.ofFloat(mStepFourLayout, "translationX", -Configs.SCREEN_WIDTH, 0F)
                .setDuration(300);
        mStepFourTranslationInRight = ObjectAnimator.ofFloat(mStepFourLayout, "translationX", Configs.SCREEN_WIDTH, 0F)
                .setDuration(300);

        mStepFiveTranslationOutLeft = ObjectAnimator.ofFloat(mStepFiveLayout, "translationX", 0F, -Configs.SCREEN_WIDTH)
                .setDuration(300);
        mStepFiveTranslationInLeft = ObjectAnimator.ofFloat(mStepFiveLayout, "translationX", -Configs.SCREEN_WIDTH, 0F)
                .setDuration(300);
        mStepFiveTranslationOutRight = ObjectAnimator.ofFloat(mStepFiveLayout, "translationX", 0F, Configs.SCREEN_WIDTH)
                .setDuration(300);
        mStepFiveTranslationInRight = ObjectAnimator.ofFloat(mStepFiveLayout, "translationX", Configs.SCREEN_WIDTH, 0F)
                .setDuration(300);

        // Step six is last, so it only needs the pair used for going back.
        mStepSixTranslationInRight = ObjectAnimator.ofFloat(mStepSixLayout, "translationX", Configs.SCREEN_WIDTH, 0F).setDuration(300);
        mStepSixTranslationOutRight = ObjectAnimator.ofFloat(mStepSixLayout, "translationX", 0F, Configs.SCREEN_WIDTH).setDuration(300);

        initFirstView();

        initAnimListener();

        // Replaced by the listener set in initFourView once step four is reached.
        mStepFourBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(mStepFourTranslationOut);
                animatorSet.start();
            }
        });

        // mCurPage picks the step that slides out right, and that animator's end listener shows
        // the previous step and lowers mCurPage. Case 2 hides the back button because step one has
        // no back. Cases 3 and 4 toggle the seek bars for the step being returned to.
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mCurPage) {
                    case 1:
                        CustomizingDialog.this.dismiss();
                        break;
                    case 2:
                        mTwoSeekBar.setVisibility(View.GONE);
                        mBackBtn.setVisibility(View.GONE);
                        mStepTwoTranslationOutRight.start();
                        break;
                    case 3:
                        mThreeSeekBar.setVisibility(View.GONE);
                        mTwoSeekBar.setVisibility(View.VISIBLE);
                        mStepThreeTranslationOutRight.start();
                        break;
                    case 4:
                        mThreeSeekBar.setVisibility(View.VISIBLE);
                        mStepFourTranslationOutRight.start();
                        break;
                    case 5:
                        mStepFiveTranslationOutRight.start();
                        break;
                    case 6:
                        mStepSixTranslationOutRight.start();
                        break;

                }
            }
        });
    }

    private void initAnimListener() {
        mStepOneTranslationOutLeft.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Runs once step one has left the screen. It sends the checked countries' ids and
                // waits for the allowed day range before step two is built.
                List<SimpleCountry> clist = getSelectedCountries(mGridView);
                mSelectedCountryIds = ArrayUtils.toArray(clist);
                // 根据已选城市确认可以显示天数
                BaseActivity.API.postCountry(mSelectedCountryIds).enqueue(new HttpCallBack<MinMaxDay>() {
                    @Override
                    public void onSuccess(MinMaxDay object) {
                        // A max_day of 0 is sent down the failure path, so it gets the same
                        // restore and notice as a network error.
                        if (object.getMax_day() == 0) {
                            onFailure(new Throwable(), null);
                        } else {
                            // Re-enables the button disabled by the click in initFirstView.
                            mFirstBtn.setClickable(true);
                            mMinMaxDay = object;
                            initSecView();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String message) {
                        // Returns to step one: step two's offset is reset while hidden, step one
                        // slides back from -SCREEN_WIDTH to 0, and mCurPage is back to 1.
                        mFirstBtn.setClickable(true);
                        mStepTwoTranslationInRight.start();
                        mStepTwoLayout.setVisibility(View.GONE);
                        mStepOneLayout.setVisibility(View.VISIBLE);
                        mStepOneTranslationInLeft.start();
                        mCurPage = 1;
                        new DoubleBtnDialog(getContext(),
                                getContext().getString(R.string.fail_choose_country),
                                getContext().getString(R.string.confirm),
                                getContext().getString(R.string.contact_us)) {
                            @Override
                            public void onConfirmClick() {
                                // onConfirmClick opens the phone app with the consult_tel number
                                // through an ACTION_VIEW intent on a tel: URI.
                                String phone = getContext().getString(R.string.consult_tel);
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("tel:" + phone));
                                getContext().startActivity(intent);
                            }
                        }.show();
                    }
                });
            }
        });

        mStepTwoTranslationOutLeft.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Re-enables step two's button, disabled on click, before step three is built.
                mTwoBtn.setClickable(true);
                initThirdView();
            }
        });

        mStepThreeTranslationOutLeft.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mThreeBtn.setClickable(true);
                // Mirrors the branch in the step-five back listener, so forward and back take the
                // same path through step four.
                if (isShowDrive) {
                    initFourView();
                } else {
                    initFiveView();
                }
            }
        });

        mStepFourTranslationOutLeft.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mStepFourBtn.setClickable(true);
                initFiveView();
            }
        });

        mStepFiveTranslationOutLeft.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Re-enables the "more" button disabled on click before step six is built.
                mCustomMoreBtn.setClickable(true);
                initSixView();
            }
        });

        // Back path from step two: step two is hidden, step one slides in from the left, and step
        // two's offset is reset to 0.
        mStepTwoTranslationOutRight.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mStepTwoLayout.setVisibility(View.GONE);
                mStepOneLayout.setVisibility(View.VISIBLE);
                mStepOneTranslationInLeft.start();
                mStepTwoTranslationInRight.start();
                mCurPage = 1;
            }
        });

        mStepThreeTranslationOutRight.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mStepThreeLayout.setVisibility(View.GONE);
                mStepTwoLayout.setVisibility(View.VISIBLE);
                mStepTwoTranslationInLeft.start();
                mStepThreeTranslationInRight.start();
                mCurPage = 2;
            }
        });

        // Once step two is back in place, the kept progress is reapplied and the hint popup is
        // shown again.
        mStepTwoTranslationInLeft.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mTwoSeekBar.setProgress(mTwoSeekBar.getProgress());
                mTwoSeekBar.getHintDelegate().showPopup();

            }
        });

        mStepFourTranslationOutRight.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mStepFourLayout.setVisibility(View.GONE);
                mStepThreeLayout.setVisibility(View.VISIBLE);
                mStepThreeTranslationInLeft.start();
                mStepFourTranslationInRight.start();
                mCurPage = 3;
            }
        });

        mStepThreeTranslationInLeft.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The seek bar is made visible again here because initFourView and initFiveView
                // hide it when leaving step three.
                mThreeSeekBar.setVisibility(View.VISIBLE);
                mThreeSeekBar.setProgress(mThreeSeekBar.getProgress());
                mThreeSeekBar.getHintDelegate().showPopup();
            }
        });

        mStepFiveTranslationOutRight.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // With isShowDrive true, back from step five lands on step four (mCurPage 4);
                // otherwise it skips to step three (mCurPage 3).
                if (isShowDrive) {
                    mStepFiveLayout.setVisibility(View.GONE);
                    mStepFourLayout.setVisibility(View.VISIBLE);
                    mStepFourTranslationInLeft.start();
                    mStepFiveTranslationInRight.start();
                    mCurPage = 4;
                } else {
                    mStepFiveLayout.setVisibility(View.GONE);
                    mStepThreeLayout.setVisibility(View.VISIBLE);
                    mStepThreeTranslationInLeft.start();
                    mStepFiveTranslationInRight.start();
                    mCurPage = 3;
                }

            }
        });

        // Back path from step six: step five slides back in from the left and step six's offset is
        // reset.
        mStepSixTranslationOutRight.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mStepSixLayout.setVisibility(View.GONE);
                mStepFiveLayout.setVisibility(View.VISIBLE);
                mStepFiveTranslationInLeft.start();
                mStepSixTranslationInRight.start();
                mCurPage = 5;
            }
        });

    }

    private void initFirstView() {
        mCurPage = 1;
        mBackBtn.setVisibility(View.GONE);
        // The adapter is set only when the grid has none yet.
        if (mGridView.getAdapter() == null){
            mGridView.setAdapter(new GridAdapter());
        }
        mStepOneLayout.setVisibility(View.VISIBLE);
        mFirstBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one checked country is required. The button is then disabled so further
                // taps are ignored until the request in the step-one end listener finishes.
                if (getSelectedCountries(mGridView).size() == 0){
                    Toast.makeText(getContext(), R.string.need_one_country, Toast.LENGTH_SHORT).show();
                } else {
                    mFirstBtn.setClickable(false);
                    mStepOneTranslationOutLeft.start();
                }

            }
        });
    }

    private void initSecView() {
        mBackBtn.setVisibility(View.VISIBLE);
        mCurPage = 2;
        mStepOneLayout.setVisibility(View.GONE);
        mStepTwoLayout.setVisibility(View.VISIBLE);
        mTwoSeekBar.setVisibility(View.VISIBLE);
        // mRes is first assigned here, and steps three and six use it, which is safe because both
        // are only reached after step two.
        mRes = getContext().getResources();
        mMaxDayView.setText(mRes.getString(R.string.day_model, mMinMaxDay.getMax_day()));
        // The slider runs from 0 to days.size(). Progress 0 means no preference, and progress k
        // maps to days[k-1]. For example, with days [3, 5, 7, 10], max is 4 and the default
        // progress is 4 / 2 = 2, so the hint shows 5 days and currentChooseDay becomes 5.
        int defProgress = mMinMaxDay.getDays().size() / 2;
        mTwoSeekBar.setMax(mMinMaxDay.getDays().size());
        mTwoSeekBar.setProgress(defProgress);
        mTwoSeekBar.getHintDelegate().setHintAdapter(new ProgressHintDelegate.SeekBarHintAdapter() {
            @Override
            public String getHint(android.widget.SeekBar seekBar, int progress) {
                String hintStr = "";
                if (progress == 0) {
                    currentChooseDay = 0;
                    hintStr = mRes.getString(R.string.no_mater);
                } else {
                    // Sets currentChooseDay as a side effect, so the value later submitted is the
                    // one from the most recent hint computed.
                    currentChooseDay = mMinMaxDay.getDays().get(progress - 1);
                    hintStr = mRes.getString(R.string.day_model, currentChooseDay);
                }
                return hintStr;
            }
        });
        mTwoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-enabled when the step-two slide-out animation ends, or when the request fails.
                mTwoBtn.setClickable(false);
                List<SimpleCountry> clist = getSelectedCountries(mGridView);
                mSelectedCountryIds = ArrayUtils.toArray(clist);
                // Sends the country ids and chosen day. Only the size of the reply list is read:
                // [true] gives size 1 and skips step four, while a list of two or more shows it.
                BaseActivity.API.postSelfDrive(mSelectedCountryIds,String.valueOf(currentChooseDay)).enqueue(new HttpCallBack<List<Boolean>>() {
                    @Override
                    public void onSuccess(List<Boolean> object) {
                        isShowDrive = object.size() > 1;
                        mStepTwoTranslationOutLeft.start();
                    }

                    @Override
                    public void onFailure(Throwable t, String message) {
                        // Undoes the move when the request fails. Step three is reset to its start
                        // offset, step two slides back in from the left and its button works again.
                        mTwoBtn.setClickable(true);
                        mStepThreeTranslationInRight.start();
                        mStepThreeLayout.setVisibility(View.GONE);
                        mStepTwoLayout.setVisibility(View.VISIBLE);
                        mStepTwoTranslationInLeft.start();
                        mCurPage = 2;
                        App.sInstance.mToaster.showToast(R.string.net_error);
                    }
                });
            }
        });
    }

    private void initThirdView() {
        mCurPage = 3;
        mBackBtn.setVisibility(View.VISIBLE);
        mStepTwoLayout.setVisibility(View.GONE);
        mStepThreeLayout.setVisibility(View.VISIBLE);
        mTwoSeekBar.setVisibility(View.GONE);
        mThreeSeekBar.setVisibility(View.VISIBLE);
        // Six positions: 0 shows not_sure, 5 shows four_or_above, and 1 to 4 show that count.
        // Default 2 means two people, and position 5 is submitted as "5".
        mThreeSeekBar.setMax(5);
        mThreeSeekBar.setProgress(2);
        mThreeSeekBar.getHintDelegate().setHintAdapter(new ProgressHintDelegate.SeekBarHintAdapter() {
            @Override
            public String getHint(android.widget.SeekBar seekBar, int progress) {
                currentChoosePeople = progress;
                return progress == 0 ? mRes.getString(R.string.not_sure)
                        : progress == 5 ? mRes.getString(R.string.four_or_above) : mRes.getString(R.string.people_model, currentChoosePeople);
            }
        });
        mThreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mThreeBtn.setClickable(false);
                mStepThreeTranslationOutLeft.start();
            }
        });
    }

    private void initFourView() {
        mCurPage = 4;
        mBackBtn.setVisibility(View.VISIBLE);
        mStepThreeLayout.setVisibility(View.GONE);
        mStepFourLayout.setVisibility(View.VISIBLE);
        mThreeSeekBar.setVisibility(View.GONE);
        mStepFourBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStepFourBtn.setClickable(false);
                // True only when the first radio button, the one checked by default in initViews,
                // is still checked.
                mIsDrive = mDriveGroup.getCheckedRadioButtonId() == mDriveGroup.getChildAt(0).getId();
                mStepFourTranslationOutLeft.start();
            }
        });
    }

    /**
     * Step five has two exits: the "more" link goes on to step six, and the submit button finishes
     * here with withWho, englishLevel and ex all null.
     */
    private void initFiveView() {
        mThreeSeekBar.setVisibility(View.GONE);
        mCurPage = 5;
        mBackBtn.setVisibility(View.VISIBLE);
        mStepFourLayout.setVisibility(View.GONE);
        mStepFiveLayout.setVisibility(View.VISIBLE);
        mCustomMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomMoreBtn.setClickable(false);
                mStepFiveTranslationOutLeft.start();
            }
        });
        mStepFiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    // read the price chosen on this step
                    if (mPriceGroup.getCheckedRadioButtonId() != -1) {
                        mPrice = (String) mPriceGroup.findViewById(mPriceGroup.getCheckedRadioButtonId()).getTag();
                    }
                    List<SimpleCountry> clist = getSelectedCountries(mGridView);
                    mSelectedCountryIds = ArrayUtils.toArray(clist);
                    mListener.onSubmit(mSelectedCountryIds, currentChooseDay, String.valueOf(currentChoosePeople), mIsDrive, mPrice,null,null,null);
                    // Dismissed only after the listener has run, and only when a listener is set.
                    CustomizingDialog.this.dismiss();
                }
            }
        });
    }

    private void initSixView() {
        mCurPage = 6;
        mBackBtn.setVisibility(View.VISIBLE);
        // The five option labels are rebuilt and a new adapter is set each time step six is
        // entered, which discards any option picked earlier.
        mDateWiths = new ArrayList<>();
        mDateWiths.add(mRes.getString(R.string.with_girl));
        mDateWiths.add(mRes.getString(R.string.with_friend));
        mDateWiths.add(mRes.getString(R.string.with_right_hands));
        mDateWiths.add(mRes.getString(R.string.with_parents));
        mDateWiths.add(mRes.getString(R.string.with_child));
        mStepFiveLayout.setVisibility(View.GONE);
        mStepSixLayout.setVisibility(View.VISIBLE);
        mGridWithAdapter = new GridWithAdapter();
        mWithWhoGrid.setAdapter(mGridWithAdapter);
        mStepSixBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrice = (String) mPriceGroup.findViewById(mPriceGroup.getCheckedRadioButtonId()).getTag();
                // An unchecked group returns -1, which maps to null rather than a tag.
                mEnglishLevel = mEnglishGroup.getCheckedRadioButtonId() == -1 ? null : (String) mEnglishGroup.findViewById(mEnglishGroup.getCheckedRadioButtonId()).getTag();
                mEx = mExGroup.getCheckedRadioButtonId() == -1 ? null : (String) mExGroup.findViewById(mExGroup.getCheckedRadioButtonId()).getTag();
                if (mListener != null){
                    mSelectedCountryIds = ArrayUtils.toArray(getSelectedCountries(mGridView));
                    // The label is read from the text of the grid child at the recorded position,
                    // or null when no option was recorded.
                    String withWho = mWithWhoGridPosition == -1 ? null : ((TextView)mWithWhoGrid.getChildAt(mWithWhoGridPosition)).getText().toString();
                    mListener.onSubmit(mSelectedCountryIds, currentChooseDay, String.valueOf(currentChoosePeople), mIsDrive, mPrice, withWho, mEnglishLevel, mEx);
                    CustomizingDialog.this.dismiss();
                }
            }
        });
    }

    /**
     * Inflates a new CheckBox for each call without reusing convertView. All country boxes share
     * mCountryChooseListener, so any change reruns filterCountry.
     */
    private class GridAdapter extends ArrayAdapter<SimpleCountry> {
        public GridAdapter() {
            super(CustomizingDialog.this.getContext(), 0, CustomizingDialog.this.mCountries);
        }

        @Override
        public int getCount() {
            return CustomizingDialog.this.mCountries.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckBox itemCountryView = (CheckBox) View.inflate(getContext(), R.layout.item_custom_checkbox, null);
            itemCountryView.setText(getItem(position).getName());
            itemCountryView.setOnCheckedChangeListener(mCountryChooseListener);
            return itemCountryView;
        }
    }

    /**
     * Shows the step-six options as checkboxes, with a listener that unchecks the previously
     * recorded one to keep a single choice.
     */
    private class GridWithAdapter extends ArrayAdapter<String> {
        public GridWithAdapter() {
            super(CustomizingDialog.this.getContext(), 0, CustomizingDialog.this.mDateWiths);
        }

        @Override
        public int getCount() {
            return CustomizingDialog.this.mDateWiths.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CheckBox itemView = (CheckBox) View.inflate(getContext(), R.layout.item_custom_checkbox, null);
            itemView.setText(getItem(position));
            itemView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // getChildAt(-1) returns null, so the first check has nothing to clear. For
                    // example, with 1 recorded and then 3 checked, child 1 is unchecked first and
                    // then the position becomes 3.
                    CheckBox preCheckBox = (CheckBox) mWithWhoGrid.getChildAt(mWithWhoGridPosition);
                    if (preCheckBox != null) {
                        preCheckBox.setChecked(false);
                    }
                    mWithWhoGridPosition = position;
                }
            });
            return itemView;
        }
    }

    /**
     * The setChecked(false) calls inside filterCountry fire this listener again, so filtering
     * reruns with the smaller selection.
     */
    private CompoundButton.OnCheckedChangeListener mCountryChooseListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            filterCountry();
        }
    };

    /**
     * Disables and unchecks every country whose groups do not include all groups of the checked
     * countries, so only countries that share the current selection's groups stay pickable. With
     * nothing checked the set is empty, containsAll is true and every country is enabled again.
     * Example: checked A has groups {x, y}; B with {x} is disabled, and C with {x, y, z} stays
     * enabled.
     */
    private void filterCountry() {
        HashSet<String> groups = new HashSet<String>();
        for (int i=0; i<mGridView.getChildCount(); i++) {
            CheckBox item = (CheckBox) mGridView.getChildAt(i);
            if (item.isChecked()) {
                List<String> gs = mCountries.get(i).getGroups();
                for (String group : gs) {
                    groups.add(group);
                }
            }
        }

        for (int i=0; i<mGridView.getChildCount(); i++) {
            CheckBox item = (CheckBox) mGridView.getChildAt(i);
            SimpleCountry country = mCountries.get(i);
            if (country.getGroups().containsAll(groups)) {
                item.setEnabled(true);
            } else {
                item.setChecked(false);
                item.setEnabled(false);
            }
        }
    }

    /**
     * Returns the checked countries in grid child order, or an empty list when none is checked.
     * Child i of the given grid is always looked up as mCountries.get(i).
     */
    public List<SimpleCountry> getSelectedCountries(GridView countryLayout) {
        List<SimpleCountry> selectedCountries = new ArrayList<>();
        for (int i=0; i<countryLayout.getChildCount(); i++) {
            CheckBox itemCountryView = (CheckBox) countryLayout.getChildAt(i);
            if (itemCountryView.isChecked()) {
                selectedCountries.add(mCountries.get(i));
            }
        }
        return selectedCountries;
    }

    /**
     * day is 0 for no preference and people is a string from "0" to "5". The last three arguments
     * are null when the user submits from step five.
     */
    public interface OnSubmitListener {
        public void onSubmit(String countryIds, int day, String people, boolean isDrive, String price, String withWho, String englishLevel, String ex);
    }

    /**
     * Must be set before the user reaches a submit button, otherwise submitting does nothing.
     */
    public void setOnSubmitListener(OnSubmitListener listener) {
        this.mListener = listener;
    }

}
