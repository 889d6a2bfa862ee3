/*
 * Slides a view sideways with an accelerating 300 ms translationX animation: 200 pixels to the
 * right, or back from 200 to its resting place.
 */
package com.pelralia.peanutbaby.Util.xinutil;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class AnimatorUtil {
    public static void startRightAnimation(View parentView) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(parentView, "translationX",
                0,200);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    public static void startLeftAnimation(View parentView) {
        // Both animations start from a fixed value, so a view that sits elsewhere when this is
        // called first jumps to 200.
        ObjectAnimator animator = ObjectAnimator.ofFloat(parentView, "translationX",
                200,0);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }
}
