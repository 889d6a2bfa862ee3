/*
 * Shows IntroItem entries in the same title-and-content row layout that DescAdapter uses, reading
 * each item's title and content.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.model.IntroItem;

import java.util.ArrayList;

/**
 * 专家介绍列表。
 */
public class IntroAdapter extends ItemListAdapter<IntroItem> {

    public IntroAdapter(Context context, ArrayList<IntroItem> items) {
        super(context, items, R.layout.item_title_content);
    }

    /**
     * Both texts are rewritten on every bind, so a reused row never keeps the previous item's
     * text.
     */
    @Override
    protected void bindRow(View row, IntroItem item) {
        ((TextView) row.findViewById(R.id.item_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.item_content)).setText(item.getContent());
    }
}
