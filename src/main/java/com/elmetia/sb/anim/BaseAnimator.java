/*
 * playOn has the subclass fill animatorSet for the view, then applies a 500ms duration and any set
 * interpolator before starting it.
 */
package com.elmetia.sb.anim;

import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Indicator animation: subclasses put their animators for the view into animatorSet.
 */
public abstract class BaseAnimator {
    protected AnimatorSet animatorSet = new AnimatorSet();
    private Interpolator interpolator;

    public abstract void setAnimation(View view);

    public BaseAnimator setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public void playOn(View view) {
        setAnimation(view);
        // Set after setAnimation, so this duration applies to every animation the subclass put in
        // the set.
        animatorSet.setDuration(500);
        if (interpolator != null) {
            animatorSet.setInterpolator(interpolator);
        }
        animatorSet.start();
    }
}
