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

import java.util.List;
import java.util.Map;

/**
 * 课程详情页的相关推荐列表，每项有图片 (relation_img) 和标题 (relation_text)；点击由页面按 relation_cmd 处理。
 */
public class DetailActivityListAdapter extends BaseAdapter {

    private LayoutInflater m_Inflater;
    private List<Map<String, String>> items;

    public DetailActivityListAdapter(Context context, List<Map<String, String>> items) {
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
            convertView = m_Inflater.inflate(R.layout.item_relation, parent, false);
        }
        Map<String, String> item = items.get(position);
        BasicTool.showInternetPic((ImageView) convertView.findViewById(R.id.item_image), item.get("relation_img"),
                R.drawable.load_pic_small, R.drawable.load_pic_small);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(item.get("relation_text"));
        return convertView;
    }
}
