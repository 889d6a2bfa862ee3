/*
 * Shows the detail of one encyclopedia point as a single list, with courses first and questions
 * after them. onCreate reads the point id and title from the Intent, initData starts a GET
 * request, and initView then sets up the header, the status views and the list. onSuccessResponse
 * replaces both lists with the server's lists and refreshes the adapter. The adapter and the
 * item-click handler use the same split, where positions below the course count are courses and
 * the rest are questions. A failed request shows a retry layout, and tapping it repeats the same
 * request.
 */
package com.pelralia.peanutbaby.UI.encyclopedia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Bean.EncDetailBean;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.UI.homeview.ClassDetialActivity;
import com.pelralia.peanutbaby.UI.loadingview.LoadingView;
import com.pelralia.peanutbaby.UI.xx.QAActicityDetial;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CalculateDays;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.adapter.RecyclerItemClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * The activity receives its own request replies through WebResponse; both requests it sends use
 * tag 0.
 */
public class EncDetailActivity extends BaseActivity implements View.OnClickListener,WebResponse {

    private XRecyclerView xRecyclerView;
    private ImageView back_btn, search_btn, message_btn;
    private TextView title_text;
    private LoadingView loadingView;
    private LinearLayout noNetLayout;

    private String encId, encTitle;
    /**
     * Both lists start empty so the adapter can count items before the reply arrives; on an ok
     * reply they are replaced, not appended to.
     */
    private List<EncDetailBean.DataBean.CourseBean> courseList;
    private List<EncDetailBean.DataBean.QuestionBean> questionList;
    /**
     * Built once in initData and reused unchanged by the retry tap.
     */
    private String detailUrl;
    private int predict_days_left;
    private MyApplication m_App;
    private MyEncAdapter myEncAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_enc_detail);
        // encId becomes the pointId query parameter and encTitle the header text.
        encId = getIntent().getStringExtra("encId");
        encTitle = getIntent().getStringExtra("encTitle");
        initData();
        initView();
    }

    private void initData() {
        courseList = new ArrayList<EncDetailBean.DataBean.CourseBean>();
        questionList = new ArrayList<EncDetailBean.DataBean.QuestionBean>();

        m_App = (MyApplication) getApplication();
        // A due date that is today or already past yields zero or less, which is sent as 0; for
        // example, -5 becomes 0.
        int daysLeft = CalculateDays.caculate(m_App.getMyDueDate());
        if (daysLeft <= 0)
            daysLeft = 0;
        predict_days_left = daysLeft;
        // The query carries common parameters, a fixed pregnant status, the clamped days left and
        // the point id.
        detailUrl = ConstData.EncyclopediaDetail + CommonParam.commonParam() +
                "&status=pregnant&predict_today_date_left=" + predict_days_left+
                "&pointId="+encId;
        // Tag 0 marks this request, so onSuccessResponse parses the reply as the detail response.
        OkHttpUtils.getInstance().getStringWithGet(this,detailUrl,0);
    }

    private void initView() {
        xRecyclerView = (XRecyclerView) findViewById(R.id.qa_list);
        search_btn = (ImageView) findViewById(R.id.search_btn);
        search_btn.setVisibility(View.GONE);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        message_btn = (ImageView) findViewById(R.id.message_btn);
        message_btn.setVisibility(View.GONE);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(encTitle);

        loadingView = (LoadingView) findViewById(R.id.loadingView);
        noNetLayout = (LinearLayout) findViewById(R.id.noNetBack);
        noNetLayout.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(linearLayoutManager);
        // Refresh and load-more are both off, because the whole list comes in a single reply.
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setLoadingMoreEnabled(false);
        myEncAdapter = new MyEncAdapter();
        xRecyclerView.setAdapter(myEncAdapter);
        myEncAdapter.setOnItemClickListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {

                // Positions at or past the course count open a question, indexed after subtracting
                // that count; with 3 courses, position 4 opens question 1 and position 2 opens
                // course 2.
                if (postion >= courseList.size()) {
                    Intent intent2 = new Intent(EncDetailActivity.this,QAActicityDetial.class);
                    intent2.putExtra("questionId",questionList.get(postion - courseList.size()).getId());
                    startActivity(intent2);
                } else {
                    Intent intent1 = new Intent(EncDetailActivity.this,ClassDetialActivity.class);
                    intent1.putExtra("videoId",courseList.get(postion).getId());
                    startActivity(intent1);
                }


            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            // Retry repeats the same request and shows the loading view again; the reply callbacks
            // hide it later.
            case R.id.noNetBack:
                OkHttpUtils.getInstance().getStringWithGet(this,detailUrl,0);
                loadingView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onSuccessResponse(Call call, String resultBean, int tag) throws IOException {
        // Both status views are hidden on any reply, even one whose result is an error.
        loadingView.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        Gson gson = new Gson();
        // Gson maps the reply onto EncDetailBean. On ok both lists are swapped for the server's
        // lists and the adapter redraws; otherwise the error code and message go to
        // BasicTool.dealErrorCodeInJson and the lists keep their old contents.
        if (tag == 0) {
            EncDetailBean encDetailBean = gson.fromJson(resultBean,EncDetailBean.class);
            if (encDetailBean.getResult().equals("ok")) {
                questionList = encDetailBean.getData().getQuestion();
                courseList = encDetailBean.getData().getCourse();
                myEncAdapter.notifyDataSetChanged();
            } else {
                BasicTool.dealErrorCodeInJson(this, encDetailBean.getErrcode(), encDetailBean.getErrmsg());
            }
        }
    }

    @Override
    public void onFailResponse(Call call, IOException e, int requestCode) {
        // Hides the loading view and shows the retry layout; tapping it repeats the request.
        loadingView.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter reads courseList and questionList from the activity on every call, so
     * reassigning them and calling notifyDataSetChanged is enough to refresh it.
     */
    private class MyEncAdapter extends Adapter<ViewHolder> implements View.OnClickListener{

        /**
         * These are the two values getItemViewType returns; onCreateViewHolder inflates one layout
         * for each.
         */
        private int TYPE_COURSE = 1;
        private int TYPE_QUESTION = 2;
        private RecyclerItemClickListener recyclerItemClickListener;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            ViewHolder holder = null;
            if (viewType == TYPE_COURSE) {
                // Every item view uses the adapter as its click listener, which reads the position
                // back from the view's tag.
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_enc_detail_item1, null);
                v1.setOnClickListener(this);
                holder =  new Type1ViewHolder(v1);
            } else if (viewType == TYPE_QUESTION) {
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_enc_detail_item2, null);
                v2.setOnClickListener(this);
                holder = new Type2ViewHolder(v2);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Stores the adapter position in the tag, so the shared onClick can report which item
            // was tapped.
            holder.itemView.setTag(position);
            if (holder instanceof Type1ViewHolder) {
                Type1ViewHolder type1ViewHolder = (Type1ViewHolder) holder;
                type1ViewHolder.title.setText(courseList.get(position).getTitle());
                type1ViewHolder.des.setText(courseList.get(position).getDesc());
                BasicTool.showInternetPic(type1ViewHolder.img, courseList.get(position).getImg(),
                        R.drawable.load_pic_small, R.drawable.load_pic_small);
            } else if (holder instanceof Type2ViewHolder) {
                Type2ViewHolder type2ViewHolder = (Type2ViewHolder) holder;
                // Questions are numbered after the courses: with 2 courses, position 2 binds
                // question 0.
                int finalPosition = position - courseList.size();
                type2ViewHolder.title.setText(questionList.get(finalPosition).getTitle());
                type2ViewHolder.createTime.setText(questionList.get(finalPosition).getCreate_period());
                // The answer line shows "name:content" only when an answer exists with a non-empty
                // user name. Otherwise it is hidden, and setting VISIBLE explicitly undoes a hide
                // left on a recycled view.
                if (questionList.get(finalPosition).getAnswer() != null &&
                        !"".equals(questionList.get(finalPosition).getAnswer().getUser_name())) {
                    type2ViewHolder.des.setVisibility(View.VISIBLE);
                    type2ViewHolder.des.setText(questionList.get(finalPosition).getAnswer().getUser_name() + ":" +
                            questionList.get(finalPosition).getAnswer().getContent());
                } else {
                    type2ViewHolder.des.setVisibility(View.GONE);
                }

            }
        }

        @Override
        public int getItemCount() {
            // The count is courses plus questions, so an empty reply shows an empty list.
            return courseList.size() + questionList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The same split as the click handler: with 3 courses, positions 0 to 2 are courses
            // and 3 onward are questions.
            if(position >= courseList.size()) {
                return TYPE_QUESTION;
            }else {
                return TYPE_COURSE;
            }
        }

        @Override
        public void onClick(View view) {
            // Expects setOnItemClickListener to have been called; initView sets the listener right
            // after creating the adapter.
            recyclerItemClickListener.onItemClick(view,(int)view.getTag());
        }

        public void setOnItemClickListener(RecyclerItemClickListener onItemClickListener) {
            this.recyclerItemClickListener = onItemClickListener;
        }

        class Type1ViewHolder extends ViewHolder {
            private TextView title;
            private TextView des;
            private ImageView img;

            public Type1ViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.enc_item1_title);
                des = (TextView) itemView.findViewById(R.id.enc_item1_des);
                img = (ImageView) itemView.findViewById(R.id.enc_item1_img);
            }
        }

        class Type2ViewHolder extends ViewHolder{
            private TextView title, des, createTime;
            public Type2ViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.item2_title);
                des = (TextView) itemView.findViewById(R.id.item2_des);
                createTime = (TextView) itemView.findViewById(R.id.item2_time);
            }
        }
    }
}
