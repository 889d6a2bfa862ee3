package com.pelralia.peanutbaby.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface.
 * Wheel 是一个滚轮的意思。
 *
 */
public interface WheelViewAdapter {

	/**
	 * 获取Item的数目
	 * @return 滚轮中Item的数目
	 */
	int getItemsCount();

	/**
	 * 获取Item对象
	 * @param index the item index 
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the wheel item View
	 */
	View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * 获取为空的item
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the empty item view
	 */
	View getEmptyItem(View convertView, ViewGroup parent);
	
	/**
	 * 向适配器中注册一个observer
	 * @param observer the observer to register
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 将指定的observer从adapter中注销
	 * @param observer the observer to be unregistered
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
