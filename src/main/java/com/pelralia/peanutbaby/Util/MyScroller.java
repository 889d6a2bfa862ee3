/*
 * Makes every scroll last 500 ms whatever duration the caller passes, using the interpolator given
 * to the constructor.
 */
package com.pelralia.peanutbaby.Util;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * ViewPager 的翻页滚动：每次翻页用固定的时长，配合传入的插值器。
 */
public class MyScroller extends Scroller {
    private static final int PAGE_DURATION = 500; // 毫秒

    public MyScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The passed duration is replaced, so short and long page moves take equally long.
        super.startScroll(startX, startY, dx, dy, PAGE_DURATION);
    }
}
