/*
 * Lists the course entries of a lesson, showing each entry's 1-based sequence number and its
 * title. getView inflates itemlist_video only when no recycled view is passed in, and keeps the
 * child views in a ViewHolder stored as the view's tag. setData only swaps the list reference and
 * does not itself ask the list to redraw, so the caller has to trigger the refresh.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.peanutbaby.Bean.CourseListBean;
import com.pelralia.peanutbaby.R;

import java.util.List;

public class LessonVideosAdapter extends BaseBaseAdapter {
    Context mContext;
    List<CourseListBean.DataBean.CourseBean> mVideoDetails;

    public LessonVideosAdapter(Context context, List<CourseListBean.DataBean.CourseBean> videoDetails) {
        mContext = context;
        mVideoDetails = videoDetails;
    }

    /**
     * The new list takes effect on the next getCount or getView call.
     */
    public void setData(List<CourseListBean.DataBean.CourseBean> videoDetails) {
        mVideoDetails = videoDetails;

    }

    @Override
    public int getCount() {
        return mVideoDetails.size() == 0 ? 0 : mVideoDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return mVideoDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @param position    数据索引
     * @param convertView 复用的view
     * @param parent      当前view的根节点
     * @return 根据具体数据更新过的 view
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled view already holds its ViewHolder, so lookups happen only once per inflated
        // view.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.itemlist_video, null);
            viewHolder.mIvWatched = (TextView) convertView.findViewById(R.id.iv_watched);
            viewHolder.mTvVideoTitle = (TextView) convertView.findViewById(R.id.tv_video_title);
            viewHolder.mIvNotes = (ImageView) convertView.findViewById(R.id.iv_notes);
            convertView.setTag(viewHolder);
        }
        // 控件数据更新
        viewHolder.mIvWatched.setText(position + 1 + "");
        viewHolder.mTvVideoTitle.setText(mVideoDetails.get(position).getTitle());
        return convertView;
    }

    public class ViewHolder {
        TextView mIvWatched;
        TextView mTvVideoTitle;
        ImageView mIvNotes;
    }
}
