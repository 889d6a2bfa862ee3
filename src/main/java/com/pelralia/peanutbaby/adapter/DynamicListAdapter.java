/*
 * Builds a post feed for a ListView. Unless showCircle is true, position 0 is a header row and
 * posts start at position 1. The header is a banner carousel when no topDatas list was given, or a
 * nested ListView of pinned posts driven by PostTopListAdapter when one was. getItemViewType picks
 * one of three row types, and getView inflates a layout per type, caches each one's helper in the
 * view's tag and rebinds it on reuse. Tapping the background of a post row opens
 * PostDetailActivity for that post's id.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.peanutbaby.BannerLoop.CycleViewPager;
import com.pelralia.peanutbaby.BannerLoop.SetBannerData;
import com.pelralia.peanutbaby.Data.PostListData;
import com.pelralia.peanutbaby.Data.TopData;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.CirclePostListActivity;
import com.pelralia.peanutbaby.UI.Fragment.CircleDynamicFragment;
import com.pelralia.peanutbaby.UI.PostDetailActivity;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

public class DynamicListAdapter extends BaseAdapter {
    private final String TAG = "DynamicListAdapter";

    private LayoutInflater m_Inflater;
    private ArrayList<PostListData> postItems;
    private ArrayList<TopData> topDatas;
    private PostListItemHolder m_ItemView;
    private Context m_Context;
    private boolean showCircle;
    /**
     * Header row counts added in getCount. Both are 1, matching the single position-0 header that
     * getItemViewType and getView assume.
     */
    private int bannerNum = 1;
    private int TopNum = 1;
    public static JsonObjectRequest jsonObjectRequest;
    private CycleViewPager cycleViewPager;
    /**
     * Assigned only when a pinned-list header is inflated. Rebinding a recycled header reuses the
     * ListView stored here.
     */
    private ListView circlePostsTopList;
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_BANNER = 1;
    private static final int TYPE_TOP = 2;
    private static final int TYPECOUNT = 3;
    private boolean shouldShowBanner;
    private PostTopListAdapter topListAdapter = null;

    public DynamicListAdapter(Context context, ArrayList<PostListData> postItems,
                              ArrayList<TopData> topDatas, boolean showCircle) {
        m_Context = context;
        this.postItems = postItems;
        this.topDatas = topDatas;
        this.showCircle = showCircle;
        m_Inflater = LayoutInflater.from(context);
        if (topDatas == null) {
            shouldShowBanner = true;
        }
    }

    /**
     * Leaves topDatas null, so the first row is a banner unless showCircle is true.
     */
    public DynamicListAdapter(Context context, ArrayList<PostListData> postItems, boolean showCircle) {
        m_Context = context;
        this.postItems = postItems;
        this.showCircle = showCircle;
        m_Inflater = LayoutInflater.from(context);
        Log.e(TAG, "DynamicListAdapter:动态 ");
    }

    @Override
    public int getCount() {
        // With 10 posts and showCircle false, the count is 11: position 0 is the banner or the
        // pinned list, and positions 1 to 10 map to posts 0 to 9. With showCircle true it is 10,
        // with no header.
        return showCircle ? postItems.size() : topDatas == null ? (postItems.size() + bannerNum) : (postItems.size() + TopNum);
    }

    @Override
    public Object getItem(int position) {
        // Uses the header offset of getView; the banner or pinned row and positions past the posts
        // give null.
        int index = position - (showCircle ? 0 : 1);
        return index < 0 || index >= postItems.size() ? null : postItems.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three view types let ListView keep a separate recycle pool per type, so a convertView
        // handed to getView always carries the tag class that its type's branch casts to.
        return TYPECOUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // The banner needs position 0, no topDatas and showCircle false. The pinned list needs
        // position 0, topDatas and showCircle false. Every other case is a normal post row.
        if (position == 0 && topDatas == null && !showCircle) {
            return TYPE_BANNER;
        } else if (position == 0 && topDatas != null && !showCircle) {
            return TYPE_TOP;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is worked out before the reuse check, so a recycled view's tag is cast to the
        // helper class that matches it.
        int type = getItemViewType(position);
        if (convertView == null) {
            if (type == TYPE_TOP) {
                convertView = m_Inflater.inflate(R.layout.circle_top_listview, parent, false);
                circlePostsTopList = (ListView) convertView.findViewById(R.id.circlePostsTopList);
                // The nested list's height is sized once here and again on each rebind in the
                // TYPE_TOP branch below.
                BasicTool.setListViewHeightBasedOnChildren(circlePostsTopList);
                topListAdapter = new PostTopListAdapter(m_Context, topDatas);
                circlePostsTopList.setAdapter(topListAdapter);
                // The tag holds the pinned-list adapter itself. Because topDatas is shared by
                // reference with the caller, a rebind only needs notifyDataSetChanged to show
                // changes to the caller's list.
                convertView.setTag(topListAdapter);
            } else if (type == TYPE_BANNER) {
                convertView = m_Inflater.inflate(R.layout.banner_in_list, parent, false);
                cycleViewPager = (CycleViewPager) convertView.findViewById(R.id.bannerLoop);
                // The carousel is cached as the tag, so a recycled banner row skips the lookup and
                // is only refilled below.
                convertView.setTag(cycleViewPager);
            } else {
                convertView = m_Inflater.inflate(R.layout.circle_dynamic_list_item, null);
                m_ItemView = new PostListItemHolder();
                m_ItemView.card_dynamic_item = (CardView) convertView.findViewById(R.id.card_dynamic_item);
                //背景区域
                m_ItemView.postsListItemBack = (LinearLayout) convertView.findViewById(R.id.postsListItemBack);
                //顶部
                m_ItemView.postsListItemHeadIcon = (ImageView) convertView.findViewById(R.id.postsListItemHeadIcon);
                m_ItemView.postsListItemReplyIcon = (ImageView) convertView.findViewById(R.id.postsListItemReplyIcon);
                m_ItemView.postsListItemAuthorName = (TextView) convertView.findViewById(R.id.postsListItemAuthorName);
                m_ItemView.postsListItemTimeText = (TextView) convertView.findViewById(R.id.postsListItemTimeText);
                //中间区域
                m_ItemView.postsListItemPostTitle = (TextView) convertView.findViewById(R.id.postsListItemPostTitle);
                m_ItemView.postsListItemPostDesc = (TextView) convertView.findViewById(R.id.postsListItemPostDesc);
                //底部
                m_ItemView.postsListItemReplyNumText = (TextView) convertView.findViewById(R.id.postsListItemReplyNumText);
                m_ItemView.postsListItemHasPic = (ImageView) convertView.findViewById(R.id.postsListItemHasPic);
                m_ItemView.postsListItemIsEssence = (ImageView) convertView.findViewById(R.id.postsListItemIsEssence);
                m_ItemView.postsListItemAuthorTag = (TextView) convertView.findViewById(R.id.postsListItemAuthorTag);
                convertView.setTag(m_ItemView);
            }
        } else if (type == TYPE_TOP) {
            topListAdapter = (PostTopListAdapter) convertView.getTag();
        } else if (type == TYPE_BANNER) {
            cycleViewPager = (CycleViewPager) convertView.getTag();
        } else {
            m_ItemView = (PostListItemHolder) convertView.getTag();
        }
        if (type == TYPE_BANNER) {
            // Banner content comes from the static CircleDynamicFragment.bannerItems rather than
            // from this adapter. It is reapplied each time the header row is bound.
            SetBannerData.setBannerData(m_Context, CircleDynamicFragment.bannerItems, cycleViewPager, CycleViewPager.mCycleViewListener);
        } else if (type == TYPE_TOP) {
            BasicTool.setListViewHeightBasedOnChildren(circlePostsTopList);
            topListAdapter.notifyDataSetChanged();
        } else {
            // With showCircle true the position is the post index; otherwise the header is
            // skipped, so position 3 reads post index 2.
            final PostListData postListData = postItems.get(showCircle ? position : (position - 1));
            m_ItemView.postsListItemAuthorName.setText(postListData.getAuthor());
            m_ItemView.postsListItemTimeText.setText(postListData.getTime());
            m_ItemView.postsListItemPostDesc.setText(postListData.getContent());
            m_ItemView.postsListItemReplyNumText.setText("" + postListData.getReplyNum());
            // TextUtils.isEmpty treats null and "" alike, so the tag view is hidden in both cases;
            // a non-empty tag is shown followed by a " | " separator.
            if (!TextUtils.isEmpty(postListData.getAuthorTag())) {
                m_ItemView.postsListItemAuthorTag.setVisibility(View.VISIBLE);
                m_ItemView.postsListItemAuthorTag.setText(postListData.getAuthorTag() + " | ");
            } else {
                m_ItemView.postsListItemAuthorTag.setVisibility(View.GONE);
            }
            //头像和图标
            BasicTool.showInternetPic(m_ItemView.postsListItemHeadIcon, postListData.getAuthorHead(),
                    R.drawable.post_small_head, R.drawable.post_small_head);
            BasicTool.showDrawablePic(m_ItemView.postsListItemReplyIcon, R.drawable.reply_icon, false);
            // Six spaces are added per visible marker, essence first and then picture, so a post
            // with both gets twelve leading spaces before its title.
            StringBuilder stringBuilder = new StringBuilder();
            if (postListData.isIsEssence()) {
                m_ItemView.postsListItemIsEssence.setVisibility(View.VISIBLE);
                BasicTool.showDrawablePic(m_ItemView.postsListItemIsEssence, R.drawable.excellent, false);
                stringBuilder.append("      ");
            } else {
                m_ItemView.postsListItemIsEssence.setVisibility(View.GONE);
            }
            if (postListData.isHasImg()) {
                m_ItemView.postsListItemHasPic.setVisibility(View.VISIBLE);
                BasicTool.showDrawablePic(m_ItemView.postsListItemHasPic, R.drawable.has_picture, false);
                stringBuilder.append("      ");
            } else {
                m_ItemView.postsListItemHasPic.setVisibility(View.GONE);
            }
            m_ItemView.postsListItemPostTitle.setText(stringBuilder.append(postListData.getTitle()).toString());
            //点击区域
            m_ItemView.postsListItemBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickItem(postListData.getId());
                    Log.i("tester", "点击了item");
                }
            });
        }
        return convertView;
    }

    private void clickCircle(final String circle_id) {
        CirclePostListActivity.intentTo(m_Context, circle_id);
    }

    /**
     * Opens the post detail screen with the id passed as the "postId" extra, started from the
     * context given to the constructor.
     */
    private void clickItem(final String post_id) {//跳转到帖子
        Intent intent = new Intent(m_Context, PostDetailActivity.class);
        intent.putExtra("postId", post_id);
        m_Context.startActivity(intent);
    }

    /**
     * Holder for normal post rows, stored as the tag of each such row view and reused when
     * ListView hands the view back.
     */
    private class PostListItemHolder {
        /**
         * 卡片
         */
        public CardView card_dynamic_item;
        /**
         * 帖子item背景区域
         */
        public LinearLayout postsListItemBack;
        /**
         * 发帖者头像
         */
        public ImageView postsListItemHeadIcon;
        /**
         * 发帖者姓名
         */
        public TextView postsListItemAuthorName;
        /**
         * 发帖者称号
         */
        public TextView postsListItemAuthorTag;
        /**
         * 帖子发表时间
         */
        public TextView postsListItemTimeText;
        /**
         * 帖子标题
         */
        public TextView postsListItemPostTitle;
        /**
         * 帖子部分内容
         */
        public TextView postsListItemPostDesc;
        /**
         * 帖子回复数图标
         */
        public ImageView postsListItemReplyIcon;
        /**
         * 帖子回复数
         */
        public TextView postsListItemReplyNumText;
        /**
         * 是否有图片
         */
        public ImageView postsListItemHasPic;
        /**
         * 是否精华
         */
        public ImageView postsListItemIsEssence;
    }
}
