/*
 * Lays out adapter rows as ordinary children instead of recycling them. setAdapter moves the
 * DataSetObserver from the old adapter to the new one and then rebuilds the rows. Each later
 * onChanged or onInvalidated rebuilds again through setupChildren, which also rebinds row clicks
 * and refreshes the empty view. All rows share one click listener and one adapter, and each row's
 * click handler captures its own position.
 */
package com.pelralia.peanutbaby.LinearListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A LinearLayout filled with one child per adapter row, for short lists inside a ScrollView. The
 * rows are rebuilt whenever the adapter reports a change; the empty view shows while it has none.
 */
public class LinearListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }

    private ListAdapter mAdapter;
    private View mEmptyView;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Both callbacks rebuild every row, so a change to any single row costs one getView call per
     * row.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setupChildren();
        }

        @Override
        public void onInvalidated() {
            setupChildren();
        }
    };

    public LinearListView(Context context) {
        super(context);
        // With no attributes there is no layout orientation to follow, so this constructor always
        // sets vertical.
        setOrientation(VERTICAL);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 列表默认竖排，布局里写了 orientation 时按布局
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android",
                "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter first so that its later changes no longer rebuild this
        // view. A null adapter leaves the view with no rows.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        setupChildren();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        // Applies visibility at once, so an empty view set after the adapter still shows
        // correctly.
        updateEmptyStatus();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        // Rows built earlier already exist, so they are rebound here. Rows built later get the
        // listener in setupChildren.
        for (int i = 0; i < getChildCount(); i++) {
            bindClick(getChildAt(i), i);
        }
    }

    private void setupChildren() {
        // 旧的行作为 convertView 交回给 adapter
        int oldCount = getChildCount();
        // Old rows are copied out before removeAllViews so they can be passed back to the adapter
        // as convertView.
        View[] oldViews = new View[oldCount];
        for (int i = 0; i < oldCount; i++) {
            oldViews[i] = getChildAt(i);
        }
        removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // 只有一种行类型时才复用旧行
            View convertView = i < oldCount && mAdapter.getViewTypeCount() == 1 ? oldViews[i] : null;
            View child = mAdapter.getView(i, convertView, this);
            // The adapter may hand back a view still attached to another parent. addView throws
            // for such a child, so it is detached first.
            if (child.getParent() != null) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            // Each row's position is fixed when the row is built. After a rebuild, the new
            // handlers carry the new positions.
            bindClick(child, i);
            addView(child);
        }
        updateEmptyStatus();
    }

    private void bindClick(View child, final int position) {
        if (mOnItemClickListener == null) {
            return;
        }
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read from the adapter when the row is clicked, not when the handler is
                // bound.
                mOnItemClickListener.onItemClick(LinearListView.this, v, position,
                        mAdapter.getItemId(position));
            }
        });
    }

    private void updateEmptyStatus() {
        // A null adapter counts as empty.
        boolean empty = mAdapter == null || mAdapter.isEmpty();
        if (mEmptyView != null) {
            mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            // This view hides itself while the list is empty, but only when an empty view exists.
            // Without one, this method never changes this view's visibility.
            setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }
}
