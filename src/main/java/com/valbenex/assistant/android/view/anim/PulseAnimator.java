/*
 * Holds one AnimatorSet of scaleX and scaleY ObjectAnimators that both go 1, 1.1, 1. The
 * builder-style setters configure the set, prepare binds the target and adds the animators, and
 * animate resets the scale and starts the set.
 */
package com.valbenex.assistant.android.view.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Grows the target by a tenth and back, once. Use: setDuration, setInterpolator, prepare(target),
 * then animate().
 */
public class PulseAnimator {

    private AnimatorSet mAnimatorSet = new AnimatorSet();
    private View mTarget;

    public PulseAnimator setDuration(long duration) {
        mAnimatorSet.setDuration(duration);
        return this;
    }

    public PulseAnimator setInterpolator(Interpolator interpolator) {
        mAnimatorSet.setInterpolator(interpolator);
        return this;
    }

    public void prepare(View target) {
        mTarget = target;
        // playTogether runs both axes at once, so the view grows evenly in width and height.
        mAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.1f, 1f),
                ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.1f, 1f));
    }

    /**
     * Needs prepare() first.
     */
    public void animate() {
        // A pulse still running on the target ends at its normal size before this one starts.
        mTarget.setScaleX(1f);
        mTarget.setScaleY(1f);
        mAnimatorSet.start();
    }
}
