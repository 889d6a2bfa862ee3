package com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.scrollbar;

/**
 * The older package name of the same colour bar; see slidebar.ColorBar.
 */
public class ColorBar extends com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.slidebar.ColorBar {

    public ColorBar(android.content.Context context, int color, int height) {
        super(context, color, height);
    }
}
