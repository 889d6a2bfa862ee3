/*
 * Runs a search screen that fetches combined course and question results and shows them in
 * switchable tab fragments. onCreate builds a base request URL from the stored token, user id and
 * days left, and a keyword is appended when Enter is pressed or a "SEARCH" local broadcast
 * arrives. The reply comes back through onSuccessResponse with tag SEARCH_ALL. Gson reads the
 * course list and counts, while org.json reads the questions and rewrites their highlight markers.
 * Fragments share the activity's lists and counts through showFragment, which hides every existing
 * fragment before adding or showing the chosen one. Three local broadcast receivers are registered
 * in onCreate and unregistered in onDestroy.
 */
package com.pelralia.peanutbaby.UI.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Bean.SearchAllBean;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.UI.loadingview.LoadingView;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CalculateDays;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.xinutil.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OkHttpUtils reports request results through the WebResponse callbacks, with the tag passed when
 * the request was made.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, WebResponse {

    private SearchAllFragment searchAllFragment;
    private SearchVideoFragment searchVideoFragment;
    private SearchQAFragment searchQAFragment;
    private SearchSuggestFragment searchSuggestFragment;

    private TextView cancle_btn;
    private EditText search;
    private RelativeLayout search_all;
    private RelativeLayout search_video;
    private RelativeLayout search_answer;

    private ImageView search_all_img;
    private ImageView search_video_img;
    private ImageView search_answer_img;

    private TextView search_all_text;
    private TextView search_video_text;
    private TextView search_answer_text;

    /**
     * Login token and user id from shared preferences, empty when absent, which are placed into
     * the search URL.
     */
    private String AssionId = "", UserId = "";
    /**
     * The first three values are fragment indices for showFragment; SEARCH_ALL is also the request
     * tag checked in onSuccessResponse.
     */
    public static final int SEARCH_ALL = 0;
    public static final int SEARCH_VIDEO = 1;
    public static final int SEARCH_QA = 2;
    public static final int SEARCH_SUGGESTION = 3;
    public static final String POSITION="position";
    /**
     * "type" extra from the launching intent; "QAActivity" makes results open on the question tab.
     */
    private String activityType;

    private BroadcastReceiver broadcastReceiver1;
    private BroadcastReceiver broadcastReceiver2;
    private BroadcastReceiver broadcastReceiver3;
    private FragmentManager fragmentManager;
    private MyApplication m_App;
    private int predict_days_left;
    private String searchResultUrl;
    /**
     * Replaced by reference on each successful response, so only fragments built afterwards see
     * the new list.
     */
    private List<SearchAllBean.DataBean.CourseListBean> courseListBeanList;
    /**
     * Cleared and refilled in place on each response; fragments that hold this list see the
     * change.
     */
    private List<Map<String, String>> questionList;
    /**
     * Counts and has-next flags from the last response, passed to the fragments when they are
     * built.
     */
    private int questionHasNext;
    private int questionShowNum;
    private int courseHasNext;
    private int courseShowNum;
    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        fragmentManager = getSupportFragmentManager();
        // Pops the top back-stack entry, if there is one.
        fragmentManager.popBackStack();
        m_App = (MyApplication) getApplication();
        AssionId = APP_Sharedpreference.getSharedpreferences(this, "token", "");
        UserId = APP_Sharedpreference.getSharedpreferences(this, "userid", "");

        // A zero or negative count of days left is clamped to 0 before being sent.
        int daysLeft = CalculateDays.caculate(m_App.getMyDueDate());
        if (daysLeft <= 0)
            daysLeft = 0;
        predict_days_left = daysLeft;

        // Fixed once with page 0; each search appends only an encoded keyword to it.
        searchResultUrl = ConstData.SearchResult + CommonParam.commonParam() + "&status=pregnant" + "&predict_today_date_left=" + predict_days_left
                + "&access=" + AssionId + "&userid=" + UserId + "&type=course,question" + "&page=" + 0;

        activityType = getIntent().getStringExtra("type");

        initBroadcast();
        // Both lists exist before any response or tab click hands them to a fragment.
        courseListBeanList = new ArrayList<>();
        questionList = new ArrayList<>();
        initView();

    }

    /**
     * Three actions switch the tab to video, switch it to questions, or start a search with the
     * broadcast's "keyword" extra.
     */
    private void initBroadcast() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("Broadcast_Show_Vide");
        broadcastReceiver1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //刷新页面
                if (getApplicationContext() != null)
                    showFragment(SEARCH_VIDEO);
            }
        };
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("Broadcast_Show_QA");
        broadcastReceiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //刷新页面
                showFragment(SEARCH_QA);
            }
        };
        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction("SEARCH");
        broadcastReceiver3 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //关键字查找
                String keyword = intent.getStringExtra("keyword");
                // Mirrors the keyword in the field and issues the same request as Enter, but
                // without showing the loading view.
                search.setText(keyword);
                String finalUrl = searchResultUrl + "&keyword=" + Uri.encode(keyword);
                OkHttpUtils.getInstance().getStringWithGet(SearchActivity.this, finalUrl, SEARCH_ALL);
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver1, intentFilter1);
        broadcastManager.registerReceiver(broadcastReceiver2, intentFilter2);
        broadcastManager.registerReceiver(broadcastReceiver3, intentFilter3);
    }

    private void initView() {
        loadingView= (LoadingView) findViewById(R.id.loadingView);
        search = (EditText) findViewById(R.id.search);
        search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-down half of Enter triggers a search, so one press sends one
                // request.
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    loadingView.setVisibility(View.VISIBLE);
                    String searchText = search.getText().toString().trim();
                    // After trimming, an empty query shows a toast and hides the loading view
                    // again instead of sending a request.
                    if (!"".equals(searchText)) {
                        String finalUrl = searchResultUrl + "&keyword=" + Uri.encode(searchText);
                        OkHttpUtils.getInstance().getStringWithGet(SearchActivity.this, finalUrl, SEARCH_ALL);

                    } else {
                        ToastUtils.showShort("搜索内容不能为空");
                        loadingView.setVisibility(View.GONE);
                    }

                    // The keyboard is hidden whether or not a request was sent.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    finish();
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it normally.
                return false;
            }
        });


        cancle_btn = (TextView) findViewById(R.id.cancle_btn);
        cancle_btn.setOnClickListener(this);
        // The suggestion case touches no tab views, which is why it can run before those views are
        // looked up below.
        showFragment(SEARCH_SUGGESTION);

        search_all_img = (ImageView) findViewById(R.id.search_all_img);
        search_video_img = (ImageView) findViewById(R.id.search_video_img);
        search_answer_img = (ImageView) findViewById(R.id.search_answer_img);
        search_all_text = (TextView) findViewById(R.id.search_all_text);
        search_video_text = (TextView) findViewById(R.id.search_video_text);
        search_answer_text = (TextView) findViewById(R.id.search_answer_text);

        search_all = (RelativeLayout) findViewById(R.id.search_all);
        search_all.setOnClickListener(this);
        search_video = (RelativeLayout) findViewById(R.id.search_video);
        search_video.setOnClickListener(this);
        search_answer = (RelativeLayout) findViewById(R.id.search_answer);
        search_answer.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancle_btn:
                // finish only schedules closing, so the keyboard is still hidden afterwards.
                finish();

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }

                break;
            case R.id.search_all:
                setSearchAlDraw();
                // showFragment also sets the tab highlight, so the highlight is applied twice.
                showFragment(SEARCH_ALL);
                break;
            case R.id.search_video:
                setSearchVideoDraw();
                showFragment(SEARCH_VIDEO);
                break;
            case R.id.search_answer:
                setSearchQADraw();
                showFragment(SEARCH_QA);
                break;
        }
    }

    private int position;

    /**
     * Each result tab gets a new fragment built from the current lists and counts. The earlier
     * instance was hidden in this same transaction and stays hidden in the manager once its
     * reference is replaced. The suggestion fragment is created once and shown again later.
     */
    public void showFragment(int index) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        hideFragment(ft);

        position = index;
        switch (index) {
            case SEARCH_ALL:
                searchAllFragment = new SearchAllFragment(questionList, courseListBeanList, questionShowNum, courseShowNum);
                ft.add(R.id.search_content, searchAllFragment);
                setSearchAlDraw();
                break;
            case SEARCH_VIDEO:
                searchVideoFragment = new SearchVideoFragment(courseListBeanList, courseHasNext);
                ft.add(R.id.search_content, searchVideoFragment);
                setSearchVideoDraw();
                break;
            case SEARCH_QA:
                searchQAFragment = new SearchQAFragment(questionList, questionHasNext);
                ft.add(R.id.search_content, searchQAFragment);
                setSearchQADraw();
                break;
            case SEARCH_SUGGESTION:
                if (searchSuggestFragment == null) {
                    searchSuggestFragment = new SearchSuggestFragment();
                    ft.add(R.id.search_content, searchSuggestFragment);
                } else {
                    ft.show(searchSuggestFragment);
                }
                break;
        }

        // Allows committing after the state has been saved, such as when a broadcast arrives late;
        // the change may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Null checks skip fragments that have not been created yet.
     */
    public void hideFragment(FragmentTransaction ft) {
        if (searchAllFragment != null) {
            ft.hide(searchAllFragment);
        }
        if (searchVideoFragment != null) {
            ft.hide(searchVideoFragment);
        }
        if (searchQAFragment != null) {
            ft.hide(searchQAFragment);
        }
        if (searchSuggestFragment != null) {
            ft.hide(searchSuggestFragment);
        }
    }

    /**
     * Each of the three draw methods highlights one tab in red and sets the other two to gray.
     */
    private void setSearchVideoDraw() {
        search_all_img.setImageResource(R.drawable.search_all_normal);
        search_video_img.setImageResource(R.drawable.search_video_pressed);
        search_answer_img.setImageResource(R.drawable.search_qa_normal);
        search_all_text.setTextColor(getResources().getColor(R.color.text_gray_999));
        search_video_text.setTextColor(getResources().getColor(R.color.standard_text_red));
        search_answer_text.setTextColor(getResources().getColor(R.color.text_gray_999));
    }

    private void setSearchQADraw() {
        search_all_img.setImageResource(R.drawable.search_all_normal);
        search_video_img.setImageResource(R.drawable.search_video_normal);
        search_answer_img.setImageResource(R.drawable.search_qa_pressed);
        search_all_text.setTextColor(getResources().getColor(R.color.text_gray_999));
        search_video_text.setTextColor(getResources().getColor(R.color.text_gray_999));
        search_answer_text.setTextColor(getResources().getColor(R.color.standard_text_red));
    }

    private void setSearchAlDraw() {
        search_all_img.setImageResource(R.drawable.search_all_pressed);
        search_video_img.setImageResource(R.drawable.search_video_normal);
        search_answer_img.setImageResource(R.drawable.search_qa_normal);
        search_all_text.setTextColor(getResources().getColor(R.color.standard_text_red));
        search_video_text.setTextColor(getResources().getColor(R.color.text_gray_999));
        search_answer_text.setTextColor(getResources().getColor(R.color.text_gray_999));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the three registrations in initBroadcast, so no receiver outlives the activity.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver1);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver2);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver3);
    }

    @Override
    public void onSuccessResponse(Call call, String resultBean, int tag) throws IOException {
        // Only search replies are handled; other tags are ignored.
        if (tag == SEARCH_ALL) {
            loadingView.setVisibility(View.GONE);
            /**
             * 获取到搜索结果
             */
            questionList.clear();
            Gson gson = new Gson();
            SearchAllBean searchAllBean = gson.fromJson(resultBean, SearchAllBean.class);
            // A reply whose result is not "ok" skips parsing and leaves the tab bar hidden.
            if (searchAllBean.getResult().equals("ok")) {
                courseListBeanList = searchAllBean.getData().getCourseList();
                questionHasNext = searchAllBean.getData().getQuestionHasNext();
                questionShowNum = searchAllBean.getData().getQuestionShowNum();
                courseHasNext = searchAllBean.getData().getCourseHasNext();
                courseShowNum = searchAllBean.getData().getCourseShowNum();
                try {
                    JSONObject jsonObject = new JSONObject(resultBean);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    if (dataObject.has("questionList")) {
                        JSONArray questionArray = dataObject.getJSONArray("questionList");

                        // The three unused getInt reads still throw if a field is missing or not
                        // numeric. That ends the loop and keeps only the questions already added.
                        for (int i = 0; i < questionArray.length(); i++) {
                            Map<String, String> questionMap;
                            JSONObject questionObject = (JSONObject) questionArray.get(i);
                            String id = questionObject.getString("id");
                            String title = questionObject.getString("title");
                            questionObject.getInt("doctor_answer");
                            questionObject.getInt("user_answer");
                            questionObject.getInt("follow");
                            String create_period = questionObject.getString("create_period");
                            String content;
                            // With an "answer" object, the shown text is the answer's content;
                            // otherwise it is the question's own content.
                            if (questionObject.has("answer")) {
                                JSONObject answerObject = questionObject.getJSONObject("answer");
                                answerObject.getString("user_name");
                                answerObject.getString("user_head");
                                content = answerObject.getString("content");
                            } else {
                                content = questionObject.getString("content");
                            }

                            // "/aaa" must be replaced first so that closing markers become
                            // "/font". For example, "<aaa>key</aaa>" becomes "<aaa>key</font>",
                            // then "<font color='#ff6e64'>key</font>". In the reverse order,
                            // closing tags would also receive the colour attribute.
                            content = content.replace("/aaa", "/font");
                            content = content.replace("aaa", "font color='#ff6e64'");
                            title = title.replace("/aaa", "/font");
                            title = title.replace("aaa", "font color='#ff6e64'");
                            // Each question becomes a map with id, title, create_period and
                            // content, in the order returned.
                            questionMap = new HashMap<>();
                            questionMap.put("id", id);
                            questionMap.put("title", title);
                            questionMap.put("create_period", create_period);
                            questionMap.put("content", content);
                            questionList.add(questionMap);


                        }
                    }
                } catch (JSONException e) {
                    // After a parse error, the questions parsed so far are kept and the results
                    // are still shown.
                    e.printStackTrace();
                }

                /**
                 * 数据传递结束
                 */

                RelativeLayout tabRelativeLayout = (RelativeLayout) findViewById(R.id.result_tab);
                // The tab bar appears only after the first successful reply.
                tabRelativeLayout.setVisibility(View.VISIBLE);
                if ("QAActivity".equals(activityType)) {
                    search_answer_img.setImageResource(R.drawable.search_qa_pressed);
                    search_answer_text.setTextColor(getResources().getColor(R.color.standard_text_red));
                    // showFragment also applies the question tab highlight.
                    showFragment(SEARCH_QA);
                } else {
                    search_all_img.setImageResource(R.drawable.search_all_pressed);
                    search_all_text.setTextColor(getResources().getColor(R.color.standard_text_red));
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                    showFragment(SEARCH_ALL);
                }


            } else {
                // Error code and message from the reply are passed to the shared handler.
                BasicTool.dealErrorCodeInJson(this, searchAllBean.getErrcode(), searchAllBean.getErrmsg());
            }
        }
    }


    @Override
    public void onFailResponse(Call call, IOException e, int requestCode) {
        // Any failed request hides the loading view, whatever its tag.
        loadingView.setVisibility(View.GONE);
    }
}
