/*
 * Shows a paged list of questions with pull-to-refresh and load-more. onCreate computes days-left,
 * builds baseUrl and registers a local broadcast receiver. It then binds the views, requests the
 * first page with tag 0 and attaches the adapter and listeners. Tag 0 responses replace the list;
 * tag 1 responses append the page named by the pageNext cursor, and getNetUrl chooses between
 * these URLs. Adapter position 0 is an ask entry, and every other position opens QAActicityDetial
 * for a question. A new-message broadcast sets a flag in MyApplication that drives the message
 * icon. Back must be pressed twice within 3 seconds to close.
 */
package com.pelralia.peanutbaby.UI.xx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Bean.QA_QuestionListBean;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.UI.MessageCenterActivity;
import com.pelralia.peanutbaby.UI.loadingview.LoadingView;
import com.pelralia.peanutbaby.UI.search.SearchActivity;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CalculateDays;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.adapter.QAListAdapter;
import com.pelralia.peanutbaby.adapter.RecyclerItemClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class QAActivity extends BaseActivity implements RecyclerItemClickListener, WebResponse, View.OnClickListener {

    private XRecyclerView xRecyclerView;
    private ImageView backBtn, searchBtn, messageBtn, noNetImage;
    private TextView titleText, askProblem;
    private LinearLayout noNetLayout;
    private LinearLayout nodataBack;
    /**
     * mList is the list held by the adapter. A first page replaces it and hands the new reference
     * to the adapter, and later pages are appended to it in place.
     */
    private List<QA_QuestionListBean.DataBean.QuestionListBean> mList;
    /**
     * pageNext holds the cursor from the last non-empty page. It is empty until the first page
     * arrives and is appended after "&next=" for load-more requests.
     */
    private String pageNext = "";
    private MyApplication m_App;
    private LoadingView loadingView;

    // 距离预产期的天数
    private int predict_days_left;
    // 基本的请求地址
    private String baseUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa);
        m_App = (MyApplication) getApplication();
        int daysLeft = CalculateDays.caculate(m_App.getMyDueDate());
        if (daysLeft <= 0) {
            daysLeft = 0;
        }
        predict_days_left = daysLeft;
        // Built at creation and rebuilt in onResume whenever predict_days_left is recomputed.
        baseUrl = ConstData.GetQAList + CommonParam.commonParam() + "&status=pregnant&predict_today_date_left=" + predict_days_left + "&next=";
        // The receiver is registered before initView binds messageBtn, which is why onReceive
        // checks the button for null.
        initBroadcast();
        initView();


        // The request is sent before the adapter is attached. initView must already have run,
        // since it creates mList, which the adapter is built on.
        OkHttpUtils.getInstance().getStringWithGet(this, getNetUrl(0), 0);
        myAdapter = new QAListAdapter(mList);
        myAdapter.setOnItemClickListener(this);
        xRecyclerView.setAdapter(myAdapter);
        xRecyclerView.setArrowImageView(R.drawable.fairy_arrow_down);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The refresh indicator is closed as soon as the first-page request is sent, not
                // when its response arrives.
                OkHttpUtils.getInstance().getStringWithGet(QAActivity.this, getNetUrl(0), 0);
                xRecyclerView.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                MobclickAgent.onEvent(QAActivity.this, "qatab_refresh");
                // Load-more waits 2000 ms, then requests the next page with tag 1 and closes the
                // load-more indicator at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OkHttpUtils.getInstance().getStringWithGet(QAActivity.this, getNetUrl(1), 1);
                        xRecyclerView.loadMoreComplete();

                    }
                }, 2 * 1000);
            }
        });

        xRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // The floating ask button appears once position 2 or later is the first visible
                // item. Position 0 or 1 hides it again.
                if (firstItemPosition >= 2) {
                    askProblem.setVisibility(View.VISIBLE);
                } else {
                    askProblem.setVisibility(View.GONE);
                }

            }
        });
    }

    private void initView() {
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        // Read here for the ask button and refreshed in onResume, so a login made in another
        // screen is seen on return.
        isLogin = BasicTool.isLoginState(this); // 判断登录状态信息
        noNetImage = (ImageView) findViewById(R.id.noNetImage);
        askProblem = (TextView) findViewById(R.id.ask_problem_btn);
        askProblem.setVisibility(View.GONE);
        askProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin) {
                    MobclickAgent.onEvent(QAActivity.this, "ask");
                    Intent i = new Intent(QAActivity.this, AskQuestionActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(QAActivity.this, LogInActivity.class);
                    startActivity(i);
                }
            }
        });
        searchBtn = (ImageView) findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);
        messageBtn = (ImageView) findViewById(R.id.message_btn);
        messageBtn.setVisibility(View.VISIBLE);
        messageBtn.setOnClickListener(this);
        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setVisibility(View.GONE);
        mList = new ArrayList<>();
        noNetLayout = (LinearLayout) findViewById(R.id.noNetBack);
        noNetLayout.setOnClickListener(this);
        nodataBack = (LinearLayout) findViewById(R.id.nodataBack);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.tab_qa);
        xRecyclerView = (XRecyclerView) findViewById(R.id.qa_list);
        xRecyclerView.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(25);


    }


    private QAListAdapter myAdapter;

    /**
     * Type 0 gives baseUrl with an empty next value, which is the first page. Type 1 appends the
     * cursor, so a pageNext of "abc" yields baseUrl + "abc". Any other type returns null.
     */
    private String getNetUrl(int type) {
        String returnResult = null;
        if (type == 0) {
            returnResult = "";
            returnResult = returnResult + baseUrl;
        } else if (type == 1) {
            returnResult = baseUrl + pageNext;
        }
        return returnResult;
    }

    @Override
    public void onItemClick(View view, int postion) {
        // Position 0 is the ask entry, so question rows are offset by one: position 3 opens
        // mList.get(2).
        if (postion == 0) {
            if (isLogin) {
                MobclickAgent.onEvent(this, "ask");
                Intent i = new Intent(QAActivity.this, AskQuestionActivity.class);
                startActivity(i);
            } else {
                Intent i = new Intent(QAActivity.this, LogInActivity.class);
                startActivity(i);
            }

        } else {
            String questionID = mList.get(postion - 1).getId();
            Intent intent = new Intent(this, QAActicityDetial.class);
            intent.putExtra("questionId", questionID);
            startActivity(intent);
        }

    }

    @Override
    public void onSuccessResponse(Call call, String resultBean, int tag) throws IOException {

        noNetLayout.setVisibility(View.GONE);
        xRecyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

        Gson gson = new Gson();
        QA_QuestionListBean questionListBean = gson.fromJson(resultBean, QA_QuestionListBean.class);
        if (questionListBean.getResult().equals("ok")) {
            // An empty first page shows the no-data view; an empty load-more page keeps the list.
            if (questionListBean.getData().getQuestion_list().size() == 0 && tag == 0) {
                nodataBack.setVisibility(View.VISIBLE);
                noNetLayout.setVisibility(View.GONE);
                xRecyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                return;

            } else {
                // The cursor is advanced only by a non-empty "ok" page, so the next load-more
                // continues from it.
                pageNext = questionListBean.getData().getNext();
                if (tag == 0) {
                    // The first page replaces the list reference, so setData must pass it to the
                    // adapter. Without that, the adapter would keep the cleared old list.
                    mList.clear();
                    mList = questionListBean.getData().getQuestion_list();
                    myAdapter.setData(mList);
                    myAdapter.notifyDataSetChanged();

                } else if (tag == 1) {
                    List<QA_QuestionListBean.DataBean.QuestionListBean> list = new ArrayList<>();
                    list = questionListBean.getData().getQuestion_list();
                    // A load-more page is added to the same list object the adapter holds, so
                    // notifyDataSetChanged is enough.
                    mList.addAll(list);
                    myAdapter.notifyDataSetChanged();
                }
            }
        } else if (questionListBean.getErrcode() == ConstData.NoMoreDataErrorCode) {
            if (mList.size() == 0) {
                nodataBack.setVisibility(View.VISIBLE);
                noNetLayout.setVisibility(View.GONE);
                xRecyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                return;
            } else {
                xRecyclerView.loadMoreComplete();
            }
        }

    }

    @Override
    public void onFailResponse(Call call, IOException e, int requestCode) {
        noNetLayout.setVisibility(View.VISIBLE);
        xRecyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Tapping the no-network view retries the first page with tag 0.
            case R.id.noNetBack:
                OkHttpUtils.getInstance().getStringWithGet(this, getNetUrl(0), 0);

                break;
            case R.id.search_btn:
                Map<String, String> map = new HashMap<String, String>();
                map.put("entrance", "Question");
                MobclickAgent.onEvent(this, "click_search", map);
                Intent in = new Intent(QAActivity.this, SearchActivity.class);
                in.putExtra("type", "QAActivity");
                startActivity(in);
                break;

            case R.id.message_btn:
                clickMessageRemind();

                break;
        }
    }

    private void clickMessageRemind() {
        // 没登录的，点击之间跳转到登录界面
        if (BasicTool.isLoginState(m_Context)) {
            // The app-wide new-message flag is cleared before opening the message center, so
            // onResume shows the normal icon on return.
            m_App.setQa_HasNewMessage(false);
            startActivity(new Intent(m_Context, MessageCenterActivity.class));
        } else {
            startActivity(new Intent(m_Context, LogInActivity.class));
        }
    }

    // 接收广播的意图，
    // 当有新消息时，图标变成红色，
    // 当消息被点击后，且又没有新消息，恢复
    private void initBroadcast() {
        LocalBroadcastManager broadcastManager;
        BroadcastReceiver broadcastReceiver;
        IntentFilter intentFilter;


        /** 添加广播 **/
        broadcastManager = LocalBroadcastManager.getInstance(m_Context);
        intentFilter = new IntentFilter();
        // 当有新的消息时
        intentFilter.addAction("Broadcast_QA_Message_New");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                m_App.setQa_HasNewMessage(true);
                // The red icon is shown only to a logged-in user, but the flag is set regardless,
                // so it appears in onResume after a later login.
                if (messageBtn != null && BasicTool.isLoginState(m_Context)) {
                    BasicTool.showDrawablePic(messageBtn, R.drawable.message_reminder_new, false);
                }
            }
        };

        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        qaMessageReceiver = broadcastReceiver;
    }

    private BroadcastReceiver qaMessageReceiver;

    @Override
    protected void onDestroy() {
        // The receiver is removed before super.onDestroy and the field is cleared, so a second
        // call does nothing.
        if (qaMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(qaMessageReceiver);
            qaMessageReceiver = null;
        }
        super.onDestroy();
    }

    // 当前的登录状态
    private boolean isLogin = false;

    @Override
    protected void onResume() {
        // baseUrl is rebuilt on each resume, so refreshes and later pages use the current
        // days-left count.
        isLogin = BasicTool.isLoginState(this);
        int daysLeft = CalculateDays.caculate(m_App.getMyDueDate());
        if (daysLeft <= 0) {
            daysLeft = 0;
        }
        predict_days_left = daysLeft;
        baseUrl = ConstData.GetQAList + CommonParam.commonParam() + "&status=pregnant&predict_today_date_left=" + predict_days_left + "&next=";
        // The icon is restored from the shared flag: red while a message is pending for a
        // logged-in user, normal otherwise.
        if (messageBtn != null) {
            if (m_App.isQa_HasNewMessage() && BasicTool.isLoginState(m_Context)) {
                BasicTool.showDrawablePic(messageBtn, R.drawable.message_reminder_new, false);
            } else {
                BasicTool.showDrawablePic(messageBtn, R.drawable.message_reminder_normal, false);
            }
        }

        super.onResume();
    }

    // 退出
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to exit() instead of the default handling, so only exit() can close
        // the screen this way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    public void exit() {
        // The first press, or any press more than 3000 ms after the last recorded one, shows a
        // toast and records the time. With presses at 0 and 2500 ms the screen finishes; with
        // presses at 0 and 3500 ms the toast shows again.
        if ((System.currentTimeMillis() - exitTime) > 3000) {
            Toast.makeText(this, getResources().getString(R.string.beforeExit), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }

    }
}
