/*
 * Fills a list whose optional first row is a banner carousel and whose other rows are lesson
 * albums with a completion bar. bannerNum (normally 0 or 1) offsets every album index, so position
 * p shows items[p - bannerNum]; getCount, getItem, getItemViewType and getView all rely on that
 * shared offset. When an album row is bound, calculateFinishNum looks up each of its video ids in
 * a FinalDb table of LessonDetailSaveData, inserts ids it has not seen before, and counts the
 * records marked completed. setItems recomputes bannerNum from the current bannerItems, so
 * setBannerItems must run first for a banner change to take effect.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelralia.peanutbaby.BannerLoop.BannerInfo;
import com.pelralia.peanutbaby.BannerLoop.CycleViewPager;
import com.pelralia.peanutbaby.BannerLoop.SetBannerData;
import com.pelralia.peanutbaby.Data.LessonDetailSaveData;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.LessonVideosActivity;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.biz.VideoAlbumsRet;
import com.pelralia.peanutbaby.customView.PercentageProgressBar;
import com.pelralia.peanutbaby.customView.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class LessonListAdapter extends BaseBaseAdapter {

    public static final String VIDEO_IDS = "LessonDetailSaveData";
    private final int TYPE_NORMAL;
    private final int TYPE_BANNER;
    private final int TYPECOUNT;
    private Context mContext;
    /**
     * Number of leading banner rows. With 5 albums and a non-empty banner list it is 1, so
     * getCount returns 6 and position 3 shows items[2].
     */
    private int bannerNum = 0;
    List<VideoAlbumsRet.AlbumsDataBean.AlbumBean> items;
    ArrayList<BannerInfo> bannerItems;

    public LessonListAdapter(Context context, List<VideoAlbumsRet.AlbumsDataBean.AlbumBean> items, ArrayList<BannerInfo>
            bannerItems) {
        TYPE_NORMAL = 0;
        TYPE_BANNER = 1;
        TYPECOUNT = 2;
        this.mContext = context;
        this.items = items;
        this.bannerItems = bannerItems;
        if (bannerItems != null && bannerItems.size() > 0) {
            bannerNum = 1;
        }
    }

    /**
     * Uses the caller's bannerNum as given, without checking it against bannerItems.
     */
    public LessonListAdapter(Context context, List<VideoAlbumsRet.AlbumsDataBean.AlbumBean> items, ArrayList<BannerInfo>
            bannerItems, int bannerNum) {
        TYPE_NORMAL = 0;
        TYPE_BANNER = 1;
        TYPECOUNT = 2;
        this.mContext = context;
        this.items = items;
        this.bannerItems = bannerItems;
        this.bannerNum = bannerNum;
    }

    /**
     * Replaces only the list; bannerNum keeps its old value until setItems is called.
     */
    public void setBannerItems(ArrayList<BannerInfo> bannerItems) {
        this.bannerItems = bannerItems;
    }

    public void setItems(List<VideoAlbumsRet.AlbumsDataBean.AlbumBean> items) {
        this.items = items;
        // Sets bannerNum to 1 when banners exist and to 0 otherwise.
        if (bannerItems != null && bannerItems.size() > 0) {
            bannerNum = 1;
        } else {
            bannerNum = 0;
        }
    }

    @Override
    public int getCount() {
        return items.size() + bannerNum;
    }

    @Override
    public Object getItem(int position) {
        if (bannerNum > 0) {
            // The banner row reports only the first BannerInfo, while the carousel itself is given
            // the whole list.
            return position == 0 ? bannerItems.get(0) : items.get(position - bannerNum);
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPECOUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0 && bannerNum > 0) ? TYPE_BANNER : TYPE_NORMAL;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        CycleViewPager cycleViewPager = null;
        int type = getItemViewType(position);
        // The two row types store different tags: banner rows keep the CycleViewPager and album
        // rows keep a ViewHolder. Because getViewTypeCount returns 2, the list recycles a view
        // only into a row of the same type, so the casts on getTag match.
        if (convertView == null) {
            if (type == TYPE_BANNER) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.banner_in_list, parent, false);
                cycleViewPager = (CycleViewPager) convertView.findViewById(R.id.bannerLoop);
                convertView.setTag(cycleViewPager);
            } else {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.itemlist_lesson_classification, null);
                viewHolder.mIvLesson = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_lesson);
                viewHolder.mVDivision = (PercentageProgressBar) convertView.findViewById(R.id.v_division);
                viewHolder.mTvLessonName = (TextView) convertView.findViewById(R.id.tv_lesson_name);
                viewHolder.mTvFinishNum = (TextView) convertView.findViewById(R.id.tv_finish_num);
                viewHolder.mTvTotalNum = (TextView) convertView.findViewById(R.id.tv_total_num);
                convertView.setTag(viewHolder);
            }
        } else {
            if (type == TYPE_BANNER) {
                cycleViewPager = (CycleViewPager) convertView.getTag();
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
        }

        if (type == TYPE_BANNER) {
            // The carousel data is set again every time the banner row is bound, including when
            // the row is recycled.
            SetBannerData.setBannerData(mContext, bannerItems, cycleViewPager, CycleViewPager.mCycleViewListener);
        } else {
            BasicTool.showInternetPic(viewHolder.mIvLesson, items.get(position - bannerNum).getImgurl(), R.drawable
                            .load_pic_big,
                    R.drawable.load_pic_big);
            // The listener is replaced on each bind so that the click uses this row's position and
            // not the position of the row the view was recycled from.
            viewHolder.mIvLesson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LessonVideosActivity.intentTo(mContext, items.get(position - bannerNum).getId(), items.get
                            (position - bannerNum).getImgurl());
                }
            });
            viewHolder.mTvLessonName.setText(items.get(position - bannerNum).getTitle());
            List<String> videoIds = items.get(position - bannerNum).getVdids();
            // This runs a database query per video id each time the row is bound.
            int finishNum = calculateFinishNum(videoIds);
            int totalNum = videoIds.size();
            // Example: 3 completed out of 4 videos sets the progress to 0.75 and the labels to "3"
            // and "4".
            viewHolder.mVDivision.setProgress((float) finishNum / (float) totalNum);
            viewHolder.mTvFinishNum.setText("" + finishNum);
            viewHolder.mTvTotalNum.setText("" + totalNum);
        }
        return convertView;
    }

    /**
     * 计算完成数
     *
     * @param videoIds 视频id列表
     */
    public int calculateFinishNum(List<String> videoIds) {
        int finishNum = 0;
        // Walks the ids in order, issues one query per id, and adds to the count only when exactly
        // one matching record is marked completed.
        FinalDb videoIdsDb = FinalDb.create(mContext);
        for (String videoId : videoIds) {
            // 转义双引号，避免拼接进查询条件时破坏语句
            String safeVideoId = videoId == null ? null : videoId.replace("\"", "\"\"");
            List<LessonDetailSaveData> resultList = videoIdsDb.findAllByWhere(LessonDetailSaveData.class, "id=\""
                    + safeVideoId + "\"");
            // For an id seen for the first time, a record with only its id set is saved, and that
            // id adds nothing to this call's count.
            if (resultList == null || resultList.size() == 0) {
                LessonDetailSaveData lessonDetailSaveData = new LessonDetailSaveData();
                lessonDetailSaveData.setId(videoId);
                videoIdsDb.save(lessonDetailSaveData);
            } else if (resultList.size() > 1) {
                try {
                    throw new Exception("相同的数据在数据库中重复存储了");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                boolean completed = resultList.get(0).isCompleted();
                if (completed) {
                    finishNum++;
                }
            }
        }
        return finishNum;
    }


    private class ViewHolder {
        public TextView mTvFinishNum;
        public TextView mTvTotalNum;
        public SelectableRoundedImageView mIvLesson;
        public PercentageProgressBar mVDivision;
        public TextView mTvLessonName;
    }
}
