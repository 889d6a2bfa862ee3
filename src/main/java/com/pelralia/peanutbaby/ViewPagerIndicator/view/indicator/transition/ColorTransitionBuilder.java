package com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.transition;

import android.content.Context;

/**
 * The older way to make the tab text colour transition; see OnTransitionTextListener.
 */
public class ColorTransitionBuilder {

    public OnTransitionTextListener build(Context context, int selectColorId, int unSelectColorId) {
        return new OnTransitionTextListener().setColorId(context, selectColorId, unSelectColorId);
    }
}
