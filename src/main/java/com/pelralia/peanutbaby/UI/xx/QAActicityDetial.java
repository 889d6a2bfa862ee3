/*
 * Shows one question's detail page. onCreate reads the question id from the launching intent and
 * loads the stored token and user id. It then builds a GET URL and starts the request before
 * initView binds the views, so the response callbacks rely on those views being bound when they
 * run. A successful response fills the XRecyclerView through QAActivityDetialAdapter; other
 * outcomes show the no-network or no-data views. Answering and reporting need login, and reports
 * open a ReportFragment only after CheckAccessToken succeeds. onResume refreshes the login flag,
 * and onRestart repeats the request with the stored URL.
 */
package com.pelralia.peanutbaby.UI.xx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Bean.QA_QuestionDetailBean;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.UI.ConsultActivity;
import com.pelralia.peanutbaby.UI.Fragment.ReportFragment;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.UI.loadingview.LoadingView;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CalculateDays;
import com.pelralia.peanutbaby.Util.CheckAccessToken;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.adapter.QAActivityDetialAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 问答详情页
 */
public class QAActicityDetial extends BaseActivity implements WebResponse, View.OnClickListener, QAActivityDetialAdapter.ReportLinstener {
    private ImageView backBtn, searchBtn, messageBtn,ask_doctor;
    private TextView titleText;
    private EditText answer_question;
    private XRecyclerView xRecyclerView;
    private LinearLayout noNetLayout, answerLayout, noDataLayout, report_dot;
    private RelativeLayout relativelayout_content, no_data_ask_doctor;
    private LoadingView loadingView;
    private TextView noDataText;
    /**
     * url is built once in getDataformNet and reused by onRestart, so it keeps the days-left value
     * computed at creation.
     */
    private String AssionId = "", UserId = "", questionId = "", url;
    // 当前的登录状态
    private boolean isLogin = false;
    private MyApplication m_App; // 全局变量
    /**
     * This value is recomputed in onResume, but url is not rebuilt there, so later requests still
     * send the creation-time value.
     */
    private int predict_days_left; // 预产期距离当天的天数
    private List<QA_QuestionDetailBean.DataBean.DoctorAnswerListBean> doctorList;
    private QA_QuestionDetailBean.DataBean.QuestionBean questionBean;
    private List<QA_QuestionDetailBean.DataBean.UserAnswerListBean> userList;
    private QAActivityDetialAdapter qaActivityDetialAdapter;
    /**
     * Static, so it is shared by every instance; onReportClick writes it, but the report callback
     * uses the id captured for its own tap.
     */
    private static String object_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa);
        MobclickAgent.onEvent(this, "qa_detail_click");
        m_App = (MyApplication) getApplication();
        // The question id must come in the "questionId" extra; it is sent in the request and
        // passed on to AnswerQuestion and to the question report.
        questionId = getIntent().getStringExtra("questionId");
        isLogin = BasicTool.isLoginState(MyApplication.getInstance()); // 判断登录状态信息
        // initData must run before getDataformNet, because the URL embeds the token and user id it
        // loads.
        initData();
        getDataformNet();
        initView();
    }

    private void initView() {
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);

        noDataLayout = (LinearLayout) findViewById(R.id.nodataBack);
        noDataText= (TextView) findViewById(R.id.no_data_text);
        noDataText.setText(R.string.no_data_text);
        searchBtn = (ImageView) findViewById(R.id.search_btn);
        searchBtn.setVisibility(View.GONE);

        messageBtn = (ImageView) findViewById(R.id.message_btn);
        messageBtn.setVisibility(View.GONE);

        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        report_dot = (LinearLayout) findViewById(R.id.report_dot);
        report_dot.setVisibility(View.VISIBLE);
        report_dot.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.problem_detial);

        xRecyclerView = (XRecyclerView) findViewById(R.id.qa_list);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setVisibility(View.GONE);

        answerLayout = (LinearLayout) findViewById(R.id.answer_layout);
        answerLayout.setVisibility(View.VISIBLE);

        noNetLayout = (LinearLayout) findViewById(R.id.noNetBack);

        answer_question = (EditText) findViewById(R.id.answer_edit);
        // The edit field works as a button: TYPE_NULL on the next line keeps the soft keyboard
        // from opening, and taps go to onClick, which routes to login or AnswerQuestion.
        answer_question.clearFocus();
        answer_question.setInputType(InputType.TYPE_NULL);
        answer_question.setOnClickListener(this);
    }

    private void initData() {
        AssionId = APP_Sharedpreference.getSharedpreferences(this, "token", "");
        UserId = APP_Sharedpreference.getSharedpreferences(this, "userid", "");
        doctorList = new ArrayList<>();
        userList = new ArrayList<>();
    }


    private void getDataformNet() {
        // A negative count is clamped to 0 before it goes into the URL, so a value such as -3 is
        // sent as predict_today_date_left=0.
        int daysLeft = CalculateDays.caculate(m_App.getMyDueDate());
        if (daysLeft <= 0) {
            daysLeft = 0;
        }
        predict_days_left = daysLeft;
        url = ConstData.GetQuestionDetail + CommonParam.commonParam() +
                "&status=pregnant&predict_today_date_left=" + predict_days_left + "&access=" + AssionId +
                "&userid=" + UserId + "&questionId=" + questionId;
        // The request tag is 0; onSuccessResponse here does not branch on the tag.
        OkHttpUtils.getInstance().getStringWithGet(this, url, 0);
    }

    @Override
    public void onSuccessResponse(Call call, String resultBean, int tag) throws IOException {
        // The list is shown and the loading and no-network views hidden on any response, before
        // the result is checked.
        xRecyclerView.setVisibility(View.VISIBLE);
        noNetLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        Gson gson = new Gson();
        QA_QuestionDetailBean questionDetailBean = gson.fromJson(resultBean, QA_QuestionDetailBean.class);
        // On "ok", the three lists are taken from the response and a new adapter is built, which
        // replaces any earlier one on a refresh. Error code 30037 shows the no-data view and hides
        // the answer bar. Any other result leaves the list view visible without setting a new
        // adapter.
        if (questionDetailBean.getResult().equals("ok")) {
            doctorList = questionDetailBean.getData().getDoctor_answer_list();
            questionBean = questionDetailBean.getData().getQuestion();
            userList = questionDetailBean.getData().getUser_answer_list();
            qaActivityDetialAdapter = new QAActivityDetialAdapter(this);
            qaActivityDetialAdapter.setData(questionBean, doctorList, userList);
            // The adapter calls back into onReportClick with the answer id when an answer's report
            // control is tapped.
            qaActivityDetialAdapter.setOnReportClickListener(this);
            xRecyclerView.setAdapter(qaActivityDetialAdapter);
        } else if (questionDetailBean.getErrcode() == 30037) {
            noDataLayout.setVisibility(View.VISIBLE);
            answerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailResponse(Call call, IOException e, int requestCode) {
        // A failed request swaps the list for the no-network view and stops the loading indicator.
        noNetLayout.setVisibility(View.VISIBLE);
        xRecyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.answer_edit:
                // isLogin is refreshed in onResume, so a user coming back from LogInActivity is
                // treated as logged in on the next tap.
                if (!isLogin) {
                    Intent i = new Intent(QAActicityDetial.this, LogInActivity.class);
                    startActivity(i);
                } else {
                    MobclickAgent.onEvent(this, "click_answer");
                    Intent safeClick = new Intent(QAActicityDetial.this, AnswerQuestion.class);
                    safeClick.putExtra("questionId", questionId);
                    startActivity(safeClick);
                }
                break;
            case R.id.report_dot:
                if (!isLogin) {
                    Intent i = new Intent(QAActicityDetial.this, LogInActivity.class);
                    startActivity(i);
                } else {

                    // The stored token is verified before reporting. A failed check sends the user
                    // to log in even when the local login flag is set.
                    CheckAccessToken.AccessCheckResult accessCheckResult = new CheckAccessToken.AccessCheckResult() {
                        @Override
                        public void checkSucccess() {
                            // questionBean is set only by a successful response, so reporting the
                            // question does nothing until the detail has loaded.
                            if (questionBean == null) {
                                return;
                            }
                            // Question reports pass the type "question" and the question's title,
                            // while answer reports in onReportClick pass "answer" and no title.
                            ReportFragment f = new ReportFragment(QAActicityDetial.this, questionId, "question", questionBean.getTitle());
                            f.show(getFragmentManager(), "report");
                        }

                        @Override
                        public void checkFailed() {
                            Intent i = new Intent(QAActicityDetial.this, LogInActivity.class);
                            startActivity(i);
                        }
                    };
                    CheckAccessToken.getAccessCheck(accessCheckResult);
                }
                break;

            case R.id.ask_doctor:
                Intent intent = new Intent(this, ConsultActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login state and days-left are recomputed on each resume so that changes made in other
        // screens take effect here.
        isLogin = BasicTool.isLoginState(this);
        int daysLeft = CalculateDays.caculate(m_App.getMyDueDate());
        if (daysLeft <= 0) {
            daysLeft = 0;
        }
        predict_days_left = daysLeft;
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen, for example after posting an answer, reloads the detail with
        // the same URL and tag 0.
        OkHttpUtils.getInstance().getStringWithGet(this, url, 0);
    }

    @Override
    public void onReportClick(View view, String object_id) {
        // The callback below reads the id captured for this tap when the check succeeds.
        QAActicityDetial.object_id = object_id;
        // The anonymous callback cannot read the non-final parameter, so it uses this final copy,
        // which belongs to this tap alone.
        final String reportId = object_id;
        CheckAccessToken.AccessCheckResult accessCheckResult = new CheckAccessToken.AccessCheckResult() {
            @Override
            public void checkSucccess() {
                ReportFragment f = new ReportFragment(QAActicityDetial.this, reportId, "answer");
                f.show(getFragmentManager(), "report");
            }

            @Override
            public void checkFailed() {
                // A failed token check sends the user to log in again, as for the question's report.
                startActivity(new Intent(QAActicityDetial.this, LogInActivity.class));
            }
        };
        CheckAccessToken.getAccessCheck(accessCheckResult);

    }
}
