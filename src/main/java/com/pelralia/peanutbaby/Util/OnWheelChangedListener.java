package com.pelralia.peanutbaby.Util;

/**
 * 滚轮改变监听器
 *
 */
public interface OnWheelChangedListener {
    /**
     * 调用滚轮值变化时
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
