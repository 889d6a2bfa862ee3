/*
 * Feeds a ListView of posts, optionally led by one header row. With showCircle true every row is a
 * post; otherwise row 0 is either a banner slot (when topDatas is null) or a nested list of pinned
 * posts, and the post rows shift down by one. getCount, getItem, getItemViewType and getView all
 * apply that same offset, so they must change together. Banner content is read at bind time from
 * the static CircleDynamicFragment.bannerItems. Tapping a row opens the post detail screen, and
 * tapping its circle name opens the circle screen.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.content.Intent;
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

/**
 * 正常发帖布局
 */
public class PostListAdapter extends BaseAdapter {
    private final String TAG = "PostListAdapter";
    /**
     * The header row added to the count outside circle mode; getItem and getView subtract a
     * literal 1 rather than reading this field.
     */
    private final int bannerNum = 1;//轮播图这个item的个数
    private final int TopNum = 1;//置顶这个item的个数

    private final int TYPE_NORMAL = 0; // 正常item
    private final int TYPE_BANNER = 1; // 轮播图
    private final int TYPE_TOP = 2; // 置顶
    /**
     * The three type values must stay within 0..TYPECOUNT-1, since ListView uses them to pick a
     * recycling pool and only hands back a convertView of the same type.
     */
    private final int TYPECOUNT = 3;
    private Context m_Context = null;
    public static JsonObjectRequest jsonObjectRequest;
    private ArrayList<PostListData> postItems;
    private ArrayList<TopData> topDatas;
    private LayoutInflater m_Inflater;
    /**
     * Holder of the post row currently being bound; it is reassigned on every normal-row getView
     * before its views are filled, so it is only meaningful inside that call.
     */
    private PostListItemHolder m_ItemView;
    private boolean showCircle;//是否显示圈名，false->不显示；true->显示
    /**
     * Set only when a top-row view is inflated; later binds of a recycled top row keep using this
     * reference.
     */
    private ListView circlePostsTopList;//置顶listview
    private PostTopListAdapter topListAdapter = null;//置顶适配器
    private CycleViewPager cycleViewPager;//banner

    /**
     * Recomputed from the static banner list and showCircle on every getCount, so the
     * constructors' value does not outlast the first count.
     */
    private boolean shouldShowBanner;//是否显示动态页的轮播图

    /**
     * Leaves topDatas null, so outside circle mode row 0 becomes the banner slot.
     */
    public PostListAdapter(Context context, ArrayList<PostListData> postItems, boolean showCircle) {
        this.m_Context = context;
        this.postItems = postItems;
        this.showCircle = showCircle;
        m_Inflater = LayoutInflater.from(m_Context);

        Log.e(TAG, "PostListAdapter:动态 ");
    }

    /**
     * A non-null topDatas makes row 0 the pinned list when showCircle is false; a null one behaves
     * like the three-argument constructor.
     */
    public PostListAdapter(Context context, ArrayList<PostListData> postItems, ArrayList<TopData> topDatas, boolean showCircle) {
        this.m_Context = context;
        this.postItems = postItems;
        this.topDatas = topDatas;
        this.showCircle = showCircle;
        m_Inflater = LayoutInflater.from(m_Context);

        if (topDatas == null) {//动态页显示轮播图(在帖子列表最上方)
            shouldShowBanner = true;
        }
    }

    @Override
    public int getCount() {
        {//动态页轮播图判断是否要显示
            if (CircleDynamicFragment.bannerItems != null && CircleDynamicFragment.bannerItems.size() != 0) {
                shouldShowBanner = true;
            } else {
                shouldShowBanner = false;
            }
            if (showCircle) {
                shouldShowBanner = false;
            }
        }

        // Example: 10 posts give 10 rows in circle mode and 11 otherwise, the extra row being the
        // banner slot or the pinned block; the banner row is counted even when the banner list is
        // empty, and its view is then hidden with GONE.
        return (showCircle ? postItems.size() : (topDatas == null) ? postItems.size() + bannerNum : postItems.size() + TopNum);
    }

    @Override
    public Object getItem(int position) {
        // The header row maps to index -1 and returns null, so position 0 yields null outside
        // circle mode; position 3 there maps to postItems index 2.
        int index = position - (showCircle ? 0 : 1);
        return index < 0 || index >= postItems.size() ? null : postItems.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever posts are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPECOUNT;
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_NORMAL;
        // Outside circle mode with no top data, row 0 is always the banner slot that getCount
        // counts (hidden while there are no banners); circle mode only yields TYPE_NORMAL rows.
        if (position == 0 && topDatas == null && !showCircle) {
            type = TYPE_BANNER;
        } else if (position == 0 && topDatas != null && !showCircle) {
            type = TYPE_TOP;
        } else {
            type = TYPE_NORMAL;
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // A null convertView means inflating a fresh layout for this type and storing its binding
        // object in the tag; otherwise the tag holds what was stored when that same-type view was
        // created.
        if (convertView == null) {
            if (type == TYPE_TOP) {
                //加载置顶布局
                convertView = m_Inflater.inflate(R.layout.circle_top_listview, parent, false);
                circlePostsTopList = (ListView) convertView.findViewById(R.id.circlePostsTopList);

                //设置置顶listView高度，让listView显示item全部
                BasicTool.setListViewHeightBasedOnChildren(circlePostsTopList);

                topListAdapter = new PostTopListAdapter(m_Context, topDatas);
                circlePostsTopList.setAdapter(topListAdapter);
                // The tag holds the nested adapter itself rather than a holder, and the reuse
                // branch below casts it back.
                convertView.setTag(topListAdapter);
            } else if (type == TYPE_BANNER) {
                //加载轮播图布局
                convertView = m_Inflater.inflate(R.layout.banner_in_list, parent, false);
                cycleViewPager = (CycleViewPager) convertView.findViewById(R.id.bannerLoop);
                convertView.setTag(cycleViewPager);
            } else {
                //加载列表布局
                convertView = m_Inflater.inflate(R.layout.circle_posts_list_item, null);
                m_ItemView = new PostListItemHolder();

                m_ItemView.postsListItemBack = (LinearLayout) convertView.findViewById(R.id.postsListItemBack);
                m_ItemView.postsListItemHeadIcon = (ImageView) convertView.findViewById(R.id.postsListItemHeadIcon);
                m_ItemView.postsListItemReplyIcon = (ImageView) convertView.findViewById(R.id.postsListItemReplyIcon);
                m_ItemView.postsListItemTimeText = (TextView) convertView.findViewById(R.id.postsListItemTimeText);
                m_ItemView.postsListItemPostTitle = (TextView) convertView.findViewById(R.id.postsListItemPostTitle);
                m_ItemView.postsListItemPostDesc = (TextView) convertView.findViewById(R.id.postsListItemPostDesc);
                m_ItemView.postsListItemPostCircleName = (TextView) convertView.findViewById(R.id.postsListItemPostCircleName);
                m_ItemView.postsListItemReplyNumText = (TextView) convertView.findViewById(R.id.postsListItemReplyNumText);
                m_ItemView.postsListItemHasPic = (ImageView) convertView.findViewById(R.id.postsListItemHasPic);
                m_ItemView.postsListItemIsEssence = (ImageView) convertView.findViewById(R.id.postsListItemIsEssence);
                m_ItemView.postsListItemAuthorTag = (TextView) convertView.findViewById(R.id.postsListItemAuthorTag);

                convertView.setTag(m_ItemView);
            }
        } else {
            if (type == TYPE_TOP) {
                topListAdapter = (PostTopListAdapter) convertView.getTag();
            } else if (type == TYPE_BANNER) {
                cycleViewPager = (CycleViewPager) convertView.getTag();
            } else {
                m_ItemView = (PostListItemHolder) convertView.getTag();
            }
        }

        if (type == TYPE_BANNER) {
            // Checked on each bind rather than at inflation, so the banner appears once the static
            // list is filled and the adapter is refreshed.
            if (CircleDynamicFragment.bannerItems != null && CircleDynamicFragment.bannerItems.size() != 0) {
                cycleViewPager.setVisibility(View.VISIBLE);

                //设置banner Data
                SetBannerData.setBannerData(m_Context, CircleDynamicFragment.bannerItems,
                        cycleViewPager, CycleViewPager.mCycleViewListener);

            } else {
                cycleViewPager.setVisibility(View.GONE);
            }
        } else if (type == TYPE_TOP) {

            //设置置顶listView高度，让listView显示item全部
            BasicTool.setListViewHeightBasedOnChildren(circlePostsTopList);
            // Refreshes the pinned rows from the same topDatas list that was passed to the
            // constructor.
            topListAdapter.notifyDataSetChanged();

        } else {

            // Uses the same offset as getItem: position 1 outside circle mode reads postItems
            // index 0.
            final PostListData postListData = postItems.get(position - (showCircle ? 0 : 1));

            m_ItemView.postsListItemTimeText.setText(postListData.getTime());
            m_ItemView.postsListItemPostDesc.setText(postListData.getContent());
            m_ItemView.postsListItemPostCircleName.setText(postListData.getCircleName());
            // Concatenating with an empty string makes the value a String before it is passed to
            // setText.
            m_ItemView.postsListItemReplyNumText.setText(postListData.getReplyNum() + "");

            if (!TextUtils.isEmpty(postListData.getAuthorTag())) {
                m_ItemView.postsListItemAuthorTag.setVisibility(View.VISIBLE);
                // Example: a tag "Mod" is shown as "Mod | ".
                m_ItemView.postsListItemAuthorTag.setText(postListData.getAuthorTag() + " | ");
            } else {
                // 复用的item可能还显示着上一个帖子的标识
                m_ItemView.postsListItemAuthorTag.setVisibility(View.GONE);
            }

            BasicTool.showInternetPic(m_ItemView.postsListItemHeadIcon, postListData.getAuthorHead(),
                    R.drawable.post_small_head, R.drawable.post_small_head);
            BasicTool.showDrawablePic(m_ItemView.postsListItemReplyIcon, R.drawable.reply_icon, false);

            // The title is padded with six leading spaces per visible badge: the essence or
            // picture badge alone gives 6, and both give 12. A fresh builder on each bind keeps a
            // recycled row's padding from carrying over.
            StringBuilder stringBuilder = new StringBuilder();
            boolean havePic = postListData.isHasImg();
            boolean isEssence = postListData.isIsEssence();

            // Each badge branch sets visibility both ways, so a recycled row never keeps a badge
            // from the post it showed before.
            if (isEssence) {
                m_ItemView.postsListItemIsEssence.setVisibility(View.VISIBLE);
                BasicTool.showDrawablePic(m_ItemView.postsListItemIsEssence, R.drawable.excellent, false);
                stringBuilder.append("      ");
            } else {
                m_ItemView.postsListItemIsEssence.setVisibility(View.GONE);
            }
            if (havePic) {
                m_ItemView.postsListItemHasPic.setVisibility(View.VISIBLE);
                BasicTool.showDrawablePic(m_ItemView.postsListItemHasPic, R.drawable.has_picture, false);
                stringBuilder.append("      ");
            } else {
                m_ItemView.postsListItemHasPic.setVisibility(View.GONE);
            }
            m_ItemView.postsListItemPostTitle.setText(stringBuilder.append(postListData.getTitle()));

            // The circle name is shown and clickable only in circle mode; its listener is replaced
            // on each bind, so it opens the current post's circle.
            if (showCircle) {
                m_ItemView.postsListItemPostCircleName.setVisibility(View.VISIBLE);
                m_ItemView.postsListItemPostCircleName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickCircle(postListData.getCircleId());
                    }
                });
            } else {
                m_ItemView.postsListItemPostCircleName.setVisibility(View.GONE);
            }

            // A new listener per bind captures this row's final postListData, so a recycled view
            // opens the post it now shows.
            m_ItemView.postsListItemBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickItem(postListData.getId());
                }
            });
        }

        return convertView;
    }

    /**
     * Hands navigation to CirclePostListActivity.intentTo with the adapter's context and the
     * post's circle id.
     */
    private void clickCircle(String circleId) {
        CirclePostListActivity.intentTo(m_Context, circleId);
    }

    /**
     * Opens PostDetailActivity with the post id under the extra key "postId", which the receiving
     * screen must read with that same key.
     */
    private void clickItem(String postId) {
        Intent intent = new Intent(m_Context, PostDetailActivity.class);
        intent.putExtra("postId", postId);
        m_Context.startActivity(intent);
    }

    /**
     * View references for one post row, kept in the row's tag so findViewById runs only when the
     * row is first inflated.
     */
    private class PostListItemHolder {
        public LinearLayout postsListItemBack;
        public ImageView postsListItemHeadIcon;
        public TextView postsListItemTimeText;
        public ImageView postsListItemBottomBlank;
        public ImageView postsListItemHasPic;
        public TextView postsListItemReplyNumText;
        public ImageView postsListItemReplyIcon;
        public TextView postsListItemPostDesc;
        public ImageView postsListItemIsEssence;
        public TextView postsListItemPostTitle;
        public TextView postsListItemPostCircleName;
        public TextView postsListItemAuthorTag;
    }
}
