/*
 * Lays out adapter rows as a waterfall inside a vertical scroll view, putting each row into
 * whichever of the Constants.COLUMN_COUNT columns is shortest so far, measured at one column's
 * width. A header above the columns grows as the finger drags down from the top and, if released
 * at or past the trigger height, calls onRefresh. A footer below the columns calls onLoadMore when
 * tapped or when scrolling reaches it. setAdapter, the data-set observer and width changes all
 * rebuild the columns through layoutItems, which also updates the footer. The caller ends each
 * phase with stopRefresh or stopLoadMore, and until then the matching flag blocks repeats.
 */
package com.pelralia.peanutbaby.WaterfallListView.XListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelralia.peanutbaby.WaterfallListView.dodowaterfall.Constants;
import com.pelralia.peanutbaby.WaterfallListView.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

/**
 * 瀑布流列表：行按顺序放进当前最短的一列（Constants.COLUMN_COUNT 列），顶部下拉刷新，底部加载更多。
 * The pull header counts as row 0, so the item at adapter index i is reported as position i + 1.
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

    /**
     * Callbacks for a pull released at or past the trigger height, and for a load-more started by
     * a footer tap or by scrolling to the end.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger travel is divided by this before it changes the header, so a 90 px drag grows the
     * header by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f; // 下拉的阻力
    /**
     * Converted to pixels in init. A header at least this tall on release starts a refresh, and
     * while refreshing the header is held at exactly this height.
     */
    private static final int TRIGGER_HEIGHT_DIP = 60; // 松开即刷新的高度

    /**
     * The scroll view's only child, stacking header, columns and footer; its height drives the
     * bottom-reached test in onScrollChanged.
     */
    private LinearLayout mContent;
    private LinearLayout mHeaderView;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private LinearLayout[] mColumns;
    private TextView mFooterView;

    private ListAdapter mAdapter;
    /**
     * Views from the last layoutItems pass, indexed by adapter position, with their view types
     * kept in step in mItemTypes; view i is offered back as convertView only while type i still
     * matches.
     */
    private final ArrayList<View> mItemViews = new ArrayList<View>();
    private final ArrayList<Integer> mItemTypes = new ArrayList<Integer>();
    /**
     * Any data change or invalidation rebuilds every column from scratch.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            layoutItems();
        }

        @Override
        public void onInvalidated() {
            layoutItems();
        }
    };

    private IXListViewListener mListViewListener;
    private boolean mEnablePullLoad = false;
    /**
     * Set from a release past the trigger until stopRefresh; while set, drags no longer resize the
     * header and load-more is refused.
     */
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;
    /**
     * Header height in pixels, mirrored into the header's layout params by setHeaderHeight and
     * never below 0.
     */
    private int mHeaderVisibleHeight = 0;
    private int mTriggerHeight;
    private int mTouchSlop;
    /**
     * Raw Y of the current gesture's down event, and of the last move handled; both are -1 when no
     * gesture is under way.
     */
    private float mDownY = -1;
    private float mLastY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Stretches mContent to at least the viewport height, so a short list still fills the
        // view.
        setFillViewport(true);
        setVerticalFadingEdgeEnabled(false);
        // A downward drag must exceed this many pixels before onInterceptTouchEvent takes the
        // gesture from the rows.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerHeight = dip2px(context, TRIGGER_HEIGHT_DIP);

        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);

        // 下拉刷新的头部，高度随手指变化
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mHeaderHint = new TextView(context);
        mHeaderHint.setTextColor(Color.DKGRAY);
        mHeaderHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHeaderHint.setText("下拉刷新");
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextColor(Color.GRAY);
        mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mHeaderTime.setPadding(0, 0, 0, dip2px(context, 8));
        mHeaderView.addView(mHeaderHint);
        mHeaderView.addView(mHeaderTime);
        // The header starts at height 0, so it is hidden until setHeaderHeight changes it;
        // Gravity.BOTTOM keeps its texts at the lower edge as it grows.
        mContent.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        LinearLayout columnsLayout = new LinearLayout(context);
        columnsLayout.setOrientation(LinearLayout.HORIZONTAL);
        mColumns = new LinearLayout[Constants.COLUMN_COUNT];
        for (int i = 0; i < mColumns.length; i++) {
            mColumns[i] = new LinearLayout(context);
            mColumns[i].setOrientation(LinearLayout.VERTICAL);
            // Width 0 with weight 1 splits the row equally, matching the width / COLUMN_COUNT spec
            // used to measure rows in layoutItems.
            columnsLayout.addView(mColumns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        mContent.addView(columnsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 加载更多的底部，点击或滑到底部时加载
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setTextColor(Color.DKGRAY);
        mFooterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mFooterView.setText("查看更多");
        // Stays hidden until updateFooter finds load-more enabled and at least one row.
        mFooterView.setVisibility(View.GONE);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mContent.addView(mFooterView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dip2px(context, 48)));

        // ScrollView holds a single direct child, so all content sits inside mContent.
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaching the observer stops the old adapter's changes from rebuilding this view.
        // Clearing the cached views means none of the old adapter's views is offered as
        // convertView to the new one.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        mItemViews.clear();
        mItemTypes.clear();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        // A null adapter still runs layoutItems, which empties the columns and hides the footer.
        layoutItems();
    }

    /**
     * 重新摆放所有行：每行放进当前最短的一列。上一次的行按位置作为 convertView 交回给 adapter。
     */
    private void layoutItems() {
        // All rows are removed first so that each can be re-added, possibly to a different column.
        for (LinearLayout column : mColumns) {
            column.removeAllViews();
        }
        // Copies keep the reuse candidates while the member lists are refilled below.
        ArrayList<View> oldViews = new ArrayList<View>(mItemViews);
        ArrayList<Integer> oldTypes = new ArrayList<Integer>(mItemTypes);
        mItemViews.clear();
        mItemTypes.clear();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        int[] heights = new int[mColumns.length];
        // Before the first layout pass getWidth() is 0, so the screen width is used instead;
        // onSizeChanged lays out again once the real width is known.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        // Rows are measured at exactly one column's width with unbounded height, so the measured
        // height is what the row will take. For example, 1080 px over 2 columns gives 540 px per
        // row.
        int widthSpec = MeasureSpec.makeMeasureSpec(width / mColumns.length, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < count; i++) {
            int type = mAdapter.getItemViewType(i);
            View convertView = null;
            if (i < oldViews.size() && oldTypes.get(i) == type) {
                convertView = oldViews.get(i);
            }
            // Picks the shortest column, with ties going to the lowest index: for heights {300,
            // 200, 200} the row goes to column 1.
            int column = 0;
            for (int c = 1; c < heights.length; c++) {
                if (heights[c] < heights[column]) {
                    column = c;
                }
            }
            View itemView = mAdapter.getView(i, convertView, mColumns[column]);
            // addView throws for a child that already has a parent, so a returned view still
            // attached elsewhere is detached first.
            if (itemView.getParent() != null) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            itemView.measure(widthSpec, heightSpec);
            // Heights are summed from measurement rather than layout, because the columns have not
            // been laid out yet in this pass.
            heights[column] += itemView.getMeasuredHeight();
            mColumns[column].addView(itemView);

            final int position = i;
            // The listener receives i + 1 as the position, while the item id is looked up with i
            // itself.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(v, position + 1, mAdapter.getItemId(position));
                }
            });
            mItemViews.add(itemView);
            mItemTypes.add(type);
        }
        // Footer visibility depends on the new row count.
        updateFooter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width changes alter row heights, so a change in height alone is ignored. The
        // rebuild is posted so that it runs after the current layout pass.
        if (w != oldw && mAdapter != null) {
            // 列宽变了，行高也会变，重新分列
            post(new Runnable() {
                @Override
                public void run() {
                    layoutItems();
                }
            });
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    /**
     * Disabling also clears a running load, so the footer shows its idle text again; re-enabling
     * shows the footer only if there are rows.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mPullLoading = false;
        }
        updateFooter();
    }

    /**
     * Shows the footer only when load-more is enabled and the adapter has rows; its text reflects
     * whether a load is running.
     */
    private void updateFooter() {
        boolean hasItems = mAdapter != null && mAdapter.getCount() > 0;
        mFooterView.setVisibility(mEnablePullLoad && hasItems ? View.VISIBLE : View.GONE);
        mFooterView.setText(mPullLoading ? "正在加载..." : "查看更多");
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    /**
     * Does nothing unless a refresh is running, and collapses the header to 0 at once, with no
     * animation.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderHint.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            updateFooter();
        }
    }

    /**
     * Shared by footer taps and by scrolling to the bottom. It is refused while disabled, loading,
     * refreshing or with the footer hidden, so onLoadMore fires once until stopLoadMore.
     */
    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing
                || mFooterView.getVisibility() != View.VISIBLE) {
            return;
        }
        mPullLoading = true;
        updateFooter();
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    /**
     * Negative heights from upward drags clamp to 0. Outside a refresh the hint switches at the
     * trigger: with a 60 px trigger, a 59 px header reads as pull and a 60 px header as release.
     */
    private void setHeaderHeight(int height) {
        mHeaderVisibleHeight = Math.max(0, height);
        ViewGroup.LayoutParams params = mHeaderView.getLayoutParams();
        params.height = mHeaderVisibleHeight;
        mHeaderView.setLayoutParams(params);
        if (!mPullRefreshing) {
            mHeaderHint.setText(mHeaderVisibleHeight >= mTriggerHeight ? "松开刷新数据" : "下拉刷新");
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 滑到底部（底部已露出）时自动加载更多
        if (t > oldt && t + getHeight() >= mContent.getHeight() - mFooterView.getHeight()) {
            // Reached only while scrolling down, once the viewport bottom meets the footer's top.
            // With content 2000 px, footer 150 px and view 800 px, any t of 1050 or more triggers.
            startLoadMore();
        }
    }

    /**
     * On down, records where the gesture starts. On a move, it takes the gesture from the rows
     * only at scroll top, outside a refresh and after a downward travel beyond the touch slop, so
     * taps still reach rows.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                mLastY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                // 在顶部往下拉时由列表自己接管，用来拉出刷新头部
                if (getScrollY() == 0 && !mPullRefreshing && mDownY >= 0
                        && ev.getRawY() - mDownY > mTouchSlop) {
                    // Resetting mLastY here stops the slop distance already travelled from being
                    // added to the header height.
                    mLastY = ev.getRawY();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                mLastY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                // If the down event never reached this method, the first move starts from its own
                // position, so the first delta is 0.
                if (mLastY < 0) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header follows the finger only at scroll top and outside a refresh; once
                // visible, upward moves shrink it too. Example: header 30 px, finger 36 px down,
                // giving a new height of 30 + 20 = 50.
                if (getScrollY() == 0 && !mPullRefreshing && (mHeaderVisibleHeight > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (mHeaderVisibleHeight + deltaY / OFFSET_RADIO));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing both marks forces the next intercept check to wait for a fresh down.
                mDownY = -1;
                mLastY = -1;
                if (mHeaderVisibleHeight > 0 && !mPullRefreshing) {
                    // At or past the trigger, the header snaps to exactly the trigger height until
                    // stopRefresh; below it, the header collapses. Returning true keeps ScrollView
                    // from also handling this release.
                    if (mHeaderVisibleHeight >= mTriggerHeight) {
                        mPullRefreshing = true;
                        mHeaderHint.setText("正在刷新...");
                        setHeaderHeight(mTriggerHeight);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Rounds to the nearest pixel: 25 dp at density 1.5 is 37.5, which becomes 38.
     */
    private static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
