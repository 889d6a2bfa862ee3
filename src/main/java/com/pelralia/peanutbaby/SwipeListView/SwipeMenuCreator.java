package com.pelralia.peanutbaby.SwipeListView;

/**
 * Fills the swipe menu of a row; called each time a row is bound.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
