/*
 * initData rebuilds the row from scratch: each tab is a vertical LinearLayout holding an ImageView
 * and then a TextView, with a click listener that captures the tab's index. setCurrentTab depends
 * on that structure, reading child 1 of each tab as the label, while currentTab lets taps on the
 * already selected tab be skipped. No tab is selected after initData until setCurrentTab runs or a
 * tab is tapped.
 */
package com.pelralia.peanutbaby.customView.tabView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * A row of tabs, one per TabItem: its image (imageResId holds the image url) over its label
 * (lableResId). Tapping another tab, or setCurrentTab, selects it and calls the OnTabClickListener.
 */
public class TabLayout extends LinearLayout {

    public interface OnTabClickListener {
        void onTabClick(TabItem tabItem, View view);
    }

    /**
     * ARGB colour for the selected label; unselected labels use dark gray.
     */
    private static final int COLOR_SELECTED = 0xFFFF6B81;
    private static final int COLOR_NORMAL = Color.DKGRAY;

    private ArrayList<TabItem> tabItems = new ArrayList<TabItem>();
    private OnTabClickListener onTabClickListener;
    /**
     * -1 means no tab is selected, so the first tap on any tab goes through.
     */
    private int currentTab = -1;

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData(ArrayList<TabItem> tabs, OnTabClickListener listener) {
        // The caller's list is kept; setCurrentTab later looks up items by the same index, so the
        // list must match the built children until the next initData.
        tabItems = tabs;
        onTabClickListener = listener;
        // Reset together with removeAllViews so an index left from the previous tabs cannot block
        // a tap or point past the new children.
        currentTab = -1;
        removeAllViews();
        // At density 2, 6 dp becomes 12 px on each side.
        int padding = dip2px(6);
        for (int i = 0; i < tabItems.size(); i++) {
            TabItem tabItem = tabItems.get(i);
            LinearLayout tabView = new LinearLayout(getContext());
            tabView.setOrientation(VERTICAL);
            tabView.setGravity(Gravity.CENTER);
            tabView.setPadding(padding, padding, padding, padding);

            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The image field is treated as a url and loaded only when non-empty; otherwise the
            // ImageView stays blank but still takes its 32 dp square.
            if (tabItem.getImageResId() != null && tabItem.getImageResId().length() > 0) {
                ImageLoader.getInstance().displayImage(tabItem.getImageResId(), imageView);
            }
            tabView.addView(imageView, new LayoutParams(dip2px(32), dip2px(32)));

            TextView textView = new TextView(getContext());
            textView.setText(tabItem.getLableResId());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setTextColor(COLOR_NORMAL);
            textView.setGravity(Gravity.CENTER);
            tabView.addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // Copied into a final local so each listener keeps its own index instead of the loop
            // variable.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the tab already selected is dropped here, so the listener does not
                    // fire again.
                    if (position != currentTab) {
                        setCurrentTab(position);
                    }
                }
            });
            // In a horizontal row, weight 1 with zero width splits the width equally; in a
            // vertical one, tabs stack at full width and natural height.
            if (getOrientation() == HORIZONTAL) {
                addView(tabView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            } else {
                addView(tabView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Selects the tab and calls the listener, even when it is already the selected one.
     */
    public void setCurrentTab(int index) {
        // Bounds are checked against the built children rather than tabItems, so an out-of-range
        // index changes nothing and calls no listener.
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        currentTab = index;
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tabView = (LinearLayout) getChildAt(i);
            // Every tab is refreshed, which clears the previously selected one without having to
            // remember which it was.
            tabView.setSelected(i == currentTab);
            ((TextView) tabView.getChildAt(1)).setTextColor(i == currentTab ? COLOR_SELECTED : COLOR_NORMAL);
        }
        if (onTabClickListener != null) {
            // The listener runs after the views are updated, so the new selection is already
            // visible when it is called.
            onTabClickListener.onTabClick(tabItems.get(index), getChildAt(index));
        }
    }

    private int dip2px(float dip) {
        // Rounds to the nearest pixel: 32 dp at density 1.5 is 48, plus 0.5 gives 48.5, which
        // truncates to 48.
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }
}
