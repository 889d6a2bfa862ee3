/*
 * Binds each ReadItem into an item_read row: the image is loaded from its url through BasicTool,
 * then the title and summary are set.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.model.ReadItem;

import java.util.ArrayList;

/**
 * 相关阅读列表：配图、标题和摘要。
 */
public class ReadAdapter extends ItemListAdapter<ReadItem> {

    public ReadAdapter(Context context, ArrayList<ReadItem> items) {
        super(context, items, R.layout.item_read);
    }

    @Override
    protected void bindRow(View row, ReadItem item) {
        // Called on every bind so a reused row's old image is replaced; the same small drawable is
        // passed for both drawable arguments.
        BasicTool.showInternetPic((ImageView) row.findViewById(R.id.item_image), item.getImgUrl(),
                R.drawable.load_pic_small, R.drawable.load_pic_small);
        ((TextView) row.findViewById(R.id.item_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.item_content)).setText(item.getSummary());
    }
}
