/*
 * Defines what an indicator needs from a slide bar: a view, sizes derived from text height and tab
 * width, a placement gravity, and a page-scroll callback.
 */
package com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.slidebar;

import android.view.View;

public interface ScrollBar {
    int getHeight(int textHeight);

    int getWidth(int tabWidth);

    ScrollBar.Gravity getGravity();

    View getSlideView();

    void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels);

    enum Gravity {
        TOP,

        TOP_FLOAT,

        BOTTOM,

        BOTTOM_FLOAT,

        CENTENT,

        CENTENT_BACKGROUND
    }
}
