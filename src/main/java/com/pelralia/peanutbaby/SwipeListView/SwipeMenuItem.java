/*
 * Holds what SwipeMenuListView reads to build one button: the background, a width that is added to
 * the row's menu width, and an icon resource id, where 0 means no icon.
 */
package com.pelralia.peanutbaby.SwipeListView;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: its background, width in pixels and icon.
 */
public class SwipeMenuItem {
    private Drawable background;
    private int width;
    private int icon;

    /**
     * The context argument is not stored.
     */
    public SwipeMenuItem(Context context) {
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
