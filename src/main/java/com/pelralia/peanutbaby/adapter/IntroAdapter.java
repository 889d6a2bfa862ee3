package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.model.IntroItem;

import java.util.ArrayList;

/**
 * 专家介绍列表。
 */
public class IntroAdapter extends BaseAdapter {

    private LayoutInflater m_Inflater;
    private ArrayList<IntroItem> items;

    public IntroAdapter(Context context, ArrayList<IntroItem> items) {
        m_Inflater = LayoutInflater.from(context);
        this.items = items;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = m_Inflater.inflate(R.layout.item_title_content, parent, false);
        }
        IntroItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.item_content)).setText(item.getContent());
        return convertView;
    }
}
