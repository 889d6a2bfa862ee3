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
import com.pelralia.peanutbaby.model.DiscussItem;

import java.util.ArrayList;

/**
 * 课程详情里的相关讨论列表。点标题打开帖子，点带图标志看帖子的图片，都交给 Listener。
 */
public class DiscussAdapter extends BaseAdapter {

    public interface Listener {
        void onDiscussItemClick(DiscussItem item);

        void onDiscussImageClick(DiscussItem item);
    }

    private LayoutInflater m_Inflater;
    private ArrayList<DiscussItem> items;
    private Listener listener;

    public DiscussAdapter(Context context, ArrayList<DiscussItem> items, Listener listener) {
        m_Inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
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
            convertView = m_Inflater.inflate(R.layout.daily_discuss_item, parent, false);
            BasicTool.showSmallDrawablePic((ImageView) convertView.findViewById(R.id.pic), R.drawable.has_picture);
            BasicTool.showSmallDrawablePic((ImageView) convertView.findViewById(R.id.essence), R.drawable.excellent);
            BasicTool.showSmallDrawablePic((ImageView) convertView.findViewById(R.id.replyIcon), R.drawable.reply_icon);
            convertView.findViewById(R.id.iv_portrait).setVisibility(View.GONE);
        }
        final DiscussItem item = items.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
        ((TextView) convertView.findViewById(R.id.circleName)).setText(item.getCircle());
        ((TextView) convertView.findViewById(R.id.replyNum)).setText("" + item.getReplyNum());
        pic.setVisibility(item.hasPicture() ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.essence).setVisibility(item.isEssence() ? View.VISIBLE : View.GONE);
        title.setText(item.getTitle());

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDiscussItemClick(item);
            }
        });
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDiscussImageClick(item);
            }
        });
        return convertView;
    }
}
