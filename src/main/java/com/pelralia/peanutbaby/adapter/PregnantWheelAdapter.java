/*
 * Abstract wheel text adapter whose constructor passes every argument through, then replaces the
 * current-item text colour.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;

import com.pelralia.peanutbaby.R;

/**
 * 孕周滚轮的适配器：与 AbstractWheelTextAdapter 相同，只是当前项用孕周选择的蓝色高亮。
 */
public abstract class PregnantWheelAdapter extends AbstractWheelTextAdapter {

	protected PregnantWheelAdapter(Context context, int itemResource, int itemTextResource,
								   int currentIndex, int maxsize, int minsize) {
		super(context, itemResource, itemTextResource, currentIndex, maxsize, minsize);
		// Set after super so it overrides the colour the parent constructor gave the current item.
		this.currentTextColor = context.getResources().getColor(R.color.color_69a9ff);
	}
}
