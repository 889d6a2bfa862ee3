/*
 * Feeds a RecyclerView of course albums, each shown with its image, title, finished and total
 * lesson counts and a progress bar. Every position reports the album type, so onCreateViewHolder
 * inflates album rows and getItemCount counts only the album list. onBindViewHolder stores the
 * position in the row's tag. onClick hands that position to the listener given to
 * setOnRecyclerViewItemClick, which must be set before the first tap.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelralia.peanutbaby.BannerLoop.BannerInfo;
import com.pelralia.peanutbaby.BannerLoop.CycleViewPager;
import com.pelralia.peanutbaby.Bean.CourseAlbumListBean;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.ImageLoadUtil.Imager;
import com.pelralia.peanutbaby.customView.PercentageProgressBar;
import com.pelralia.peanutbaby.customView.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class CourseAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    private int TYPE_BANNER = 0;
    private int TYPE_ALBUM = 1;
    /**
     * Set to 1 by the constructor or by setBannerList when the given banner list is not empty.
     * Both read the list's size, so the banner list must not be null.
     */
    private int bannerSize =0;
    private List<CourseAlbumListBean.DataBean.CourseAlbumBean> courseAlbumList;
    private ArrayList<BannerInfo> bannerList;
    private RecyclerItemClickListener recyclerItemClickListener;
    private Context context;

    public CourseAlbumAdapter(Context context, List<CourseAlbumListBean.DataBean.CourseAlbumBean> courseAlbumList
            ,ArrayList<BannerInfo> bannerList){
        this.courseAlbumList = courseAlbumList;
        this.bannerList = bannerList;
        this.context = context;
        if (bannerList.size()>0){
            bannerSize = 1;
        }
    }

    /**
     * Replaces only the reference; the caller must notify the adapter before the RecyclerView
     * redraws with the new albums.
     */
    public void setCourseAlbumList(List<CourseAlbumListBean.DataBean.CourseAlbumBean> courseAlbumList){
        this.courseAlbumList = courseAlbumList;
    }

    public void setBannerList(ArrayList<BannerInfo> bannerList){
        this.bannerList = bannerList;
        if (bannerList.size()>0){
            bannerSize = 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

         // getItemViewType always returns TYPE_ALBUM, so every row takes this branch.
         if (viewType == TYPE_ALBUM){
            View albumView = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlist_lesson_classification,null);
            // The adapter is the click listener of every album row, and onClick reads the row tag
            // set in onBindViewHolder.
            albumView.setOnClickListener(this);
            holder = new AlbumViewHolder(albumView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The tag is the adapter position. onClick passes this value on as the
        // item index.
        holder.itemView.setTag(position);
        if (holder instanceof AlbumViewHolder){
            AlbumViewHolder albumViewHolder = (AlbumViewHolder)holder;
            final int finalPositon = position;
            Imager.load(context,courseAlbumList.get(finalPositon).getImg(),
                    albumViewHolder.mIvLesson);
            albumViewHolder.mTvLessonName.setText(courseAlbumList.get(finalPositon).getTitle());
            int finishNum = courseAlbumList.get(finalPositon).getComplete();
            int totalNum = courseAlbumList.get(finalPositon).getAll();
            // The progress is the finished share as a float; for example, 3 of 12 lessons gives
            // 0.25. The float cast keeps integer division from rounding it down to 0.
            albumViewHolder.mVDivision.setProgress(((float) finishNum)/totalNum);
            albumViewHolder.mTvFinishNum.setText(finishNum+"");
            albumViewHolder.mTvTotalNum.setText(totalNum+"");

        }
    }

    @Override
    public int getItemCount() {
        // Only albums are counted; banners add no rows.
        return courseAlbumList.size();
    }

    @Override
    public int getItemViewType(int position) {

        return TYPE_ALBUM;
    }

    private class BannerViewHolder extends RecyclerView.ViewHolder{

        private CycleViewPager cycleViewPager ;

        public BannerViewHolder(View itemView) {
            super(itemView);
            cycleViewPager = (CycleViewPager)itemView.findViewById(R.id.bannerLoop) ;
        }
    }

    private class AlbumViewHolder extends RecyclerView.ViewHolder{

        /**
         * 课程专辑图
         */
        private SelectableRoundedImageView mIvLesson;
        /**
         * 进度条
         */
        private PercentageProgressBar mVDivision;
        /**
         * 课程专辑名称
         */
        private TextView mTvLessonName;
        /**
         * 已完成课时数量
         */
        private TextView mTvFinishNum;
        /**
         * 课程总课时数量
         */
        private TextView mTvTotalNum;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            mIvLesson = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_lesson);
            mVDivision = (PercentageProgressBar) itemView.findViewById(R.id.v_division);
            mTvLessonName = (TextView) itemView.findViewById(R.id.tv_lesson_name);
            mTvFinishNum = (TextView) itemView.findViewById(R.id.tv_finish_num);
            mTvTotalNum = (TextView) itemView.findViewById(R.id.tv_total_num);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag holds the boxed position set in onBindViewHolder. The listener is called without
        // a null check, so it must already be set.
        recyclerItemClickListener.onItemClick(v,(int)v.getTag());
    }

    /**
     * Must be called before any album row is tapped, because onClick calls the listener directly.
     */
    public void setOnRecyclerViewItemClick(RecyclerItemClickListener recyclerViewItemClick){
        this.recyclerItemClickListener = recyclerViewItemClick;
    }
}
