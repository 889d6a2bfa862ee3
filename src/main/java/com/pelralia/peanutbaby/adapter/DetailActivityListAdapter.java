/*
 * Fills each related-item row through ItemListAdapter: the image is loaded from the map's url
 * through BasicTool, and the title text is set.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;

import java.util.List;
import java.util.Map;

/**
 * 课程详情页的相关推荐列表，每项有图片 (relation_img) 和标题 (relation_text)；点击由页面按 relation_cmd 处理。
 */
public class DetailActivityListAdapter extends ItemListAdapter<Map<String, String>> {

    public DetailActivityListAdapter(Context context, List<Map<String, String>> items) {
        super(context, items, R.layout.item_relation);
    }

    @Override
    protected void bindRow(View row, Map<String, String> item) {
        // The same small drawable is passed for both trailing image arguments, which the
        // BaseBaseAdapter wrapper names the loading and fail images.
        BasicTool.showInternetPic((ImageView) row.findViewById(R.id.item_image), item.get("relation_img"),
                R.drawable.load_pic_small, R.drawable.load_pic_small);
        ((TextView) row.findViewById(R.id.item_title)).setText(item.get("relation_text"));
    }
}
