package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.util.AttributeSet;

import com.pelralia.peanutbaby.Util.NotScrollListview;

/**
 * A ListView inside a ScrollView: it measures itself tall enough for all its rows, so the outer
 * ScrollView does the scrolling. The same as NotScrollListview, under the name these screens use.
 */
public class ListViewForScrollView extends NotScrollListview {

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
