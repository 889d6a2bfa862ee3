package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.model.ReadItem;

import java.util.ArrayList;

/**
 * 相关阅读列表：配图、标题和摘要。
 */
public class ReadAdapter extends BaseAdapter {

    private LayoutInflater m_Inflater;
    private ArrayList<ReadItem> items;

    public ReadAdapter(Context context, ArrayList<ReadItem> items) {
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
            convertView = m_Inflater.inflate(R.layout.item_read, parent, false);
        }
        ReadItem item = items.get(position);
        BasicTool.showInternetPic((ImageView) convertView.findViewById(R.id.item_image), item.getImgUrl(),
                R.drawable.load_pic_small, R.drawable.load_pic_small);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.item_content)).setText(item.getSummary());
        return convertView;
    }
}
