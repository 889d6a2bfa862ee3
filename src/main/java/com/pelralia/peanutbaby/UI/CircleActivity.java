/*
 * Shows the circle home screen: a title bar with a message-reminder button, and a two-tab pager
 * whose tabs and pages come from the inner adapter. onCreate wires the title bar, then the pager,
 * then a local broadcast receiver. The receiver and onResume both read the application-wide
 * new-message flag to pick the reminder icon, and tapping the button clears that flag. The back
 * key is routed through exit(), which needs two presses within three seconds to finish.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.Fragment.CircleCircleFragment;
import com.pelralia.peanutbaby.UI.Fragment.CircleDynamicFragment;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.IndicatorViewPager;
import com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.ScrollIndicatorView;
import com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.slidebar.ColorBar;
import com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;

/**
 * 圈子主页
 */

public class CircleActivity extends BaseFragmentActivity {
    //region 声明变量
    private final String TAG = "CircleActivity";

    private Context m_Context;
    /**
     * Application object holding the new-message flag that this screen shares with the broadcast
     * receiver and with other screens.
     */
    private MyApplication m_App;

    private IndicatorViewPager indicatorViewPager;
    private ScrollIndicatorView circleIndicator;
    private ViewPager circleViewPager;
    private LayoutInflater inflate;
    /**
     * Kept as a field because onResume and the broadcast receiver both swap its icon after
     * initTitleBar has set it.
     */
    private ImageButton title_btn_right;

    public static boolean loginStateChange = false;
    private BroadcastReceiver broadcastReceiver;
    //endregion

    //region BaseFragment.Activity复写方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle);
        m_Context = this;
        m_App = (MyApplication) getApplication();
        initTitleBar();
        initView();
        initBroadcast();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
        // The icon is chosen again on every resume because the flag or the login state may have
        // changed while another screen was on top. The new-message icon needs both the flag and a
        // logged-in user.
        if (title_btn_right != null) {
            if (m_App.isQa_HasNewMessage() && BasicTool.isLoginState(m_Context)) {
                BasicTool.showDrawablePic(title_btn_right, R.drawable.message_reminder_new, false);
            } else {
                BasicTool.showDrawablePic(title_btn_right, R.drawable.message_reminder_normal, false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so that the receiver stops touching the title button and the
        // app flag once the screen goes. Nulling it makes a repeated call do nothing.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(m_Context).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        super.onDestroy();
    }
    //endregion

    //region 初始化titleBar
    private void initTitleBar() {
        ImageButton title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
        ImageButton title_previous = (ImageButton) findViewById(R.id.title_previous);
        ImageButton title_next = (ImageButton) findViewById(R.id.title_next);
        title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
        TextView title_title = (TextView) findViewById(R.id.title_title);

        // Only the title text and the right-hand reminder button are visible. The other three
        // buttons are made invisible rather than gone, so they still take their space in the bar.
        title_btn_left.setVisibility(View.INVISIBLE);
        title_btn_right.setVisibility(View.VISIBLE);

        title_previous.setVisibility(View.INVISIBLE);
        title_next.setVisibility(View.INVISIBLE);
        title_title.setVisibility(View.VISIBLE);
        title_title.setText(getString(R.string.circle_title));

        BasicTool.showDrawablePic(title_btn_right, R.drawable.message_reminder_normal, false);
        title_btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMessageRemind();
            }
        });
    }
    //endregion

    //region 点击消息提醒事件
    private void clickMessageRemind() {
        // The flag is cleared before opening the message center, so the next onResume shows the
        // normal icon. A logged-out user goes to login instead, and the flag is left as it is.
        if (BasicTool.isLoginState(m_Context)) {
            m_App.setQa_HasNewMessage(false);
            startActivity(new Intent(m_Context, MessageCenterActivity.class));
        } else {
            startActivity(new Intent(m_Context, LogInActivity.class));
        }
    }
    //endregion

    //region 初始化View
    private void initView() {
        circleIndicator = (ScrollIndicatorView) findViewById(R.id.circleIndicator);
        circleViewPager = (ViewPager) findViewById(R.id.circleViewPager);
        initViewPager();
    }
    //endregion

    //region 接收消息提醒的广播
    private void initBroadcast() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(m_Context);
        IntentFilter intentFilter = new IntentFilter();
        // Only this local action is received. The flag is set even for a logged-out user, but the
        // icon changes only when logged in, so logging in later and resuming still shows the
        // new-message icon.
        intentFilter.addAction("Broadcast_QA_Message_New");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                m_App.setQa_HasNewMessage(true);
                if (title_btn_right != null && BasicTool.isLoginState(m_Context)) {
                    BasicTool.showDrawablePic(title_btn_right, R.drawable.message_reminder_new, false);
                }
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }
    //endregion

    //region 初始化viewpager
    private void initViewPager() {
        ColorBar colorBar = new ColorBar(m_Context, getResources().getColor(R.color.standard_red), dip2px(1));

        colorBar.setWidth(dip2px(90));
        circleIndicator.setScrollBar(colorBar);

        int selectColorId = R.color.standard_red;
        int unSelectColorId = R.color.black_121212;

        circleIndicator.setOnTransitionListener(new OnTransitionTextListener().setColorId(this, selectColorId, unSelectColorId));

        // With two pages, an offscreen limit of 1 keeps the unselected page alive while the other
        // is shown.
        circleViewPager.setOffscreenPageLimit(1);
        indicatorViewPager = new IndicatorViewPager(circleIndicator, circleViewPager);

        // inflate must be assigned before setAdapter, because getViewForTab uses it to build the
        // tab views.
        inflate = LayoutInflater.from(m_Context);
        indicatorViewPager.setAdapter(new IndicatorViewPagerAdapter(getSupportFragmentManager()));

        // The application records which tab the forum was entered from. "circle" opens the second
        // tab (index 1); anything else, null included, opens the first.
        if ("circle".equals(((MyApplication) getApplication()).getForumEntryTab())) {
            indicatorViewPager.setCurrentItem(1, true);
        } else {
            indicatorViewPager.setCurrentItem(0, true);
        }
    }

    /**
     * Converts dp to pixels by screen density and rounds to the nearest pixel. At density 2.0, 90
     * dp gives 90*2+0.5 = 180.5, which truncates to 180. At density 1.5, 1 dp gives 2.0, so 2.
     */
    private int dip2px(int dip) {
        final float scale = this.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }
    //endregion

    //region ViewPagerAdapter
    private class IndicatorViewPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        /**
         * Tab titles in page order, and its size is the page count. Position 0 is the dynamic tab
         * and position 1 the circle tab, matching getFragmentForPage.
         */
        private ArrayList<String> circlePageTitleList = new ArrayList<>();

        public IndicatorViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            circlePageTitleList.add(getString(R.string.circle_dynamic));
            circlePageTitleList.add(getString(R.string.circle_circle));
        }

        @Override
        public int getCount() {
            return circlePageTitleList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {

            // A recycled tab view is reused as is. The root of the tab layout is cast to TextView,
            // so it must be one.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(circlePageTitleList.get(position));
            textView.setPadding(20, 0, 20, 0);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Any position other than 0 gets the circle fragment, and each call makes a new
            // fragment.
            if (position == 0)
                return new CircleDynamicFragment();
            else
                return new CircleCircleFragment();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every page has changed, so all pages are rebuilt
            // whenever the adapter is notified.
            return PagerAdapter.POSITION_NONE;
        }
    }

    //endregion

    //region 按返回键退出
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches the superclass handler, so the default back action does not
        // run here; exit() decides whether to finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // exitTime starts at 0, so the first press always shows the toast. For example, a press at
        // 10000 ms records 10000, and another at 12000 (gap 2000) finishes. If the second press
        // comes at 14000 instead (gap 4000), it shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 3000) {
            Toast.makeText(m_Context, getResources().getString(R.string.beforeExit), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
    //endregion
}
