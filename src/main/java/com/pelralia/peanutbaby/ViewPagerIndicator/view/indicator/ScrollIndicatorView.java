/*
 * Holds the tabs in an inner horizontal LinearLayout inside a HorizontalScrollView and paints the
 * scroll bar itself. Its state is three fields: currentItem is the selected tab, and
 * scrollPosition with scrollOffset tracks where the pager sits between pages. setTabs,
 * setCurrentItem and onPageScrolled update those fields and call updateTabs. updateTabs marks each
 * tab, asks the transition listener to colour it, and invalidates the row so that dispatchDraw
 * repaints the bar. The listener and tab wiring come from IndicatorViewPager.
 */
package com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.slidebar.ScrollBar;
import com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.transition.OnTransitionTextListener;

/**
 * A horizontally scrolling row of tabs with a scroll bar under the selected one. Tabs share the
 * width when they fit, and the selected tab is scrolled into the middle when they don't.
 */
public class ScrollIndicatorView extends HorizontalScrollView {

    interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    private final TabsLayout tabsLayout;
    private ScrollBar scrollBar;
    private OnTransitionTextListener transitionListener;
    private OnItemSelectListener itemSelectListener;
    /**
     * The tab marked selected. setTabs resets it to 0 when it falls outside the new tab count.
     */
    private int currentItem;
    /**
     * The page the pager shows on the left while dragging. It decides which tab the bar starts
     * from.
     */
    private int scrollPosition;
    /**
     * A fraction from 0 to 1 of the way from scrollPosition toward the next tab; it is 0 when the
     * pager is settled.
     */
    private float scrollOffset;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the row to this view's width when the tabs are narrow, so their
        // weight of 1 shares the spare width; wider rows scroll instead.
        setFillViewport(true);
        tabsLayout = new TabsLayout(context);
        addView(tabsLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        // Only the bar changed, so redrawing the row is enough; dispatchDraw reads the bar again.
        tabsLayout.invalidate();
    }

    public void setOnTransitionListener(OnTransitionTextListener listener) {
        transitionListener = listener;
        // This applies the colours at once to tabs that already exist.
        updateTabs();
    }

    void setOnItemSelectListener(OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    void setTabs(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter) {
        // The old tab views are saved before removal and offered back to the adapter as
        // convertView for the same index.
        int oldCount = tabsLayout.getChildCount();
        View[] oldTabs = new View[oldCount];
        for (int i = 0; i < oldCount; i++) {
            oldTabs[i] = tabsLayout.getChildAt(i);
        }
        tabsLayout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = adapter.getViewForTab(i, i < oldCount ? oldTabs[i] : null, tabsLayout);
            if (tab instanceof TextView) {
                ((TextView) tab).setGravity(Gravity.CENTER);
            }
            final int position = i;
            // A click first tells IndicatorViewPager to turn the pager, then selects the tab here
            // directly, so the tab reacts before the page change arrives.
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemSelectListener != null) {
                        itemSelectListener.onItemSelected(position);
                    }
                    setCurrentItem(position);
                }
            });
            // Weight 1 with wrap-content width gives each tab an equal share of any spare width.
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // e.g. if tab 4 was selected and the new adapter has 3 tabs, selection falls back to tab
        // 0.
        if (currentItem >= adapter.getCount()) {
            currentItem = 0;
        }
        // The bar and the colours start settled on the selected tab.
        scrollPosition = currentItem;
        scrollOffset = 0;
        updateTabs();
    }

    void setCurrentItem(int item) {
        currentItem = item;
        scrollPosition = item;
        scrollOffset = 0;
        updateTabs();
        final View tab = tabsLayout.getChildAt(item);
        if (tab != null) {
            // The scroll is posted so it runs after layout; straight after setTabs the new tab's
            // position and width may not be set yet.
            post(new Runnable() {
                @Override
                public void run() {
                    // This centres the tab: in a 1000 px view, a 200 px tab at left 900 scrolls to
                    // 900 - 400 = 500. HorizontalScrollView clamps the target to its scroll range.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    /**
     * This runs on every scroll frame but leaves currentItem alone, so the selected state changes
     * only through setCurrentItem.
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        if (scrollBar != null) {
            scrollBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        updateTabs();
    }

    /**
     * Marks the selected tab and colours every tab by how selected it is at this moment.
     */
    private void updateTabs() {
        // Each tab's percent comes from the scroll state. For example, with scrollPosition 2 and
        // scrollOffset 0.25, tab 2 gets 0.75, tab 3 gets 0.25, and all others get 0.
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            View tab = tabsLayout.getChildAt(i);
            tab.setSelected(i == currentItem);
            float percent = 0;
            if (i == scrollPosition) {
                percent = 1 - scrollOffset;
            } else if (i == scrollPosition + 1) {
                percent = scrollOffset;
            }
            if (transitionListener != null) {
                transitionListener.onTransition(tab, i, percent);
            }
        }
        // The invalidate makes dispatchDraw repaint the bar at the new position.
        tabsLayout.invalidate();
    }

    /**
     * The row of tabs; draws the scroll bar between the tab the pager is on and the next one.
     */
    private class TabsLayout extends LinearLayout {

        TabsLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // This lets the row draw even without a background.
            setWillNotDraw(false);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // A CENTENT_BACKGROUND bar is painted before the tabs so it sits behind them. Every
            // other gravity is painted over them.
            boolean background = scrollBar != null
                    && scrollBar.getGravity() == ScrollBar.Gravity.CENTENT_BACKGROUND;
            if (background) {
                drawScrollBar(canvas);
            }
            super.dispatchDraw(canvas);
            if (!background) {
                drawScrollBar(canvas);
            }
        }

        private void drawScrollBar(Canvas canvas) {
            // The tab is null when there are no tabs or scrollPosition is past the last one, and
            // then nothing is drawn.
            View tab = getChildAt(scrollPosition);
            if (scrollBar == null || tab == null) {
                return;
            }
            float left = tab.getLeft();
            float tabWidth = tab.getWidth();
            View next = getChildAt(scrollPosition + 1);
            // Left and width are interpolated toward the next tab. For example, a tab at left 0
            // and 100 wide, a next tab at 100 and 200 wide, and offset 0.5 give left 50 and width
            // 150.
            if (next != null && scrollOffset > 0) {
                left += (next.getLeft() - tab.getLeft()) * scrollOffset;
                tabWidth += (next.getWidth() - tab.getWidth()) * scrollOffset;
            }
            int barWidth = scrollBar.getWidth((int) tabWidth);
            int barHeight = scrollBar.getHeight(tab.getHeight());
            float top;
            // TOP and TOP_FLOAT pin the bar to the top, the two centre gravities centre it
            // vertically, and any other gravity, such as BOTTOM, puts it on the bottom edge.
            switch (scrollBar.getGravity()) {
                case TOP:
                case TOP_FLOAT:
                    top = 0;
                    break;
                case CENTENT:
                case CENTENT_BACKGROUND:
                    top = (getHeight() - barHeight) / 2f;
                    break;
                default:
                    top = getHeight() - barHeight;
                    break;
            }
            View slideView = scrollBar.getSlideView();
            // The slide view has no parent, so it is measured and laid out by hand at the bar size
            // before each draw.
            slideView.measure(MeasureSpec.makeMeasureSpec(barWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
            slideView.layout(0, 0, barWidth, barHeight);
            // Save and restore keep the translation from shifting anything drawn afterwards.
            canvas.save();
            // This centres the bar in the interpolated tab: a 150 px tab at 50 with an 80 px bar
            // gives x = 50 + 35 = 85.
            canvas.translate(left + (tabWidth - barWidth) / 2f, top);
            slideView.draw(canvas);
            canvas.restore();
        }
    }
}
