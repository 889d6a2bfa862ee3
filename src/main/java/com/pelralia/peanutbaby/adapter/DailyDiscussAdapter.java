/*
 * Feeds a list of daily-topic rows from a caller-supplied PostListData list, inflating
 * daily_discuss_item only when no recycled view is given and caching its subviews in a ViewHolder
 * stored as the view's tag. Each bind fills the circle name, reply count, author portrait and
 * title, and toggles the picture and essence markers per post. Each visible marker adds five
 * spaces in front of the title. Taps on the circle name go to DailyDiscussClickListener, which
 * reads the row position back from the view's tag and hands it to the abstract
 * dailyDiscussOnClick.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.peanutbaby.Data.PostListData;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;

import java.util.ArrayList;

/**
 * 每日话题Adapter
 */
public class DailyDiscussAdapter extends BaseAdapter {

    private final String TAG = "DailyDiscussAdapter";
    private LayoutInflater m_Inflater = null;
    private ArrayList<PostListData> items = new ArrayList<>();
    private Context m_Context;
    private ViewHolder holder;
    private DailyDiscussClickListener dailyDiscussClickListener;

    public DailyDiscussAdapter(Context context, ArrayList<PostListData> items, final DailyDiscussClickListener clickListener) {
        m_Context = context;
        m_Inflater = LayoutInflater.from(context);
        // The list is held by reference, so the caller updates it in place and then calls
        // notifyDataSetChanged for the rows to change.
        this.items = items;
        this.dailyDiscussClickListener = clickListener;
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
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.circleName = (TextView) convertView.findViewById(R.id.circleName);
            holder.replyNum = (TextView) convertView.findViewById(R.id.replyNum);
            holder.pic = (ImageView) convertView.findViewById(R.id.pic);
            holder.essence = (ImageView) convertView.findViewById(R.id.essence);
            holder.replyIcon = (ImageView) convertView.findViewById(R.id.replyIcon);
            holder.authorPortrait = (ImageView) convertView.findViewById(R.id.iv_portrait);

            // The three marker images never change between posts, so they are set once when the
            // row is inflated; later binds only switch visibility.
            BasicTool.showSmallDrawablePic(holder.pic, R.drawable.has_picture);
            BasicTool.showSmallDrawablePic(holder.essence, R.drawable.excellent);
            BasicTool.showSmallDrawablePic(holder.replyIcon, R.drawable.reply_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PostListData data = items.get(position);
        holder.circleName.setText(data.getCircleName());
        holder.replyNum.setText("" + data.getReplyNum());
        BasicTool.showInternetPic(holder.authorPortrait, data.getAuthorHead(),
                R.drawable.post_small_head, R.drawable.post_small_head);

        // Five spaces are added per visible marker, so a post with both a picture and the essence
        // flag gets ten leading spaces, and a post with neither shows its bare title.
        StringBuilder stringBuilder = new StringBuilder();
        if (data.isHasImg()) {
            holder.pic.setVisibility(View.VISIBLE);
            stringBuilder.append("     ");
        } else {
            holder.pic.setVisibility(View.GONE);
        }
        if (data.isIsEssence()) {
            holder.essence.setVisibility(View.VISIBLE);
            stringBuilder.append("     ");
        } else {
            holder.essence.setVisibility(View.GONE);
        }
        holder.title.setText(stringBuilder.append(data.getTitle()).toString());

        // The position tag is rewritten on every bind because a recycled row can move to another
        // position; onClick casts this tag back to Integer.
        holder.circleName.setTag(position);
        holder.circleName.setOnClickListener(dailyDiscussClickListener);
        return convertView;
    }

    public static class ViewHolder {
        private TextView title;
        private TextView circleName;
        private TextView replyNum;
        public ImageView pic;   //图片标志
        public ImageView essence;   //精华标志
        public ImageView replyIcon;
        public ImageView authorPortrait;
    }

    /**
     * onClick assumes the clicked view's tag is an Integer position, which getView sets on
     * circleName before attaching this listener.
     */
    public abstract static class DailyDiscussClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dailyDiscussOnClick((Integer) v.getTag(), v);
        }

        public abstract void dailyDiscussOnClick(final int position, final View v);
    }
}
