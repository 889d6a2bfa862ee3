/*
 * Colours tab text by blending two colours channel by channel. setColorId must be called first to
 * resolve the colour resources; until then both colours are 0, which is transparent black.
 * onTransition finds the first TextView in the tab, depth first, and sets its colour from the
 * selection percent.
 */
package com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.transition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Colours the text of each tab between the unselected and the selected colour, following how far
 * the pager has moved onto that tab.
 */
public class OnTransitionTextListener {
    private int selectColor;
    private int unSelectColor;

    public OnTransitionTextListener setColorId(Context context, int selectColorId, int unSelectColorId) {
        // Both colours are resolved once here, without a theme, rather than on each transition.
        selectColor = context.getResources().getColor(selectColorId);
        unSelectColor = context.getResources().getColor(unSelectColorId);
        return this;
    }

    /**
     * selectPercent is 1 for the selected tab, 0 for the others, and in between while paging.
     */
    public void onTransition(View tabView, int position, float selectPercent) {
        TextView textView = getTextView(tabView);
        if (textView != null) {
            textView.setTextColor(blend(unSelectColor, selectColor, selectPercent));
        }
    }

    /**
     * Depth-first search: the view itself if it is a TextView, otherwise the first match in child
     * order, or null when the tab has no text.
     */
    private TextView getTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView textView = getTextView(group.getChildAt(i));
                if (textView != null) {
                    return textView;
                }
            }
        }
        return null;
    }

    /**
     * Each channel is interpolated linearly and truncated. Blending 0xFF000000 to 0xFFFFFFFF at
     * 0.5 gives red, green and blue of 127 each, so 0xFF7F7F7F.
     */
    private static int blend(int from, int to, float percent) {
        // The 0xff masks keep each channel between 0 and 255 before the blend.
        int a = (int) (((from >>> 24) & 0xff) + (((to >>> 24) & 0xff) - ((from >>> 24) & 0xff)) * percent);
        int r = (int) (((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * percent);
        int g = (int) (((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * percent);
        int b = (int) ((from & 0xff) + ((to & 0xff) - (from & 0xff)) * percent);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
