/* Replacement of PullToRefresh (com.handmark.pulltorefresh.library): a vertical layout holding the refreshable view,
 * which gets the children declared in XML, and a label row under it. In Mode.PULL_FROM_END, scrolling to the end,
 * or pulling past it and letting go, starts a refresh: the label shows the refreshing text and the OnRefreshListener
 * is called, once until onRefreshComplete. No mode is set at first; the app's one mode is the only one kept. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /** How far past the end the content must be pulled before letting go refreshes, in dp. */
    private static final int RELEASE_DISTANCE_DP = 48;

    private final T refreshableView;
    private final TextView label;
    private Mode mode;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private int pulledDistance;
    private CharSequence pullLabel = "";
    private CharSequence releaseLabel = "";
    private CharSequence refreshingLabel = "";
    private CharSequence lastUpdatedLabel = "";

    private final ILoadingLayout loadingLayoutProxy = new ILoadingLayout() {
        @Override
        public void setLastUpdatedLabel(CharSequence text) {
            lastUpdatedLabel = text;
        }

        @Override
        public void setPullLabel(CharSequence text) {
            pullLabel = text;
        }

        @Override
        public void setRefreshingLabel(CharSequence text) {
            refreshingLabel = text;
            if (refreshing) {
                showLabel(text);
            }
        }

        @Override
        public void setReleaseLabel(CharSequence text) {
            releaseLabel = text;
        }
    };

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        int padding = dp(12);
        label.setPadding(padding, padding, padding, padding);
        label.setVisibility(GONE);
        super.addView(label, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Children added from XML go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup && child != refreshableView && child != label) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        pulledDistance = 0;
        label.setVisibility(GONE);
    }

    /** The refreshable view was scrolled to its end. */
    final void onReachedEnd() {
        if (mode == Mode.PULL_FROM_END && !refreshing) {
            startRefresh();
        }
    }

    /** The user drags the content further past its end. */
    final void onPulledPastEnd(int deltaY) {
        if (mode != Mode.PULL_FROM_END || refreshing) {
            return;
        }
        pulledDistance += deltaY;
        showLabel(pulledDistance >= dp(RELEASE_DISTANCE_DP) ? releaseLabel : pullLabel);
    }

    /** The user lets go; far enough past the end, that refreshes. */
    final void onPullReleased() {
        if (refreshing) {
            return;
        }
        if (mode == Mode.PULL_FROM_END && pulledDistance >= dp(RELEASE_DISTANCE_DP)) {
            startRefresh();
        } else {
            pulledDistance = 0;
            label.setVisibility(GONE);
        }
    }

    private void startRefresh() {
        refreshing = true;
        pulledDistance = 0;
        showLabel(refreshingLabel);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private void showLabel(CharSequence text) {
        boolean withTime = lastUpdatedLabel != null && lastUpdatedLabel.length() > 0;
        label.setText(withTime ? text + "\n" + lastUpdatedLabel : text);
        label.setVisibility(VISIBLE);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public enum Mode {
        DISABLED, PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }
}
