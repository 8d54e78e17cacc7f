/*
 * Runs a four-step intro screen of stacked question and answer views that rise and fade in as the
 * user taps a single button, then opens MainActivity. initViews reads the views and works out
 * three upward offsets from dimension resources. It must run before initEvents, because
 * setFirstAnim bakes those views and offsets into animators. setFirstAnim builds every animator
 * once, stores it in a field and plays the opening sequence. Each tap uses clickTime to pick a
 * step method; that method puts the shared animators into a new AnimatorSet and increments
 * clickTime, and the fourth tap leaves the guide. Listeners on the button's slide-out and slide-in
 * animators disable it while it leaves, relabel it and enable it again once it has landed, so no
 * tap can start a step while another is still playing.
 */
package com.valbenex.assistant.android.activity.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.MainActivity;
import com.valbenex.assistant.android.framework.BaseActivity;

public class FirstGuideActivity extends BaseActivity {
    private SimpleDraweeView mIcon;

    private TextView mGuideInvest;

    private TextView mAnswerOne;
    private TextView mAnswerTwo;
    private TextView mAnswerThree;
    private TextView mAnswerFour;

    private TextView mQuestionOne;
    private TextView mQuestionTwo;
    private TextView mQuestionThree;

    private SimpleDraweeView mGuideFour;

    private TextView mQuestionFour;

    private TextView mBtn;

    /**
     * Steps already taken, from 0 to 3. It chooses which step a tap runs and, in the slide-out
     * listener, which label the button shows next.
     */
    private int clickTime = 0;

    /**
     * Target translationY values for the three levels the rows climb to. All are negative, so rows
     * move upward, and each level sits one row step above the last.
     */
    private float firstUpPosition;
    private float secUpPosition;
    private float thirdUpPositon;

    public static void startAction(Activity activity) {
        Intent intent = new Intent(activity, FirstGuideActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_guide);
    }

    @Override
    protected void initViews() {
        mIcon = (SimpleDraweeView) findViewById(R.id.guide_icon);

        mGuideInvest = (TextView) findViewById(R.id.guide_invest);

        mAnswerOne = (TextView) findViewById(R.id.guide_answer_1);
        mAnswerTwo = (TextView) findViewById(R.id.guide_answer_2);
        mAnswerThree = (TextView) findViewById(R.id.guide_answer_3);
        mAnswerFour = (TextView) findViewById(R.id.guide_answer_4);

        mQuestionOne = (TextView) findViewById(R.id.guide_question_1);
        mQuestionTwo = (TextView) findViewById(R.id.guide_question_2);
        mQuestionThree = (TextView) findViewById(R.id.guide_question_3);

        mGuideFour = (SimpleDraweeView) findViewById(R.id.iv_guide_4);
        mQuestionFour = (TextView) findViewById(R.id.guide_question_4);

        mBtn = (TextView) findViewById(R.id.guide_btn);

        // 获得向上的上移距离
        float padding = getResources().getDimension(R.dimen.guide_margin_70);
        // The first level lifts rows by three guide_margin_70 heights.
        firstUpPosition = - (padding + padding + padding);

        float pad30 = getResources().getDimension(R.dimen.guide_margin_30);
        float pad13 = getResources().getDimension(R.dimen.guide_margin_13);

        // Each further level adds one row step of pad30 + padding + pad13. For example, with
        // padding 100, pad30 40 and pad13 20 pixels, the levels are -300, -460 and -620.
        secUpPosition = firstUpPosition - (pad30 + padding + pad13);
        thirdUpPositon = secUpPosition - (pad30 + padding + pad13);
    }

    @Override
    protected void initEvents() {
        setFirstAnim();
        clickAndSecAnim();
        // Setting the listener made the button clickable; it waits until it has slid in.
        mBtn.setClickable(false);
    }


    /**
     * These animators are built once in setFirstAnim and reused by every step set. Names with no
     * suffix start at 0, "Two" ones move from the first level to the second, and "Three" ones move
     * from the second level to the third.
     */
    private ObjectAnimator mIconTranslation;
    private ObjectAnimator mIconTranslationTwo;

    private ObjectAnimator mGuideFourX;
    private ObjectAnimator mGuideFourY;
    private ObjectAnimator mGuideTranslation;
    private ObjectAnimator mGuideTranslationTwo;

    private ObjectAnimator mAnswerTwoAlpha;
    private ObjectAnimator mAnswerThreeAlpha;
    private ObjectAnimator mAnswerFourAlpha;
    private ObjectAnimator mQuestionOneAlpha;
    private ObjectAnimator mQuestionTwoAlpha;
    private ObjectAnimator mQuestionThreeAlpha;
    private ObjectAnimator mQuestionFourAlpha;
    private ObjectAnimator mGuideFourAlpha;

    private ObjectAnimator mAnswerOneTranslation;
    private ObjectAnimator mAnswerOneTranslationTwo;
    private ObjectAnimator mAnswerOneTranslationThree;

    private ObjectAnimator mAnswerTwoTranslation;
    private ObjectAnimator mAnswerTwoTranslationTwo;
    private ObjectAnimator mAnswerTwoTranslationThree;

    private ObjectAnimator mAnswerThreeTranslation;
    private ObjectAnimator mAnswerThreeTranslationThree;

    private ObjectAnimator mAnswerFourTranslation;
    private ObjectAnimator mAnswerFourTranslationThree;

    private ObjectAnimator mQuestionOneTranslation;
    private ObjectAnimator mQuestionOneTranslationTwo;
    private ObjectAnimator mQuestionOneTranslationThree;

    private ObjectAnimator mQuestionTwoTranslation;
    private ObjectAnimator mQuestionTwoTranslationTwo;
    private ObjectAnimator mQuestionTwoTranslationThree;

    private ObjectAnimator mQuestionThreeTranslation;
    private ObjectAnimator mQuestionThreeTranslationThree;

    private ObjectAnimator mQuestionFourTranslationThree;

    private ObjectAnimator mBtnTranslationYIn;
    private ObjectAnimator mBtnTranslationYOut;
    private ObjectAnimator mBtnAlphaIn;
    private ObjectAnimator mBtnAlphaOut;

    private void setFirstAnim() {
        AnimatorSet firstAnim = new AnimatorSet();

        // The scale runs 0 to 1.3 and back to 1.0, so the icon pops past full size before it
        // settles.
        ObjectAnimator iconX = ObjectAnimator.ofFloat(mIcon, "scaleX", 0.0F, 1.3F, 1.0F).setDuration(800);
        ObjectAnimator iconY = ObjectAnimator.ofFloat(mIcon, "scaleY", 0.0F, 1.3F, 1.0F).setDuration(800);

        mGuideFourX = ObjectAnimator.ofFloat(mGuideFour, "scaleX", 0.0F, 1.2F, 1.0F).setDuration(500);
        mGuideFourY = ObjectAnimator.ofFloat(mGuideFour, "scaleY", 0.0F, 1.2F, 1.0F).setDuration(500);

        ObjectAnimator iconAlpha = ObjectAnimator.ofFloat(mIcon, "alpha", 0.0F, 1.0F).setDuration(800);

        ObjectAnimator guideInvestAlpha = ObjectAnimator.ofFloat(mGuideInvest, "alpha", 0.0F, 1.0F).setDuration(800);

        ObjectAnimator answerOneAlpha = ObjectAnimator.ofFloat(mAnswerOne, "alpha", 0.0F, 1.0F).setDuration(800);

        mAnswerTwoAlpha = ObjectAnimator.ofFloat(mAnswerTwo, "alpha", 0.0F, 1.0F).setDuration(800);

        mAnswerThreeAlpha = ObjectAnimator.ofFloat(mAnswerThree, "alpha", 0.0F, 1.0F).setDuration(800);
        mAnswerFourAlpha = ObjectAnimator.ofFloat(mAnswerFour, "alpha", 0.0F, 1.0F).setDuration(800);

        mQuestionOneAlpha = ObjectAnimator.ofFloat(mQuestionOne, "alpha", 0.0F, 1.0F).setDuration(800);
        mQuestionTwoAlpha = ObjectAnimator.ofFloat(mQuestionTwo, "alpha", 0.0F, 1.0F).setDuration(800);
        mQuestionThreeAlpha = ObjectAnimator.ofFloat(mQuestionThree, "alpha", 0.0F, 1.0F).setDuration(800);

        mGuideFourAlpha = ObjectAnimator.ofFloat(mGuideFour, "alpha", 0.0F, 1.0F).setDuration(800);
        mQuestionFourAlpha = ObjectAnimator.ofFloat(mQuestionFour, "alpha", 0.0F, 1.0F).setDuration(500);

        mBtnAlphaIn = ObjectAnimator.ofFloat(mBtn, "alpha", 0.0F, 1.0F).setDuration(500);
        mBtnAlphaOut = ObjectAnimator.ofFloat(mBtn, "alpha", 1.0F, 0.0F).setDuration(500);

        float distanceBottom = getResources().getDimension(R.dimen.guide_btn_distance_bottom);

        // The button slide-in starts distanceBottom below its rest place, overshoots upward to
        // half that distance and settles at 0. With a distance of 200 the keyframes are 200, -50,
        // -100, -50, 0.
        mBtnTranslationYIn = ObjectAnimator.ofFloat(mBtn, "translationY", distanceBottom, -distanceBottom / 4, -distanceBottom / 2, -distanceBottom / 4, 0F).setDuration(500);
        mBtnTranslationYOut = ObjectAnimator.ofFloat(mBtn, "translationY", 0F, distanceBottom).setDuration(500);

        mIconTranslation = ObjectAnimator.ofFloat(mIcon, "translationY", 0F, firstUpPosition).setDuration(500);
        mGuideTranslation = ObjectAnimator.ofFloat(mGuideInvest, "translationY", 0F, firstUpPosition).setDuration(500);

        mAnswerOneTranslation = ObjectAnimator.ofFloat(mAnswerOne, "translationY", 0F, firstUpPosition).setDuration(500);
        mAnswerTwoTranslation = ObjectAnimator.ofFloat(mAnswerTwo, "translationY", 0F, firstUpPosition).setDuration(500);
        mAnswerThreeTranslation = ObjectAnimator.ofFloat(mAnswerThree, "translationY", 0F, secUpPosition).setDuration(500);
        mAnswerFourTranslation = ObjectAnimator.ofFloat(mAnswerFour, "translationY", 0F, secUpPosition).setDuration(500);

        mQuestionOneTranslation = ObjectAnimator.ofFloat(mQuestionOne, "translationY", 0F, firstUpPosition).setDuration(500);
        mQuestionTwoTranslation = ObjectAnimator.ofFloat(mQuestionTwo, "translationY", 0F, firstUpPosition).setDuration(500);
        mQuestionThreeTranslation = ObjectAnimator.ofFloat(mQuestionThree, "translationY", 0F, secUpPosition).setDuration(500);

        mIconTranslationTwo = ObjectAnimator.ofFloat(mIcon, "translationY", firstUpPosition, secUpPosition).setDuration(500);
        mGuideTranslationTwo = ObjectAnimator.ofFloat(mGuideInvest, "translationY", firstUpPosition, secUpPosition).setDuration(500);
        mQuestionOneTranslationTwo = ObjectAnimator.ofFloat(mQuestionOne, "translationY", firstUpPosition, secUpPosition).setDuration(500);
        mQuestionTwoTranslationTwo = ObjectAnimator.ofFloat(mQuestionTwo, "translationY", firstUpPosition, secUpPosition).setDuration(500);
        mAnswerOneTranslationTwo = ObjectAnimator.ofFloat(mAnswerOne, "translationY", firstUpPosition, secUpPosition).setDuration(500);
        mAnswerTwoTranslationTwo = ObjectAnimator.ofFloat(mAnswerTwo, "translationY", firstUpPosition, secUpPosition).setDuration(500);

        mQuestionOneTranslationThree = ObjectAnimator.ofFloat(mQuestionOne, "translationY", secUpPosition, thirdUpPositon).setDuration(500);
        mQuestionTwoTranslationThree = ObjectAnimator.ofFloat(mQuestionTwo, "translationY", secUpPosition, thirdUpPositon).setDuration(500);
        mQuestionThreeTranslationThree = ObjectAnimator.ofFloat(mQuestionThree, "translationY", secUpPosition, thirdUpPositon).setDuration(500);

        mAnswerOneTranslationThree = ObjectAnimator.ofFloat(mAnswerOne, "translationY", secUpPosition, thirdUpPositon).setDuration(500);
        mAnswerTwoTranslationThree = ObjectAnimator.ofFloat(mAnswerTwo, "translationY", secUpPosition, thirdUpPositon).setDuration(500);
        mAnswerThreeTranslationThree = ObjectAnimator.ofFloat(mAnswerThree, "translationY", secUpPosition, thirdUpPositon).setDuration(500);
        mAnswerFourTranslationThree = ObjectAnimator.ofFloat(mAnswerFour, "translationY", secUpPosition, thirdUpPositon).setDuration(500);

        // Disabling the button at the start of the slide-out blocks a second tap while a step
        // plays. The slide-in listener below enables it again only after the button has landed.
        mBtnTranslationYOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mBtn.setClickable(false);
            }
        });

        mBtnTranslationYIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mBtn.setClickable(true);
            }
        });

        // This runs once the button is hidden, so the new label never shows mid-slide. Each step
        // method increments clickTime right after start(), so here it already names the coming
        // step: after the first tap it is 1 and the label becomes guide_question_2.
        mBtnTranslationYOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                switch (clickTime) {
                    case 1:
                        mBtn.setText(getString(R.string.guide_question_2));
                        break;
                    case 2:
                        mBtn.setText(getString(R.string.guide_question_3));
                        break;
                    case 3:
                        mBtn.setText(getString(R.string.guide_question_4));
                        break;
                }//end switch
            }//end method
        });//end listener

        // Builder.after(1000) adds a 1000 ms delay counted from the start of the set, so the icon
        // pops in after one second.
        firstAnim.play(iconX).with(iconY).with(iconAlpha).after(1000);

        // first item
        firstAnim.play(guideInvestAlpha).after(iconAlpha);
        firstAnim.play(answerOneAlpha).after(guideInvestAlpha);
        // The button waits for both answerOneAlpha and a 3000 ms delay from the start of the set.
        // The icon runs from 1000 to 1800 ms, the headline until 2600 and answer one until 3400,
        // so the button starts at 3400 ms, after the delay has passed.
        firstAnim.play(mBtnTranslationYIn).with(mBtnAlphaIn).after(answerOneAlpha).after(3000);

        firstAnim.start();
    }

    /**
     * On the fourth tap (clickTime 3) it opens MainActivity with true and finishes, which takes
     * the guide off the back stack.
     */
    private void clickAndSecAnim() {
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (clickTime) {
                    case 0:
                        firstClick();
                        break;
                    case 1:
                        secondClick();
                        break;
                    case 2:
                        thirdClick();
                        break;
                    case 3:
                        MainActivity.startAction(FirstGuideActivity.this, true);
                        FirstGuideActivity.this.finish();
                        break;
                    default:
                        break;
                }//end switch
            }//end method
        });//end onClickListener
    }

    // 第一次点击时的动画
    private void firstClick() {
        AnimatorSet firstClick = new AnimatorSet();

        // First tap: the button leaves while question one fades in, and answer two is moved up to
        // the first level before it fades in.
        firstClick.play(mBtnAlphaOut).with(mBtnTranslationYOut).with(mQuestionOneAlpha).with(mAnswerTwoTranslation);
        // Once question one is visible, the icon, headline, answer one and question one rise to
        // the first level together.
        firstClick.play(mIconTranslation).with(mGuideTranslation).with(mAnswerOneTranslation).with(mQuestionOneTranslation).after(mQuestionOneAlpha);
        // Answer two fades in after that rise, and then the button comes back with its bounce.
        firstClick.play(mAnswerTwoAlpha).after(mIconTranslation);
        firstClick.play(mBtnAlphaIn).with(mBtnTranslationYIn).after(mAnswerTwoAlpha);
        firstClick.start();

        // This runs after start() returns, so clickTime is already 1 when the slide-out listener
        // reads it.
        clickTime ++;
    }

    private void secondClick() {
        AnimatorSet sectionClick = new AnimatorSet();

        // Second tap: question two fades in while it rises to the first level, and answer three
        // moves straight to the second level.
        sectionClick.play(mBtnAlphaOut).with(mBtnTranslationYOut).with(mQuestionTwoAlpha).with(mQuestionTwoTranslation).with(mAnswerThreeTranslation);
        // After that fade, every row already at the first level, question two included, climbs to
        // the second level.
        sectionClick.play(mGuideTranslationTwo).with(mAnswerOneTranslationTwo).with(mQuestionOneTranslationTwo).with(mIconTranslationTwo).with(mQuestionTwoTranslationTwo).with(mAnswerTwoTranslationTwo).after(mQuestionTwoAlpha);
        sectionClick.play(mAnswerThreeAlpha).after(mGuideTranslationTwo);
        sectionClick.play(mBtnAlphaIn).with(mBtnTranslationYIn).after(mAnswerThreeAlpha);
        sectionClick.start();

        clickTime ++;
    }

    private void thirdClick() {
        AnimatorSet thirdClick = new AnimatorSet();

        // Third tap: question three and answer four move from 0 to the second level while question
        // three fades in.
        thirdClick.play(mBtnAlphaOut).with(mBtnTranslationYOut).with(mQuestionThreeAlpha).with(mAnswerFourTranslation).with(mQuestionThreeTranslation);

        // After that fade, all seven rows climb together from the second level to the third.
        thirdClick.play(mAnswerOneTranslationThree).with(mAnswerTwoTranslationThree).with(mQuestionOneTranslationThree).with(mQuestionTwoTranslationThree).with(mQuestionThreeTranslationThree).with(mAnswerThreeTranslationThree).with(mAnswerFourTranslationThree).after(mQuestionThreeAlpha);

        // Answer four fades in once the climb ends; all seven climbs last 500 ms, so this one
        // anchors them all.
        thirdClick.play(mAnswerFourAlpha).after(mQuestionTwoTranslationThree);

        // guideFour fades in over 800 ms while its 500 ms scale pops it to 1.2 and back to 1.0.
        thirdClick.play(mGuideFourAlpha).with(mGuideFourX).with(mGuideFourY).after(mAnswerFourAlpha);

        // The 1000 ms delay counts from the start of the set and ends long before guideFourAlpha
        // does. The fade ends at 800 ms, the climb at 1300, answer four at 2100 and guideFour at
        // 2900, so question four runs from 2900 to 3400.
        thirdClick.play(mQuestionFourAlpha).after(mGuideFourAlpha).after(1000);

        // After this set, clickTime is 3, so the button reads guide_question_4 and the next tap
        // leaves the guide.
        thirdClick.play(mBtnAlphaIn).with(mBtnTranslationYIn).after(mQuestionFourAlpha);

        thirdClick.start();

        clickTime ++;
    }
}
