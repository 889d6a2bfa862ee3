/*
 * getView either inflates a new row and runs initRow on it, or reuses the row the list hands back.
 * In both cases it then calls bindRow with the item at that position. Subclasses supply only those
 * two hooks.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 简单列表的公共部分: 保存调用者的列表，没有可复用的行时按 layout 新建一行，再由子类把一项填进这一行。
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {

    private LayoutInflater m_Inflater;
    private List<T> items;
    private int layout;

    public ItemListAdapter(Context context, List<T> items, int layout) {
        m_Inflater = LayoutInflater.from(context);
        // Not copied, so getCount and getView read the caller's list as it is now. Changes made to
        // it appear after notifyDataSetChanged.
        this.items = items;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with attachToRoot false keeps the layout's own layout params and
            // leaves attaching the row to the list.
            convertView = m_Inflater.inflate(layout, parent, false);
            initRow(convertView);
        }
        bindRow(convertView, items.get(position));
        return convertView;
    }

    /**
     * 新建的一行里每行都一样的部分
     */
    protected void initRow(View row) {
    }

    /**
     * Must set every view that varies by item, since a reused row still carries values from an
     * earlier item.
     */
    protected abstract void bindRow(View row, T item);
}
