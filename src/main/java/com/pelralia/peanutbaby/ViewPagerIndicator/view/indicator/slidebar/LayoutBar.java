/*
 * Provides a tab-indicator slide bar whose view is inflated from a layout resource. Its size comes
 * from the layout when the layout fixes it, and otherwise from the text height or tab width that
 * the caller passes in. Page scrolling does not change it.
 */
package com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.slidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class LayoutBar implements ScrollBar {

    protected View view;

    protected Context context;

    protected int layoutId;

    protected int height;

    protected int width;

    protected ScrollBar.Gravity gravity;

    private ViewGroup.LayoutParams layoutParams;


    public LayoutBar(Context context, int layoutId) {
        this(context, layoutId, ScrollBar.Gravity.BOTTOM);
    }

    public LayoutBar(Context context, int layoutId, ScrollBar.Gravity gravity) {
        this.context = context;
        this.layoutId = layoutId;
        // Inflating against a throwaway LinearLayout without attaching to it makes the root's
        // layout_width and layout_height produce LayoutParams, which the next lines read.
        view = LayoutInflater.from(context).inflate(layoutId,
                new LinearLayout(context), false);
        layoutParams = view.getLayoutParams();
        height = view.getLayoutParams().height;
        width = view.getLayoutParams().width;
        this.gravity = gravity;
    }

    @Override
    public int getHeight(int textHeight) {
        // A height of zero or less (wrap_content -2, match_parent -1) defers to the caller. For
        // example, wrap_content with textHeight 40 sets the params to 40 and returns 40, and the
        // height field itself is left unchanged.
        if (height <= 0) {
            layoutParams.height = textHeight;
        } else {
            textHeight = height;
        }
        return textHeight;
    }

    @Override
    public int getWidth(int tabWidth) {
        // The width follows the same rule: a layout width of 120 returns 120 whatever tabWidth is.
        if (width <= 0) {
            layoutParams.width = tabWidth;
        } else {
            tabWidth = width;
        }
        return tabWidth;
    }

    @Override
    public View getSlideView() {
        return view;
    }

    @Override
    public ScrollBar.Gravity getGravity() {
        return gravity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }
}
