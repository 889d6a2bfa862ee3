package com.pelralia.peanutbaby.Util;

/**
 * Supplies wheel rows as strings addressed by index and counted by getItemsCount.
 */
public interface WheelAdapter {
    /**
     * 获取条目的数量
     *
     * @return 返回条目的数量
     */
    int getItemsCount();

    /**
     * 获取一个条目
     *
     * @param index:项目位置
     * @return 索引处的条目或null
     */
    String getItem(int index);

    /**
     * 获取此适配器更多项目的最大长度
     *
     * @return integer 最大条目的长度或更少
     */
    int getMaximumLength();
}
