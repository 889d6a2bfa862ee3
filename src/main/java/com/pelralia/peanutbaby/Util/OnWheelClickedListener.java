package com.pelralia.peanutbaby.Util;

/**
 * 滚轮点击监听器
 */
public interface OnWheelClickedListener {
    /**
     * 当滚轮的项目点击
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
