/*
 * Wraps the caller's adapter so each row becomes a SwipeMenuLayout: a frame with the caller's view
 * on top of a strip of buttons built from a SwipeMenu, which the creator fills on every bind.
 * Touch handling has two steps. touchDown records the pressed row and may close the open row, and
 * checkSwipeStart turns a horizontal drag into a swipe. The row's offset then follows the finger
 * and settles open or closed on release. mOpenRow points at the row left open; touchDown, a menu
 * click, rebinding that row and a new adapter clear it.
 */
package com.pelralia.peanutbaby.SwipeListView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * 侧滑菜单列表：每一行后面藏着 SwipeMenuCreator 给出的按钮，向左滑（setSwipeDirection(1)）露出，
 * 点按钮回调 OnMenuItemClickListener。同一时间只开一行，点别处先把它关上。
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * Returns true to keep the menu open, false to close it.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int DIRECTION_LEFT = 1; // 向左滑，菜单在右边；-1 为向右滑，菜单在左边

    /**
     * TOUCH_NONE lets the list scroll and click as usual; TOUCH_SWIPING sends moves to the pressed
     * row.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPING = 1;
    private static final int TOUCH_SWALLOW = 2; // 这次按下只用来关上已打开的行

    private int mDirection = DIRECTION_LEFT;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    /**
     * Distance in pixels a finger must travel horizontally before a drag counts as a swipe.
     */
    private final int mTouchSlop;
    private int mTouchState = TOUCH_NONE;
    /**
     * Event time of the last handled down. Both touch methods call touchDown, so it skips a down
     * it has already seen.
     */
    private long mDownTime = -1;
    private float mDownX;
    private float mDownY;
    /**
     * The row's offset at the down, so a drag on a row that is partly open continues from where it
     * is.
     */
    private float mStartOffset;
    private SwipeMenuLayout mTouchRow;
    private SwipeMenuLayout mOpenRow;

    public SwipeMenuListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeDirection(int direction) {
        // Any negative value means a right swipe; zero or any positive value means a left swipe.
        mDirection = direction < 0 ? -1 : DIRECTION_LEFT;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old rows are replaced, so the remembered open row is dropped.
        mOpenRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                // Claiming the down keeps the tapped row's own views from getting a click whose
                // only job was to close a menu.
                if (mTouchState == TOUCH_SWALLOW) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a swipe starts, the list takes the gesture away from the row's children,
                // which then receive a cancel.
                if (checkSwipeStart(ev)) {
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
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // When onInterceptTouchEvent has already seen this down, touchDown recognises its time
            // and does nothing.
            touchDown(ev);
        }
        if (mTouchState == TOUCH_SWALLOW) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouchState = TOUCH_NONE;
            }
            return true;
        }
        // A swipe can also start here when no child took the down; the list's own scroll and click
        // tracking is then cancelled.
        if (mTouchState == TOUCH_NONE && action == MotionEvent.ACTION_MOVE && checkSwipeStart(ev)) {
            cancelListTouch(ev);
        }
        if (mTouchState == TOUCH_SWIPING) {
            if (action == MotionEvent.ACTION_MOVE) {
                // The offset is the row's starting offset plus the finger's travel; setOffset
                // clamps it between closed and open.
                mTouchRow.setOffset(mStartOffset + ev.getX() - mDownX);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // With a 300 px menu, a release at -160 opens the row and a release at -140 closes
                // it.
                mTouchState = TOUCH_NONE;
                // 露出超过一半就打开，否则收回
                if (Math.abs(mTouchRow.getOffset()) > mTouchRow.getMenuWidth() / 2f) {
                    mTouchRow.smoothOpen();
                    mOpenRow = mTouchRow;
                } else {
                    mTouchRow.smoothClose();
                }
                // The list gets a cancel so that the released swipe is not taken as a click on the
                // row.
                cancelListTouch(ev);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void touchDown(MotionEvent ev) {
        if (ev.getEventTime() == mDownTime) {
            return; // 已在 onInterceptTouchEvent 里处理过这次按下
        }
        mDownTime = ev.getEventTime();
        mDownX = ev.getX();
        mDownY = ev.getY();
        mTouchState = TOUCH_NONE;
        // pointToPosition gives -1 away from the rows, and getChildAt returns null for an index
        // outside the visible children. Header and footer views are not SwipeMenuLayout, so
        // mTouchRow is null in all these cases.
        int position = pointToPosition((int) mDownX, (int) mDownY);
        View child = getChildAt(position - getFirstVisiblePosition());
        mTouchRow = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
        if (mOpenRow != null) {
            // Only a touch on the open row's own buttons leaves it open, so the button's click can
            // arrive. Any other touch closes it and swallows the rest of the gesture.
            if (mOpenRow != mTouchRow || !mOpenRow.isOnMenu(mDownX)) {
                mOpenRow.smoothClose();
                mOpenRow = null;
                mTouchState = TOUCH_SWALLOW;
            }
        }
        mStartOffset = mTouchRow == null ? 0 : mTouchRow.getOffset();
    }

    private boolean checkSwipeStart(MotionEvent ev) {
        if (mTouchState != TOUCH_NONE || mTouchRow == null || !mTouchRow.hasMenu()) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // Example for a left swipe with a 16 px slop: moving 30 px left and 10 px down starts a
        // swipe; moving 30 px right, or 20 px left and 25 px down, does not.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && dx * mDirection < 0) {
            mTouchState = TOUCH_SWIPING;
            if (getParent() != null) {
                // Stops an outer scrolling parent from taking the gesture in the middle of a
                // swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return false;
    }

    private void cancelListTouch(MotionEvent ev) {
        // The copy keeps the original position and time; recycle returns it to the MotionEvent
        // pool.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * Wraps each row of the caller's adapter in a SwipeMenuLayout holding the row's menu.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row;
            if (convertView instanceof SwipeMenuLayout) {
                row = (SwipeMenuLayout) convertView;
                // The caller's view from the recycled row is passed back as its convertView, so
                // the caller's own view reuse still works.
                row.setContentView(mAdapter.getView(position, row.getContentView(), parent));
            } else {
                row = new SwipeMenuLayout(getContext());
                row.setContentView(mAdapter.getView(position, null, parent));
            }
            // A recycled row that was open now shows another position and is reset to closed by
            // bind, so it is no longer the open row.
            if (row == mOpenRow) {
                mOpenRow = null;
            }
            // A new menu is built on every bind and tagged with the row's view type, so the
            // creator can choose a menu per row. With no creator the menu stays empty, and a row
            // with zero menu width never starts a swipe.
            SwipeMenu menu = new SwipeMenu(mAdapter.getItemViewType(position));
            if (mMenuCreator != null) {
                mMenuCreator.create(menu);
            }
            row.bind(position, menu);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are registered directly on the caller's adapter, so its data changes
            // refresh the list.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    /**
     * One row: the caller's view on top, the menu buttons beside it, outside the row until the
     * content slides away.
     */
    private class SwipeMenuLayout extends FrameLayout {
        private View mContentView;
        private final LinearLayout mMenuView;
        private SwipeMenu mMenu;
        private int mPosition;
        private int mMenuWidth;
        private float mOffset;
        private ValueAnimator mAnimator;

        SwipeMenuLayout(Context context) {
            super(context);
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            // Added first, so it lies beneath the content view added later. Its gravity places it
            // at the right edge for left swipes and at the left edge otherwise.
            addView(mMenuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, mDirection > 0 ? Gravity.END : Gravity.START));
        }

        View getContentView() {
            return mContentView;
        }

        void setContentView(View contentView) {
            // The caller returned the same view it was given, which is already in place.
            if (contentView == mContentView) {
                return;
            }
            if (mContentView != null) {
                removeView(mContentView);
            }
            // A view can have only one parent, so it is removed from any other parent first.
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            ViewGroup.LayoutParams old = contentView.getLayoutParams();
            // The width is forced to fill the row, while the caller's height, if it set one, is
            // kept.
            int height = old == null ? ViewGroup.LayoutParams.WRAP_CONTENT : old.height;
            mContentView = contentView;
            addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }

        void bind(int position, SwipeMenu menu) {
            mPosition = position;
            mMenu = menu;
            // Stops an animation left over from the row's previous position. The gravity is set
            // again because the direction may have changed since the row was created.
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            ((FrameLayout.LayoutParams) mMenuView.getLayoutParams()).gravity =
                    mDirection > 0 ? Gravity.END : Gravity.START;
            // The buttons are rebuilt from scratch, and mMenuWidth sums their widths: buttons of
            // 150 and 200 give 350.
            mMenuView.removeAllViews();
            mMenuWidth = 0;
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                LinearLayout button = new LinearLayout(getContext());
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.getBackground());
                // An icon id of 0 adds no icon view.
                if (item.getIcon() != 0) {
                    ImageView icon = new ImageView(getContext());
                    icon.setImageResource(item.getIcon());
                    button.addView(icon);
                }
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener, or when it returns false, the menu closes; mOpenRow is
                        // cleared only if it still points at this row.
                        boolean keepOpen = mOnMenuItemClickListener != null
                                && mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                        if (!keepOpen) {
                            if (mOpenRow == SwipeMenuLayout.this) {
                                mOpenRow = null;
                            }
                            smoothClose();
                        }
                    }
                });
                mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mMenuWidth += item.getWidth();
            }
            // Every bind starts with the row closed.
            setOffset(0);
        }

        boolean hasMenu() {
            return mMenuWidth > 0;
        }

        int getMenuWidth() {
            return mMenuWidth;
        }

        float getOffset() {
            return mOffset;
        }

        /**
         * Slides the content by offset pixels, kept between closed (0) and fully open.
         */
        void setOffset(float offset) {
            // Example for a left swipe with a 300 px menu: open is -300, so offsets clamp to
            // -300..0. The menu's translation, 300 + offset, keeps it just outside the row at 0
            // and brings it into place at -300. For a right swipe the range is 0..300 and the menu
            // starts at -300.
            float open = -mDirection * mMenuWidth;
            mOffset = Math.max(Math.min(offset, Math.max(0, open)), Math.min(0, open));
            if (mContentView != null) {
                mContentView.setTranslationX(mOffset);
            }
            mMenuView.setTranslationX(mDirection * mMenuWidth + mOffset);
        }

        boolean isOnMenu(float x) {
            // The menu's on-screen left edge is its layout left plus its current slide.
            float left = mMenuView.getLeft() + mMenuView.getTranslationX();
            return x >= left && x < left + mMenuWidth;
        }

        void smoothOpen() {
            animateTo(-mDirection * mMenuWidth);
        }

        void smoothClose() {
            animateTo(0);
        }

        private void animateTo(float target) {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            // Runs for 200 ms from the current offset, so it also works from a partly dragged
            // position; the previous animator is cancelled first so that two cannot run at once.
            mAnimator = ValueAnimator.ofFloat(mOffset, target);
            mAnimator.setDuration(200);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Float) animation.getAnimatedValue());
                }
            });
            mAnimator.start();
        }
    }
}
