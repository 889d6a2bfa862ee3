/*
 * Pages through views the caller built. instantiateItem adds a position's view to the pager and
 * returns that view as the page key. destroyItem removes it again.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 看大图的翻页适配器，每页是调用方建好的一个 View。没有图片时调用方传入 null，此时没有页。
 */
public class SeeLargePostImageAdapter extends PagerAdapter {

    private ArrayList<View> listViews;

    /**
     * The context is not kept.
     */
    public SeeLargePostImageAdapter(ArrayList<View> listViews, Context context) {
        this.listViews = listViews;
    }

    @Override
    public int getCount() {
        return listViews == null ? 0 : listViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Plain identity is enough because each page's key is its own view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // addView throws if the view already has a parent, so each view in the list must belong to
        // exactly one page.
        View view = listViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
