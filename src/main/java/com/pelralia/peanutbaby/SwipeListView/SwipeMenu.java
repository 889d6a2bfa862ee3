package com.pelralia.peanutbaby.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons behind one row, filled by a SwipeMenuCreator. viewType is the adapter's view type
 * of that row, so a creator can give different rows different menus (or none).
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();
    private final int mViewType;

    public SwipeMenu(int viewType) {
        mViewType = viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }

    public int getViewType() {
        return mViewType;
    }
}
