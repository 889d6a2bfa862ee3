package com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.slidebar;

import android.content.Context;
import android.view.View;

/**
 * A solid colour bar under the selected tab. Its width follows the tab unless setWidth gives a
 * fixed one.
 */
public class ColorBar implements ScrollBar {

    protected View view;

    protected int height;

    protected int width;

    protected ScrollBar.Gravity gravity;

    public ColorBar(Context context, int color, int height) {
        this.height = height;
        this.gravity = ScrollBar.Gravity.BOTTOM;
        view = new View(context);
        view.setBackgroundColor(color);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight(int textHeight) {
        return height;
    }

    @Override
    public int getWidth(int tabWidth) {
        // Zero means no fixed width: the bar is as wide as the tab.
        return width > 0 ? width : tabWidth;
    }

    @Override
    public View getSlideView() {
        return view;
    }

    @Override
    public ScrollBar.Gravity getGravity() {
        return gravity;
    }

    /**
     * The indicator moves the bar itself, so nothing changes here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }
}
