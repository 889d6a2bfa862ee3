/*
 * Shows the user's own topics as three swipeable tabs (collected, replied and published), with a
 * scrolling tab strip above a ViewPager. onCreate sets the layout, then the title bar, then the
 * pager. initViewPager fills two parallel lists, tab titles and topic type ids, and
 * IndicatorViewPagerAdapter reads both by page position. It reads them to build each tab label and
 * each page's MyTopicFragment arguments. onResume and onPause report page start and end to the
 * analytics agent under one fixed page name.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.Fragment.MyTopicFragment;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.IndicatorViewPager;
import com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.ScrollIndicatorView;
import com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.slidebar.ColorBar;
import com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;

/**
 * 我的帖子：收藏、回复、发布
 *
 */
public class MyTopicActivity extends BaseFragmentActivity {
    @SuppressWarnings("unused")
    private final String TAG = "MyTopicActivity";
    private Context m_Context;


    private ScrollIndicatorView topicIndicator;
    private ViewPager topicViewPager;
    private IndicatorViewPager indicatorViewPager;
    private LayoutInflater inflate;

    /**
     * Parallel lists: index i holds the tab title and the topic type id for page i, and getCount
     * uses the title list's size, so both must be filled in the same order and to the same length.
     */
    private ArrayList<String> topicTitleArrayList = new ArrayList<String>();
    private ArrayList<String> topicIdArrayList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_topic);
        m_Context = this;
        initTitleBar();
        initView();
    }

    /**
     * 初始化顶部标题栏
     */
    private void initTitleBar() {
        ImageButton title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
        ImageButton title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
        ImageButton title_previous = (ImageButton) findViewById(R.id.title_previous);
        ImageButton title_next = (ImageButton) findViewById(R.id.title_next);
        TextView title_title = (TextView) findViewById(R.id.title_title);
        title_btn_left.setVisibility(View.VISIBLE);
        title_btn_right.setVisibility(View.INVISIBLE);
        title_previous.setVisibility(View.INVISIBLE);
        title_next.setVisibility(View.INVISIBLE);
        title_title.setVisibility(View.VISIBLE);
        title_title.setText(getString(R.string.topic_title));

        title_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);
    }

    private void initView() {
        topicIndicator = (ScrollIndicatorView) findViewById(R.id.topicIndicator);
        topicViewPager = (ViewPager) findViewById(R.id.topicViewPager);
        initViewPager();
    }

    private void initViewPager() {
        // Clearing first keeps a second call from appending another three tabs to the existing
        // ones.
        topicTitleArrayList.clear();
        topicIdArrayList.clear();
        topicTitleArrayList.add(getString(R.string.topic_my_collect_title));
        topicIdArrayList.add(getString(R.string.topic_my_collect_id));
        topicTitleArrayList.add(getString(R.string.topic_my_reply_title));
        topicIdArrayList.add(getString(R.string.topic_my_reply_id));
        topicTitleArrayList.add(getString(R.string.topic_my_publish_title));
        topicIdArrayList.add(getString(R.string.topic_my_publish_id));
        // Underline under the selected tab, drawn in standard_red and 1dp tall, with dip2px
        // converting dp to pixels for the current screen.
        ColorBar colorBar = new ColorBar(m_Context, getResources().getColor(R.color.standard_red), BasicTool.dip2px(m_Context, 1));
        topicIndicator.setScrollBar(colorBar);
        int selectColorId = R.color.standard_red;
        int unSelectColorId = R.color.black_121212;
        // Tab text fades between red when selected and near-black when not, as the pager scrolls.
        topicIndicator.setOnTransitionListener(new OnTransitionTextListener().setColorId(this, selectColorId, unSelectColorId));
        // With three pages, a limit of 2 keeps both other pages alive from any position, so once
        // created no page fragment is destroyed by swiping.
        topicViewPager.setOffscreenPageLimit(2);
        indicatorViewPager = new IndicatorViewPager(topicIndicator, topicViewPager);
        // inflate must be assigned before setAdapter, since the adapter's getViewForTab uses it to
        // build tab views.
        inflate = LayoutInflater.from(m_Context);
        indicatorViewPager.setAdapter(new IndicatorViewPagerAdapter(getSupportFragmentManager()));
        indicatorViewPager.setCurrentItem(0, true);
    }

    private class IndicatorViewPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        /**
         * Empty-state texts, indexed by page position; each array needs at least three entries or
         * getFragmentForPage throws for the last pages.
         */
        private String[] above = getResources().getStringArray(R.array.topic_no_data_array_above);
        private String[] below = getResources().getStringArray(R.array.topic_no_data_array_below);

        public IndicatorViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return topicTitleArrayList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Reuses a recycled tab view when given one; the cast below assumes tab_top's root
            // view is a TextView.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(topicTitleArrayList.get(position));
            textView.setPadding(20, 0, 20, 0);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Every call builds a new fragment whose arguments are keyed off
            // MyTopicFragment.TopicType: the type id under the key itself, plus the two
            // empty-state texts under the key with "above" and "below" appended.
            MyTopicFragment fragment = new MyTopicFragment();
            Bundle bundle = new Bundle();
            bundle.putString(MyTopicFragment.TopicType, topicIdArrayList.get(position));
            bundle.putString(MyTopicFragment.TopicType + "above", above[position]);
            bundle.putString(MyTopicFragment.TopicType + "below", below[position]);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every current page as gone when the data set
            // changes, so all pages are rebuilt instead of reused.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 这里是统计页面使用，一个页面一之调用一个onPageStart 一个onPageEnd，
        // pagename 大家自己按照自己的程序进行命名
        // MobclickAgent.onResume 和 MobclickAgent.onPause 是基本使用 必须调用
        MobclickAgent.onResume(this);
        // The page name must match the one passed to onPageEnd in onPause so the two calls pair
        // up.
        MobclickAgent.onPageStart("MyTopicActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 这里是统计页面使用，一个页面一之调用一个onPageStart 一个onPageEnd，
        // pagename 同上
        // MobclickAgent.onResume 和 MobclickAgent.onPause 是基本使用 必须调用
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("MyTopicActivity");
    }

}
