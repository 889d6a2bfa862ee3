/*
 * Extends ListView with a pull-down header and a pull-up footer built in code. At the list's ends,
 * touch moves grow the header height or the footer's bottom margin. On release, a header above its
 * content height calls onRefresh and a footer margin above 50 dp calls onLoadMore, and then one
 * shared Scroller, driven from computeScroll, animates the released part back. A footer tap or a
 * scroll settling on the last row also starts a load. The view is its own scroll listener and
 * forwards events to the caller's listeners; stopRefresh and stopLoadMore return the parts to
 * idle.
 */
package com.pelralia.peanutbaby.XListView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView。头部和底部在代码里生成:
 * 头部下拉超过其高度后松手刷新(onRefresh), 底部上拉超过阈值、点击底部或滑到列表末尾时加载更多(onLoadMore);
 * 调用方在数据回来后用 stopRefresh / stopLoadMore 收起。头部占列表第 0 行。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * A 90 px drag changes the header height or the footer margin by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;   // 拖动距离与头部/底部变化的比例
    private static final int SCROLL_DURATION = 400;
    /**
     * Converted with dip2px at each comparison, so the threshold stays 50 dp at any density.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50; // dp, 上拉超过这个距离松手即加载

    /**
     * Tells computeScroll whether mScroller's current value is a header height or a footer margin.
     */
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;

    /**
     * Shared by header and footer; only the hint text and the spinner visibility differ between
     * them.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /**
     * Raw Y of the last touch event; -1 between gestures, so the next event starts a fresh delta.
     */
    private float mLastY = -1;
    /**
     * One Scroller animates both header and footer returns, and mScrollBack records which of the
     * two the running animation belongs to.
     */
    private Scroller mScroller;
    private int mScrollBack;
    private OnScrollListener mScrollListener;
    private OnAnimatorScrollListener mAnimatorScrollListener;
    private IXListViewListener mListViewListener;

    // 头部
    private LinearLayout mHeaderView;
    private LinearLayout mHeaderContent;
    private TextView mHeaderHintText;
    private TextView mHeaderTimeText;
    private ProgressBar mHeaderProgress;
    /**
     * Header height above which a release starts a refresh, and at which a refreshing header
     * settles.
     */
    private int mHeaderContentHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    // 底部
    private LinearLayout mFooterView;
    private LinearLayout mFooterContent;
    private TextView mFooterHintText;
    private ProgressBar mFooterProgress;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    /**
     * Makes sure the footer is added to the list exactly once.
     */
    private boolean mIsFooterReady = false;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context);
        // Calls super directly because the public setOnScrollListener is overridden to only store
        // the caller's listener; this view stays the real listener and forwards events.
        super.setOnScrollListener(this);

        mHeaderContentHeight = dip2px(60);
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context);
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderContent.addView(mHeaderProgress, new LinearLayout.LayoutParams(dip2px(24), dip2px(24)));
        LinearLayout headerTexts = new LinearLayout(context);
        headerTexts.setOrientation(LinearLayout.VERTICAL);
        headerTexts.setGravity(Gravity.CENTER);
        mHeaderHintText = newText(context, 14);
        mHeaderTimeText = newText(context, 12);
        mHeaderTimeText.setVisibility(View.GONE);
        headerTexts.addView(mHeaderHintText);
        headerTexts.addView(mHeaderTimeText);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dip2px(10);
        mHeaderContent.addView(headerTexts, textParams);
        // 头部可见高度由 mHeaderContent 的高度决定, 平时为 0
        mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added as a non-selectable header, so it is list position 0 and getFirstVisiblePosition()
        // == 0 means the top is showing.
        addHeaderView(mHeaderView, null, false);
        setHeaderState(STATE_NORMAL);

        mFooterView = new LinearLayout(context);
        mFooterView.setOrientation(LinearLayout.VERTICAL);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
        mFooterContent.setGravity(Gravity.CENTER);
        mFooterContent.setPadding(0, dip2px(10), 0, dip2px(10));
        mFooterProgress = new ProgressBar(context);
        mFooterProgress.setVisibility(View.GONE);
        mFooterContent.addView(mFooterProgress, new LinearLayout.LayoutParams(dip2px(20), dip2px(20)));
        mFooterHintText = newText(context, 14);
        // Reusing textParams gives the footer text the same 10 dp left margin.
        mFooterContent.addView(mFooterHintText, textParams);
        mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Load-more starts off, with the footer content hidden and not clickable.
        setPullLoadEnable(false);
    }

    private TextView newText(Context context, int sp) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Rounds to the nearest pixel: 25 dp at density 1.5 is 37.5, which becomes 38.
     */
    private int dip2px(float dip) {
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部要在 setAdapter 之前加入, 且只加一次
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    /**
     * 是否允许下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            mPullRefreshing = false;
            // Disabling during a refresh collapses the header at once, without animation, and
            // clears the flag, so a later stopRefresh does nothing.
            setHeaderVisibleHeight(0);
        }
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 是否允许上拉加载更多; 不允许时底部隐藏
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mPullLoading = false;
            // Disabling drops any running load state and hides the footer content, while the
            // footer row itself stays in the list.
            setFooterBottomMargin(0);
            mFooterContent.setVisibility(View.GONE);
            mFooterView.setClickable(false);
        } else {
            mFooterContent.setVisibility(View.VISIBLE);
            mFooterView.setClickable(true);
            // Re-enabling shows the loading text only if a load is still marked as running.
            setFooterState(mPullLoading ? STATE_LOADING : STATE_NORMAL);
        }
    }

    /**
     * 刷新结束, 收起头部
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            // With mPullRefreshing now false, the header animates from its current height down to
            // 0.
            resetHeaderHeight();
        }
    }

    /**
     * 加载更多结束
     */
    public void stopLoadMore() {
        // The footer margin is left alone here, because it was already animated back when the
        // finger lifted.
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    /**
     * 头部显示的上次刷新时间
     */
    public void setRefreshTime(String time) {
        // The time text stays hidden until the first call.
        mHeaderTimeText.setText("最近更新: " + time);
        mHeaderTimeText.setVisibility(View.VISIBLE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void setOnAnimatorScrollListener(OnAnimatorScrollListener listener) {
        mAnimatorScrollListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Storing the listener, instead of replacing this view as the ListView's scroll listener,
        // keeps the pull logic receiving scroll events.
        mScrollListener = listener;
    }

    /**
     * The spinner shows only in STATE_LOADING; any state other than READY or LOADING gets the idle
     * text.
     */
    private void setHeaderState(int state) {
        mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_READY:
                mHeaderHintText.setText("松开刷新数据");
                break;
            case STATE_LOADING:
                mHeaderHintText.setText("正在加载...");
                break;
            default:
                mHeaderHintText.setText("下拉刷新");
                break;
        }
    }

    private void setFooterState(int state) {
        mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_READY:
                mFooterHintText.setText("松开载入更多");
                break;
            case STATE_LOADING:
                mFooterHintText.setText("正在加载...");
                break;
            default:
                mFooterHintText.setText("查看更多");
                break;
        }
    }

    /**
     * Reads the layout-param height, so the value is current straight after a set, before any
     * layout pass.
     */
    private int getHeaderVisibleHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        // Clamping at 0 keeps an upward drag from producing a negative height.
        params.height = Math.max(height, 0);
        mHeaderContent.setLayoutParams(params);
    }

    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        params.bottomMargin = Math.max(margin, 0);
        mFooterContent.setLayoutParams(params);
    }

    /**
     * Adds the scaled delta and, while idle, shows the ready hint once the height is strictly
     * above mHeaderContentHeight (165 px stays normal, 166 px is ready). setSelection(0) keeps the
     * list at its first row so the growing header stays in view.
     */
    private void updateHeaderHeight(float delta) {
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            setHeaderState(getHeaderVisibleHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
        }
        setSelection(0);
    }

    /**
     * Picks the animation target: 0 when idle, mHeaderContentHeight while refreshing, and a
     * refreshing header at or below that height is left in place. Example: refreshing at 250 px
     * with content 165 px scrolls by -85 down to 165.
     */
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        if (height == 0) {
            return;
        }
        // 刷新中且头部已完全露出时, 停在头部高度
        if (mPullRefreshing && height <= mHeaderContentHeight) {
            return;
        }
        int finalHeight = mPullRefreshing ? mHeaderContentHeight : 0;
        mScrollBack = SCROLL_BACK_HEADER;
        // Only the Y value matters, because computeScroll copies it into the header height each
        // frame.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    /**
     * The state is chosen from the unclamped sum, and setFooterBottomMargin then clamps it at 0.
     * At density 2 the threshold is 100 px, so a 101 px margin shows ready.
     */
    private void updateFooterHeight(float delta) {
        int height = getFooterBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            setFooterState(height > dip2px(PULL_LOAD_MORE_DELTA) ? STATE_READY : STATE_NORMAL);
        }
        setFooterBottomMargin(height);
    }

    /**
     * Animates the margin down to 0 over SCROLL_DURATION; there is nothing to do if it is already
     * 0.
     */
    private void resetFooterHeight() {
        int bottomMargin = getFooterBottomMargin();
        if (bottomMargin > 0) {
            mScrollBack = SCROLL_BACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    /**
     * Calls made during a refresh are ignored, so onRefresh fires once per refresh.
     */
    private void startRefresh() {
        if (mPullRefreshing) {
            return;
        }
        mPullRefreshing = true;
        setHeaderState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    /**
     * Reached from a footer tap, a release past the threshold, or the scroll settling at the last
     * row. It is ignored while disabled or loading, so onLoadMore fires once until stopLoadMore.
     */
    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no down event was seen, the first event seeds mLastY, so its delta is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Moves reshape the header or footer only at the list's ends, with the header
                // checked first. Once one is partly visible, moves in either direction resize it;
                // for example, 54 px down at the top grows the header by 30 px.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // 在顶部继续下拉: 拉出头部
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // 在底部继续上拉: 拉高底部
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Every other action, including up and cancel, ends the drag: the visible part
                // decides whether to start a refresh or a load, and then animates back.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A refresh starts only strictly above mHeaderContentHeight; resetHeaderHeight
                    // then holds the header at that height while refreshing.
                    if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderContentHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                // Checked separately from the header, so a short list showing both ends can
                // release both at once.
                if (getLastVisiblePosition() == getCount() - 1) {
                    if (mEnablePullLoad && getFooterBottomMargin() > dip2px(PULL_LOAD_MORE_DELTA)) {
                        startLoadMore();
                    }
                    if (mScrollBack == SCROLL_BACK_HEADER && !mScroller.isFinished()) {
                        // 头部正在收起, 底部直接复位, 不抢占共用的 Scroller
                        setFooterBottomMargin(0);
                    } else {
                        resetFooterHeight();
                    }
                }
                break;
        }
        // Always passes the event to ListView, so list scrolling and clicks continue alongside the
        // pull handling.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame copies its Y into the header height or the footer
        // margin, as chosen by mScrollBack, and postInvalidate requests the next frame until it
        // finishes.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLL_BACK_HEADER) {
                setHeaderVisibleHeight(mScroller.getCurrY());
            } else {
                setFooterBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The animator listener gets start or finish first and then the raw state; the caller's
        // listener follows.
        if (mAnimatorScrollListener != null) {
            if (scrollState == SCROLL_STATE_IDLE) {
                mAnimatorScrollListener.onXScrollingFinish();
            } else {
                mAnimatorScrollListener.onXScrollingStart();
            }
            mAnimatorScrollListener.onScrollStateChanged(view, scrollState);
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
        // 滑到最后一行(底部露出)时自动加载更多; 下拉刷新中不加载
        if (scrollState == SCROLL_STATE_IDLE && !mPullRefreshing && getAdapter() != null
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            // getCount() includes the header and footer, so the count test needs at least one
            // adapter row; an empty list never auto-loads.
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mAnimatorScrollListener != null) {
            mAnimatorScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 刷新和加载更多的回调
     */
    public interface IXListViewListener {
        /**
         * Called once per refresh, after a release above the header height; the caller ends it
         * with stopRefresh.
         */
        void onRefresh();

        /**
         * Called once per load; further triggers are ignored until stopLoadMore.
         */
        void onLoadMore();
    }

    /**
     * 滚动开始/停止的回调(圈子页用来移动悬浮按钮), 同时转发普通的滚动事件
     */
    public interface OnAnimatorScrollListener extends OnScrollListener {
        /**
         * Sent on every change to a non-idle scroll state, so it can arrive more than once per
         * gesture.
         */
        void onXScrollingStart();

        /**
         * Sent when scrolling settles to idle.
         */
        void onXScrollingFinish();
    }
}
