package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 课程说明列表，每项是一个标题和一段内容 (键 title、content)。
 */
public class DescAdapter extends BaseAdapter {

    private LayoutInflater m_Inflater;
    private ArrayList<HashMap<String, String>> items;

    public DescAdapter(Context context, ArrayList<HashMap<String, String>> items) {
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
        HashMap<String, String> item = items.get(position);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(item.get("title"));
        ((TextView) convertView.findViewById(R.id.item_content)).setText(item.get("content"));
        return convertView;
    }
}
