/*
 * Binds each map from the caller's list into the shared title-and-content row through
 * ItemListAdapter, which handles inflating and reusing rows.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 课程说明列表，每项是一个标题和一段内容 (键 title、content)。
 */
public class DescAdapter extends ItemListAdapter<HashMap<String, String>> {

    public DescAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        super(context, items, R.layout.item_title_content);
    }

    /**
     * A missing title or content key gives null from get, and the TextView then shows empty text.
     */
    @Override
    protected void bindRow(View row, HashMap<String, String> item) {
        ((TextView) row.findViewById(R.id.item_title)).setText(item.get("title"));
        ((TextView) row.findViewById(R.id.item_content)).setText(item.get("content"));
    }
}
