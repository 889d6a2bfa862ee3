/*
 * A vertical picker wheel drawn directly on its canvas from views the WheelViewAdapter supplies.
 * currentItem and scrollingOffset together hold the position. Touch moves and fling steps feed
 * doScroll, which folds each whole row of offset into currentItem. When motion stops, justify
 * animates the rest to a row edge, and finishScrolling sets the offset to zero. Scroll listeners
 * hear a start at the first movement and a finish once alignment ends. Row height is measured once
 * and cached until the adapter changes.
 */
package com.pelralia.peanutbaby.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.pelralia.peanutbaby.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：中间一行是当前项，上下各显示 (visibleItems - 1) / 2 行。
 * 手指拖动或甩动改变当前项，停下后对齐到最近的一行。
 */
public class WheelView extends View {

    private static final int SCROLL_STEP_MS = 16;
    private static final int JUSTIFY_DURATION = 200;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    /**
     * 0 means not yet measured; getItemHeight fills it and setViewAdapter resets it.
     */
    private int itemHeight = 0;
    // 当前项偏离中间的像素，正数表示内容向下移
    private int scrollingOffset = 0;

    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    // 各行的 View 按位置缓存，重绘时交给适配器复用
    private SparseArray<View> itemViews = new SparseArray<>();
    private View emptyView;
    private LinearLayout itemsParent;
    private Paint linePaint;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    private int lastScrollY;
    private boolean scrollingPerformed;
    private boolean justifying;
    private int minFlingVelocity;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        itemsParent = new LinearLayout(context);
        itemsParent.setOrientation(LinearLayout.VERTICAL);
        linePaint = new Paint();
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        // The wheel's height depends on the row count, so layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        itemViews.clear();
        emptyView = null;
        itemHeight = 0;
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 超出范围的值落到第一项或最后一项；值改变时通知 OnWheelChangedListener。
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // For 10 items, -3 becomes 0 and 12 becomes 9; setting the same value again fires no
        // listener.
        index = Math.max(0, Math.min(index, count - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private View getItemView(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // The cached view for this index is offered back to the adapter to reuse, and what it
            // returns replaces the cache entry.
            View view = viewAdapter.getItem(index, itemViews.get(index), itemsParent);
            itemViews.put(index, view);
            return view;
        }
        if (viewAdapter != null) {
            // Indexes beyond either end share one empty view; a null from the adapter makes onDraw
            // skip that row.
            emptyView = viewAdapter.getEmptyItem(emptyView, itemsParent);
        }
        return emptyView;
    }

    private int getItemHeight() {
        if (itemHeight == 0) {
            View view = getItemView(currentItem);
            if (view != null) {
                // Measured with no limit on either side so the row's own height is used; a view
                // that reports zero, or no adapter, gives 40 dp.
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = view.getMeasuredHeight();
            }
            if (itemHeight <= 0) {
                itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
            }
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 80 px rows and 5 visible items the wheel asks for 400 px plus padding; resolveSize
        // may cut that to what the parent allows.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int rowHeight = getItemHeight();
        int centerTop = (getHeight() - rowHeight) / 2;
        // One extra row is drawn on each side so rows sliding in during a scroll are visible; with
        // 5 items, rows -3 to 3 are drawn.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            View view = getItemView(currentItem + i);
            if (view == null) {
                continue;
            }
            // Each row is measured and laid out at full width just before drawing, because the
            // wheel, a plain View, runs no child layout pass.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int viewHeight = view.getMeasuredHeight();
            view.layout(0, 0, width, viewHeight);
            canvas.save();
            canvas.translate(0, centerTop + i * rowHeight + scrollingOffset + (rowHeight - viewHeight) / 2);
            view.draw(canvas);
            canvas.restore();
        }
        // 选中行上下两条线
        canvas.drawLine(0, centerTop, width, centerTop, linePaint);
        canvas.drawLine(0, centerTop + rowHeight, width, centerTop + rowHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            // Events are still consumed when the wheel is disabled or empty, so they go no
            // further.
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // A touch stops any fling or alignment in progress, and clearing justifying lets
                // the next stop align again.
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                justifying = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    startScrolling();
                    doScroll(delta);
                    // 只扣掉已滚动的整数像素，小数部分留到下一次
                    lastTouchY += delta;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second. A fling runs only after a real drag, so a tap
                // ends in justify.
                velocityTracker.computeCurrentVelocity(1000);
                int velocityY = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (scrollingPerformed && Math.abs(velocityY) > minFlingVelocity) {
                    lastScrollY = 0;
                    // The bounds are so wide that only doScroll limits the fling, stopping it at
                    // the first or last item.
                    scroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    post(scrollStep);
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    /**
     * 内容移动 delta 像素；每越过一行高度，当前项就改变一行，到两端为止。
     */
    private void doScroll(int delta) {
        int rowHeight = getItemHeight();
        int count = getItemsCount();
        scrollingOffset += delta;
        // Integer division rounds toward zero, so the remaining offset keeps its sign and stays
        // under one row: with 80 px rows, item 5 and offset 0, a delta of 130 gives rows 1, item 4
        // and offset 50.
        int rows = scrollingOffset / rowHeight;
        int position = currentItem - rows;
        int offset = scrollingOffset - rows * rowHeight;
        // At item 0 the content may not move further down, and at the last item not further up;
        // the offset is zeroed and any fling is stopped there.
        if (position <= 0 && (position < 0 || offset > 0)) {
            position = 0;
            offset = 0;
            scroller.forceFinished(true);
        } else if (position >= count - 1 && (position > count - 1 || offset < 0)) {
            position = count - 1;
            offset = 0;
            scroller.forceFinished(true);
        }
        scrollingOffset = offset;
        setCurrentItem(position);
        invalidate();
    }

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // Steps run every 16 ms, applying only the change since the last step; lastScrollY is
            // reset to 0 whenever a new scroller run starts.
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (more && !scroller.isFinished()) {
                postDelayed(this, SCROLL_STEP_MS);
            } else if (!justifying) {
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    /**
     * 对齐：偏移超过半行就滚到相邻一行，否则退回当前行。
     */
    private void justify() {
        int rowHeight = getItemHeight();
        int offset = scrollingOffset;
        int to = -offset;
        // With 80 px rows, offset 50 is past half a row, so it scrolls 30 more and doScroll moves
        // to the previous item; offset 30 scrolls back by -30. At either end the current row is
        // kept.
        if (offset > rowHeight / 2 && currentItem > 0) {
            to = rowHeight - offset;
        } else if (offset < -rowHeight / 2 && currentItem < getItemsCount() - 1) {
            to = -rowHeight - offset;
        }
        if (to == 0) {
            finishScrolling();
            return;
        }
        justifying = true;
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, to, JUSTIFY_DURATION);
        post(scrollStep);
    }

    private void startScrolling() {
        if (!scrollingPerformed) {
            // Set once per gesture, so listeners hear a single start however many moves follow.
            scrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        justifying = false;
        scrollingOffset = 0;
        invalidate();
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
