/*
 * Shows a pregnancy encyclopedia screen. Creation works out the days left to the due date, clamped
 * at zero, and requests the period list with tag 0. A successful response builds a horizontal
 * strip of period-name tabs and puts an EncFragment for the default period into the content frame.
 * Tapping a tab swaps in a fragment for that period and repaints the highlight. The loading and
 * no-network overlays are switched by the request callbacks and by three local broadcasts, which
 * are registered in onCreate and unregistered in onDestroy.
 */
package com.pelralia.peanutbaby.UI.encyclopedia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Bean.EncyclopediaPerioListBean;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.UI.loadingview.LoadingView;
import com.pelralia.peanutbaby.UI.search.SearchActivity;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CalculateDays;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class EncyclopediaActivity extends BaseActivity implements WebResponse, View.OnClickListener {

    /**
     * Time in ms of the last back press that showed the toast; starting at 0 means the first press
     * always shows it.
     */
    private long exitTime = 0;

    private RecyclerView tab_recycler;
    /**
     * Period names in server order; index i matches periodList index i, which the adapter and its
     * click handler rely on.
     */
    private List<String> tabList;
    private EncFragment encFragment;
    private FrameLayout contentFrame;
    /**
     * Clamped days-left value last sent to the server; onRestart compares against it to decide
     * whether to refetch.
     */
    private int predict_days_left;
    private TextView search;
    /**
     * Screen width in pixels, read by ItemViewHolder so each tab takes a quarter of the screen.
     */
    private int screenWidth;
    /**
     * List position of the default tab, computed as default id minus first id; this is the index
     * only when ids rise by one per entry, e.g. first id 3 and default id 5 give position 2.
     */
    private int setTag;
    private LoadingView loadingView;
    private LinearLayout noNetLayout;
    /**
     * URL of the latest period-list request, reused by the no-network retry.
     */
    private String baseUrl;
    private List<EncyclopediaPerioListBean.DataBean.PeriodBean> periodList;
    private MyApplication m_App;
    /**
     * Kept as fields so onDestroy can unregister the same instances.
     */
    private BroadcastReceiver broadcastReceiver1, broadcastReceiver2, broadcastReceiver3;

    public EncyclopediaActivity() {
        tabList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encyclopedia);
        m_App = (MyApplication) getApplication();

        // initData only needs m_App, set just above; the views that the response callback touches
        // are found in initView.
        initData();
        initView();
        initBroadCast();
    }

    private void initBroadCast() {
        // Any sender of these action strings in the app process can show or hide the overlays
        // without holding a reference to this activity.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplication());
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("ShowLoadingView");
        broadcastReceiver1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadingView.setVisibility(View.VISIBLE);
            }
        };
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("FinishShowLoadingView");
        broadcastReceiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadingView.setVisibility(View.GONE);
            }
        };
        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction("ShowNoNetView");
        broadcastReceiver3 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                noNetLayout.setVisibility(View.VISIBLE);
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver1, intentFilter1);
        broadcastManager.registerReceiver(broadcastReceiver2, intentFilter2);
        broadcastManager.registerReceiver(broadcastReceiver3, intentFilter3);
    }

    private void initView() {
        search = (TextView) findViewById(R.id.search);
        search.setOnClickListener(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Must be read before any tab holder is created, since ItemViewHolder divides it by 4.
        screenWidth = wm.getDefaultDisplay().getWidth();
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        // The request from initData is already in flight, so the spinner starts visible.
        loadingView.setVisibility(View.VISIBLE);
        noNetLayout = (LinearLayout) findViewById(R.id.noNetBack);
        noNetLayout.setOnClickListener(this);
        contentFrame = (FrameLayout) findViewById(R.id.encyclopedia_content);
        tab_recycler = (RecyclerView) findViewById(R.id.tab_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tab_recycler.setLayoutManager(layoutManager);
        RelativeLayout loadingback = (RelativeLayout) findViewById(R.id.loadingback);
        // Swallows touches while the spinner is visible so views underneath can't be tapped;
        // returning false otherwise lets touches pass through.
        loadingback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (loadingView.getVisibility() == View.VISIBLE) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void initData() {
        // A due date already passed yields zero or a negative count, which is sent as 0.
        int daysLeft = CalculateDays.caculate(m_App.getMyDueDate());
        if (daysLeft <= 0) {
            daysLeft = 0;
        }
        predict_days_left = daysLeft;
        baseUrl = ConstData.EncyclopediaPeriodList
                + CommonParam.commonParam()
                + "&status=pregnant&predict_today_date_left=" + predict_days_left;
        // Tag 0 marks this request; onSuccessResponse handles only that tag.
        OkHttpUtils.getInstance().getStringWithGet(this, baseUrl, 0);

    }

    @Override
    public void onSuccessResponse(Call call, String resultBean, int tag) throws IOException {
        // Both overlays are hidden before parsing, so they stay hidden even when the server
        // reports an error.
        loadingView.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        Gson gson = new Gson();
        if (tag == 0) {
            EncyclopediaPerioListBean encyclopediaPerioListBean = gson.fromJson(resultBean, EncyclopediaPerioListBean.class);
            if (encyclopediaPerioListBean.getResult().equals("ok")) {
                // Cleared because a retry or an onRestart refetch reuses this list and would
                // otherwise duplicate tabs.
                tabList.clear();
                periodList = encyclopediaPerioListBean.getData().getPeriod();
                // Requires at least one period in the response.
                String firstTag = periodList.get(0).getId();
                String defaultTag = encyclopediaPerioListBean.getData().getDefault_id();
                setTag = Integer.parseInt(defaultTag) - Integer.parseInt(firstTag);
                for (int i = 0; i < periodList.size(); i++) {
                    tabList.add(periodList.get(i).getName());
                }
                // A fresh adapter rebuilds the selection flags from the new setTag.
                tab_recycler.setAdapter(new TabAdapter());
                tab_recycler.scrollToPosition(setTag);

                // The fragment takes the period id itself, not the tab position.
                encFragment = new EncFragment(Integer.parseInt(defaultTag));
                // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws
                // if the response lands after the activity state has been saved.
                getSupportFragmentManager().beginTransaction().replace(R.id.encyclopedia_content, encFragment).commitAllowingStateLoss();
            } else {
                BasicTool.dealErrorCodeInJson(this, encyclopediaPerioListBean.getErrcode(), encyclopediaPerioListBean.getErrmsg());
            }
        }

    }

    @Override
    public void onFailResponse(Call call, IOException e, int requestCode) {
        loadingView.setVisibility(View.GONE);
        // The visible no-network layout is tappable and retries the request through onClick.
        noNetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps one selection flag per tab, in the same order as tabList.
     */
    private class TabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        private List<TabIsClick> isClick;
        private TabIsClick tabIsClick;
        public TabAdapter() {
            isClick = new ArrayList<>();
            // Only the entry at setTag starts selected; if setTag is out of range, no tab is
            // highlighted.
            for (int i = 0; i < tabList.size(); i++) {
                if (i == setTag)
                    tabIsClick = new TabIsClick(true);
                else
                    tabIsClick = new TabIsClick(false);
                isClick.add(tabIsClick);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.encycloped_tab_item, parent, false);
            // The adapter is the one listener for every item; the tapped position comes from the
            // view tag set in onBindViewHolder.
            itemView.setOnClickListener(this);
            EncyclopediaActivity.TabAdapter.ItemViewHolder itemViewHolder = new EncyclopediaActivity.TabAdapter.ItemViewHolder(itemView);
            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Re-tagged on every bind because recycled holders move to new positions.
            holder.itemView.setTag(position);
            EncyclopediaActivity.TabAdapter.ItemViewHolder itemViewHolder = (EncyclopediaActivity.TabAdapter.ItemViewHolder) holder;
            // A selected tab shows its divider and red text; the others hide the divider and use
            // gray.
            if (isClick.get(position).isClick()) {
                itemViewHolder.tabDivider.setVisibility(View.VISIBLE);
                itemViewHolder.tabText.setTextColor(getResources().getColor(R.color.standard_text_red));
            } else {
                itemViewHolder.tabDivider.setVisibility(View.GONE);
                itemViewHolder.tabText.setTextColor(getResources().getColor(R.color.text_gray_999));
            }
            itemViewHolder.tabText.setText(tabList.get(position));
        }

        @Override
        public int getItemCount() {
            return tabList.size();
        }

        @Override
        public void onClick(View view) {
            // Clearing every flag before setting the tapped one keeps exactly one tab selected.
            for (int i = 0; i < tabList.size(); i++) {
                isClick.set(i, new TabIsClick(false));
            }
            isClick.set((int) view.getTag(), new TabIsClick(true));
            // Looks up the id at the tapped index, so periodList and tabList must stay aligned.
            int periodId = Integer.parseInt(periodList.get((int) view.getTag()).getId());
            encFragment = new EncFragment(periodId);
            getSupportFragmentManager().beginTransaction().replace(R.id.encyclopedia_content, encFragment).commitAllowingStateLoss();
            // Rebinds all items so the old highlight is removed and the new one drawn.
            notifyDataSetChanged();
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {

            private RelativeLayout tab_layout;
            private TextView tabText;
            private ImageView tabDivider;

            public ItemViewHolder(View itemView) {
                super(itemView);
                tab_layout = (RelativeLayout) itemView.findViewById(R.id.tab_layout);
                // A width of screenWidth / 4 fits four tabs on screen; more tabs scroll
                // horizontally.
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT);
                tab_layout.setLayoutParams(layoutParams);
                tabText = (TextView) itemView.findViewById(R.id.tab_text);
                tabDivider = (ImageView) itemView.findViewById(R.id.tab_divider);
            }
        }
    }

    /**
     * Holds one tab's selected state; the adapter's onClick swaps in new instances rather than
     * changing existing ones.
     */
    private class TabIsClick {
        private boolean isClick;

        public TabIsClick(boolean isClick) {
            this.isClick = isClick;
        }

        public boolean isClick() {
            return isClick;
        }

        public void setClick(boolean click) {
            isClick = click;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.noNetBack://无网络，刷新页面
                // Retries with baseUrl, which onRestart may have updated to a newer days-left
                // value.
                OkHttpUtils.getInstance().getStringWithGet(this, baseUrl, 0);
                loadingView.setVisibility(View.VISIBLE);
                break;
            case R.id.search://搜索键
                Map<String, String> map = new HashMap<>();
                // Records the screen the search was opened from in the analytics event.
                map.put("entrance", "Knowledge");  //在搜索之前的页面：知识百科
                MobclickAgent.onEvent(this, "click_search", map);
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Tells any receivers still registered to hide their loading view; this activity's own
        // receivers are removed just after.
        Intent intent = new Intent("FinishShowLoadingView");
        LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(intent);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver1);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver2);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver3);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        String latestDueDateString = m_App.getMyDueDate();
        int daysLeft = CalculateDays.caculate(latestDueDateString);
        if (daysLeft <= 0) {
            daysLeft = 0;
        }
        // Refetches only when the clamped count changed, e.g. after the due date was edited or a
        // day passed, so returning to the screen doesn't always reload.
        if (daysLeft != predict_days_left) {
            predict_days_left = daysLeft;
            String encUrl = ConstData.EncyclopediaPeriodList
                    + CommonParam.commonParam()
                    + "&status=pregnant&predict_today_date_left=" + predict_days_left;
            baseUrl = encUrl;
            OkHttpUtils.getInstance().getStringWithGet(this, encUrl, 0);
            loadingView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never falls through to the default handling; exit decides whether to finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void exit() {
        // Example: exitTime 0 and a press at 10000 ms give a gap over 3000, so the toast shows and
        // exitTime becomes 10000; a press at 12000 (gap 2000) finishes, while one at 14000 (gap
        // 4000) shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 3000) {
            Toast.makeText(this, getResources().getString(R.string.beforeExit), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            EncyclopediaActivity.this.finish();
        }
    }
}
