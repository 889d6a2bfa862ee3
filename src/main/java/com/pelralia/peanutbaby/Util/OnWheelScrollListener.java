package com.pelralia.peanutbaby.Util;

/**
 * 滚轮滚动监听器
 */
public interface OnWheelScrollListener {
    /**
     * 滚动滚轮
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 完成滚轮滚动
     */
    void onScrollingFinished(WheelView wheel);
}
