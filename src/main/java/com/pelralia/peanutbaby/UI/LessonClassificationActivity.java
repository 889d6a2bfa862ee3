/*
 * Activity that shows lesson categories as swipeable tabs, each backed by a LessonListFragment.
 * onCreate builds the title bar and status panels, registers a local receiver for new-message
 * broadcasts and starts a banner request. loadLessonList, showLessonTabs and showNoNet are
 * package-visible entry points that the request listener objects, each constructed with this
 * activity, can call. Three panels (content, loading and no-network) are switched so that each
 * state method leaves exactly one of them visible. mRequestQueue is assigned only in loadBanners,
 * so loadLessonList relies on that having run first.
 */
package com.pelralia.peanutbaby.UI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.BannerLoop.BannerItem;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.fragment.LessonListFragment;
import com.pelralia.peanutbaby.Util.ApiUrls;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.UiUtils;
import com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.IndicatorViewPager;
import com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.IndicatorViewPager.IndicatorAdapter;
import com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.ScrollIndicatorView;
import com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.scrollbar.ColorBar;
import com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.transition.ColorTransitionBuilder;
import com.pelralia.peanutbaby.net.RequestQueue;
import com.pelralia.peanutbaby.net.request.RequestManager;
import com.pelralia.peanutbaby.net.request.UrlRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class LessonClassificationActivity extends BaseFragmentActivity {
    /**
     * Used both as the log tag and as the analytics page name in onResume and onPause.
     */
    private final String mTag = "LessonClassification";
    /**
     * Index of the tab shown when showLessonTabs builds the pager; defaults to the first tab.
     */
    int mSelectedTab = 0;
    /**
     * Number of tabs. showLessonTabs and the adapter read it together with mTitles and mPositions,
     * which must hold at least this many entries.
     */
    int mTabCount = 0;
    List<String> mTitles;
    List<String> mPositions;
    Context mContext;
    MyApplication mApp;
    private LinearLayout mContentLayout;
    private LinearLayout mLoadingLayout;
    private LinearLayout mNoNetLayout;
    private ImageView mLoadingImage;
    private ImageView mNoNetImage;
    private ViewPager mTabViewPager;
    private ScrollIndicatorView mTabIndicator;
    private IndicatorViewPager mIndicatorViewPager;
    private LayoutInflater mInflater;

    private UrlRequest mBannerRequest;
    private RequestQueue mRequestQueue;
    private UrlRequest mLessonRequest;
    ImageButton mRightButton;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    private long mLastBackPressTime = 0;
    private BroadcastReceiver mMessageReceiver;

    /**
     * Static, so the list is shared by every instance; loadBanners clears it before each banner
     * request.
     */
    public static ArrayList<BannerItem> banners = new ArrayList<BannerItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_classification);

        mContext = this;
        mApp = (MyApplication) getApplication();

        initTitleBar();
        initNoNetViews();
        bindViews();

        // Listens for the local broadcast "Broadcast_QA_Message_New".
        registerMessageReceiver();

        loadBanners();
    }

    private void initTitleBar() {
        ImageButton left = (ImageButton) findViewById(R.id.title_btn_left);
        mRightButton = (ImageButton) findViewById(R.id.title_btn_right);
        ImageButton previous = (ImageButton) findViewById(R.id.title_previous);
        ImageButton next = (ImageButton) findViewById(R.id.title_next);
        TextView title = (TextView) findViewById(R.id.title_title);

        // Only the presence of the addback extra matters; its value is not read. With it, the left
        // button goes back and onKeyDown finishes on back instead of asking for a second press.
        if (getIntent() != null && getIntent().getStringExtra("addback") != null) {
            left.setVisibility(View.VISIBLE);
            left.setImageResource(R.drawable.back_button);
            left.setOnClickListener(new BackButtonListener(LessonClassificationActivity.this));
        } else {
            left.setVisibility(View.INVISIBLE);
        }
        previous.setVisibility(View.INVISIBLE);
        next.setVisibility(View.INVISIBLE);

        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.lesson_title));

        // The right button opens the message center, and onResume later swaps its icon when there
        // is a new message.
        if (!mApp.isMessageEntryHidden()) {
            UiUtils.setImage(mRightButton, R.drawable.message_reminder_normal, false);
            mRightButton.setVisibility(View.VISIBLE);
            mRightButton.setOnClickListener(new MessageButtonListener(LessonClassificationActivity.this));
        } else {
            mRightButton.setVisibility(View.INVISIBLE);
            mRightButton.setOnClickListener(null);
        }
    }

    final void openMessageCenter() {
        // Clearing the new-message flag here makes onResume show the normal icon on return. Users
        // who are not logged in go to the login screen, and the flag stays set.
        if (UiUtils.isLoggedIn(mContext)) {
            mApp.setQa_HasNewMessage(false);
            Intent intent = new Intent(mContext, MessageCenterActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, LogInActivity.class);
            startActivity(intent);
        }
    }

    private void initNoNetViews() {
        try {
            mNoNetLayout = (LinearLayout) findViewById(R.id.noNetBack);
            mLoadingLayout = (LinearLayout) findViewById(R.id.loadingBack);
            mNoNetImage = (ImageView) findViewById(R.id.noNetImage);
            mLoadingImage = (ImageView) findViewById(R.id.loadingImage);

            UiUtils.setImage(mNoNetImage, R.drawable.no_net_image, false);
            UiUtils.setImage(mLoadingImage, R.drawable.loading_image, false);

            mNoNetLayout.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.GONE);

            // Tapping the no-network image calls retry, which restarts the whole loading chain
            // from loadBanners.
            mNoNetImage.setOnClickListener(new RetryClickListener(LessonClassificationActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void retry() {
        loadBanners();
    }

    private void bindViews() {
        mContentLayout = (LinearLayout) findViewById(R.id.lessonContentBack);
        mTabIndicator = (ScrollIndicatorView) findViewById(R.id.lessonTabIndicator);
        mTabViewPager = (ViewPager) findViewById(R.id.mViewPager);
    }

    private void registerMessageReceiver() {
        // Registered with LocalBroadcastManager, so only broadcasts sent within this process
        // arrive; onDestroy unregisters it.
        mMessageReceiver = new NewMessageReceiver(LessonClassificationActivity.this);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
                new IntentFilter("Broadcast_QA_Message_New"));
    }

    /**
     * Shows the loading panel, clears the shared banner list and queues a banner request whose
     * listeners are given this activity. The URL is BANNER_URL, then the common parameters, then
     * position=video. The try block is required because URLEncoder.encode declares
     * UnsupportedEncodingException.
     */
    private void loadBanners() {
        try {
            mContentLayout.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mNoNetLayout.setVisibility(View.GONE);
            banners.clear();

            String url = ApiUrls.BANNER_URL + CommonParam.commonParam() + "&position=" +
                    URLEncoder.encode("video", "UTF-8");
            Log.e(mTag, "Lessoion: " + url);

            mBannerRequest = new UrlRequest(url, null,
                    new BannerResponseListener(LessonClassificationActivity.this), new BannerErrorListener(
                    LessonClassificationActivity.this
            ));

            // This is the only place the queue field is assigned, and loadLessonList reuses it.
            mRequestQueue = RequestManager.getRequestQueue(mContext);
            mRequestQueue.add(mBannerRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading panel and queues the category request. Any exception while building or
     * queueing the request switches to the no-network panel and shows a toast.
     */
    final void loadLessonList() {
        mContentLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mNoNetLayout.setVisibility(View.GONE);

        try {
            String url = ApiUrls.LESSON_CLASSIFICATION_URL + CommonParam.commonParam();
            mLessonRequest = new UrlRequest(url, null, new LessonListResponseListener(LessonClassificationActivity.this),
                    new LessonListErrorListener(LessonClassificationActivity.this));

            mRequestQueue.add(mLessonRequest);
        } catch (Exception e) {
            e.printStackTrace();
            showNoNet();
            Toast.makeText(mContext, getString(R.string.toast_no_net),
                    Toast.LENGTH_SHORT).show();
        }
    }

    final void showNoNet() {
        mContentLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mNoNetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the content panel and builds a new indicator pager and adapter on every call, so
     * mTabCount, mTitles and mPositions must already be filled.
     */
    final void showLessonTabs() {
        mContentLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        mNoNetLayout.setVisibility(View.GONE);

        // The underline is standard red and 1 dp thick, converted to pixels.
        mTabIndicator.setScrollBar(new ColorBar(mContext, getResources()
                .getColor(R.color.standard_red),
                UiUtils.dip2px(mContext, 1)
        ));
        // With a single category the tab strip is hidden, while the pager still shows that one
        // page.
        if (mTabCount == 1) {
            mTabIndicator.setVisibility(View.GONE);
        }

        // Tab text fades between red for the selected tab and black for the others.
        mTabIndicator.setOnTransitionListener(new ColorTransitionBuilder()
                .build(LessonClassificationActivity.this,
                        R.color.standard_red,
                        R.color.black
                ));
        // Keeps one page on each side of the current one alive.
        mTabViewPager.setOffscreenPageLimit(1);
        mIndicatorViewPager = new IndicatorViewPager(mTabIndicator, mTabViewPager);
        mInflater = LayoutInflater.from(mContext);
        mIndicatorViewPager.setAdapter(new LessonPagerAdapter(getSupportFragmentManager()));
        // Opens on mSelectedTab with a smooth scroll.
        mIndicatorViewPager.setCurrentItem(mSelectedTab, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(LessonClassificationActivity.this);
        MobclickAgent.onPageStart(mTag);

        if (mRightButton != null) {
            // The new-message icon needs both the flag and a login; otherwise the normal icon is
            // restored, for example after openMessageCenter has cleared the flag.
            if (mApp.isQa_HasNewMessage() && UiUtils.isLoggedIn(mContext)) {
                UiUtils.setImage(mRightButton, R.drawable.message_reminder_new, false);
            } else {
                UiUtils.setImage(mRightButton, R.drawable.message_reminder_normal, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        }
        // Both requests are cancelled if they were ever created, because their listeners each hold
        // this activity.
        if (mBannerRequest != null) {
            mBannerRequest.cancel();
        }
        if (mLessonRequest != null) {
            mLessonRequest.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(LessonClassificationActivity.this);
        MobclickAgent.onPageEnd(mTag);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getIntent() != null && getIntent().getStringExtra("addback") != null) {
                finish();
            } else {
                confirmExit();
            }
            // Back is handled here and super.onKeyDown is skipped for it, so the default back
            // handling is not started from this key-down.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Two back presses within 3000 ms exit. For example, a press at 10 000 ms shows the toast and
     * stores that time. A second press at 11 500 ms is 1 500 ms later and finishes the activity,
     * while one at 14 000 ms is 4 000 ms later and shows the toast again.
     */
    public void confirmExit() {
        if (System.currentTimeMillis() - mLastBackPressTime > 3000) {
            Toast.makeText(mContext, getResources().getString(R.string.beforeExit),
                    Toast.LENGTH_SHORT).show();
            mLastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }


    /**
     * Adapter for the indicator pager; the tab count, titles and category keys all come from the
     * activity's fields.
     */
    private class LessonPagerAdapter extends IndicatorAdapter {

        public LessonPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mTabCount;
        }

        @Override
        public View getTabView(int position, View convertView, ViewGroup container) {
            // Reuses the recycled tab view when one is given; the root of the tab_top layout must
            // be a TextView for the cast below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.tab_top, container, false);
            }

            TextView textView = (TextView) convertView;
            textView.setText(mTitles.get(position));
            // These paddings are raw pixels, not dp.
            textView.setPadding(20, 0, 20, 0);//左 上 右 下

            return convertView;
        }

        @Override
        public Fragment getFragment(int position) {
            // Each page is a new fragment told its category through ARG_POSITION, taken from
            // mPositions at the same index as its title.
            LessonListFragment fragment = new LessonListFragment();
            Bundle bundle = new Bundle();
            bundle.putString(LessonListFragment.ARG_POSITION, mPositions.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager treat every page as changed on a
            // data-set change, so pages are rebuilt rather than reused.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
