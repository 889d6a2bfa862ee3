/*
 * Lists the user's followed questions, answers or asked questions, chosen by the newsType argument
 * (0, 1 or 2), in an XRecyclerView fed by OkHttpUtils GET requests. onCreate builds a base URL
 * once from the due-date countdown, token and user id, and getUrl appends the list type and, for
 * load-more, the pageNext cursor. Responses arrive in onSuccessResponse with tag 0 for a first
 * page and 1 for a further page: tag 0 replaces the list, tag 1 appends, and the next cursor is
 * saved. Tapping a row opens the question's detail screen with its id.
 */
package com.pelralia.peanutbaby.UI.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Bean.QA_QuestionListBean;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.loadingview.LoadingView;
import com.pelralia.peanutbaby.UI.xx.QAActicityDetial;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.CalculateDays;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.adapter.MyPersonalQAAdapter;
import com.pelralia.peanutbaby.adapter.RecyclerItemClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我的问答
 */
public class My_QA_content_Fragment extends Fragment implements WebResponse, XRecyclerView.LoadingListener, RecyclerItemClickListener {

    private XRecyclerView xRecyclerView;
    private MyPersonalQAAdapter myPersonalQAAdapter;
    /**
     * Read from the newsType argument; 0, 1 and 2 select the list type.
     */
    private int fragmentType ;
    private List<QA_QuestionListBean.DataBean.QuestionListBean> mList;
    private  RelativeLayout relativelayout_content;
    private MyApplication m_App;
    /**
     * Days left until the stored due date, clamped at zero, and sent as predict_today_date_left.
     */
    private int predict_days_left;
    private int contentType;
    /**
     * Everything up to the type parameter's value, built once in onCreate from the token and user
     * id stored at that moment.
     */
    private String baseUrl;
    private String finalUrl;
    /**
     * Cursor from the last page that reached the list branch of onSuccessResponse; the empty
     * string means the first page.
     */
    private String pageNext="";
    private LoadingView loadingView;
    private LinearLayout noNetLayout;
    private RelativeLayout noDataLayout;
    private TextView noDataText1;
    private TextView noDataText2;

    public My_QA_content_Fragment(){

    }

    public static My_QA_content_Fragment newInstance(int newsType) {

        Bundle args = new Bundle();
        My_QA_content_Fragment fragment = new My_QA_content_Fragment();
        args.putInt("newsType", newsType);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        m_App=MyApplication.getInstance();
        // Throws if the fragment was created without arguments; newInstance always supplies them.
        fragmentType = getArguments().getInt("newsType");
        String AssionId= APP_Sharedpreference.getSharedpreferences(getContext(),"token","");
        String UserId= APP_Sharedpreference.getSharedpreferences(getContext(),"userid","");
        int daysLeft = CalculateDays.caculate(m_App.getMyDueDate());
        // A zero or negative count from CalculateDays, such as for a due date already passed, is
        // sent as 0.
        predict_days_left = daysLeft > 0 ? daysLeft : 0;//用户待产天数，还剩多少天（不小于0）
        // The URL ends with "&type=" so that getUrl can append the list name and the next
        // parameter.
        baseUrl= ConstData.MyPersonalQA+ CommonParam.commonParam()+ "&status=pregnant&predict_today_date_left="+predict_days_left+
                "&access="+AssionId+"&userid="+UserId+"&type=";
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_my_qa_content, container, false);
        initView(view);
        // Any value other than 0, 1 or 2 leaves contentType at its default 0, the
        // followed-questions list.
        switch (fragmentType){
            case 0:
                contentType=0;
                break;
            case 1:
                contentType=1;
                break;
            case 2:
                contentType=2;
                break;
        }
        // Starts the first-page request (refreshTag 0, tag 0); its response later fills
        // myPersonalQAAdapter, which is created just below.
        OkHttpUtils.getInstance().getStringWithGet(this,getUrl(0,contentType),0);
        myPersonalQAAdapter=new MyPersonalQAAdapter();
        myPersonalQAAdapter.setOnItemClickListener(this);
        xRecyclerView.setAdapter(myPersonalQAAdapter);
        return view;
    }

    /**
     * Shows the loading view and hides the list until the first response, and creates the empty
     * mList so onItemClick and the mList.size check have a list before any data arrives.
     */
    private void initView(View view) {
        mList=new ArrayList<>();
        noNetLayout=(LinearLayout)view.findViewById(R.id.noNetBack);
        noDataLayout=(RelativeLayout)view.findViewById(R.id.no_data_layout);
        noDataText1=(TextView)view.findViewById(R.id.text1);
        noDataText2=(TextView)view.findViewById(R.id.text2);
        loadingView=(LoadingView) view.findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        xRecyclerView=(XRecyclerView) view.findViewById(R.id.recycler_list);
        xRecyclerView.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayout.VERTICAL);
        xRecyclerView.setLayoutManager(linearLayoutManager);
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(25);
        xRecyclerView.setLoadingListener(this);
    }

    /**
     * refreshTag 0 asks for the first page with an empty next, and 1 adds pageNext; pageTag picks
     * the type: 0 my_follow, 1 my_answer, 2 my_create. For example, refreshTag 1 and pageTag 2
     * with pageNext "abc" give baseUrl + "my_create&next=abc".
     */
    private String getUrl(int refreshTag,int pageTag) {
        switch (pageTag){
            case 0://我的关注
                if(refreshTag==0){
                    finalUrl=baseUrl+"my_follow"+"&next=";
                }else if(refreshTag==1){
                    finalUrl=baseUrl+"my_follow"+"&next="+pageNext;
                }
                break;
            case 1://我的回答
                if(refreshTag==0){
                    finalUrl=baseUrl+"my_answer"+"&next=";
                }else if(refreshTag==1){
                    finalUrl=baseUrl+"my_answer"+"&next="+pageNext;
                }
                break;
            case 2://我的提问
                if(refreshTag==0){
                    finalUrl=baseUrl+"my_create"+"&next=";
                }else if(refreshTag==1){
                    finalUrl=baseUrl+"my_create"+"&next="+pageNext;
                }
                break;
         }
        return finalUrl;
    }
    @Override
    public void onRefresh() {
        OkHttpUtils.getInstance().getStringWithGet(this,getUrl(0,contentType),0);
        xRecyclerView.refreshComplete();
    }
    @Override
    public void onLoadMore() {
        // Waits two seconds and then requests the page after pageNext; tag 1 makes the response
        // append.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils.getInstance().getStringWithGet(My_QA_content_Fragment.this,getUrl(1,contentType),1);
                xRecyclerView.loadMoreComplete();
            }
        }, 2000);
    }

    @Override
    public void onSuccessResponse(Call call, String resultBean, int tag) throws IOException {
        Gson gson=new Gson();
        QA_QuestionListBean questionListBean=gson.fromJson(resultBean, QA_QuestionListBean.class);
        if(questionListBean.getResult().equals("ok")){
            Log.i("MYQAActivity","result   "+resultBean);
            // An empty first page shows the no-data view; an empty load-more page keeps the rows.
            if(questionListBean.getData().getQuestion_list().size()==0 && tag==0){
                noDataLayout.setVisibility(View.VISIBLE);
                xRecyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                switch (contentType){
                    case 0:
                        noDataText1.setText(R.string.no_attention1);
                        noDataText2.setText(R.string.no_attention2);
                        break;
                    case 1:
                        noDataText1.setText(R.string.no_answer1);
                        noDataText2.setText(R.string.no_answer2);
                        break;
                    case 2:
                        noDataText1.setText(R.string.no_ask1);
                        noDataText2.setText(R.string.no_ask2);
                        break;
                }
            }else{
                noDataLayout.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.GONE);
                xRecyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                // Saved for every page that reaches this branch, which is any load-more page or a
                // first page with rows.
                pageNext=questionListBean.getData().getNext();
                if (tag==0){
                    mList.clear();
                    // mList becomes the parsed list before it goes to the adapter, so onItemClick
                    // indexes the rows just delivered.
                    mList=questionListBean.getData().getQuestion_list();
                    myPersonalQAAdapter.setData(mList);
                    myPersonalQAAdapter.notifyDataSetChanged();
                }else if(tag==1){
                    // Load-more rows go onto mList, which onItemClick reads by position.
                    mList.addAll(questionListBean.getData().getQuestion_list());
                    myPersonalQAAdapter.notifyDataSetChanged();
                }
            }
        }else{
            // A non-ok result with the no-more-data code shows the empty panel only when no rows
            // are loaded, and otherwise only stops the load-more indicator. Other error codes
            // leave the views as they are.
            if (questionListBean.getErrcode() == ConstData.NoMoreDataErrorCode) {
                if (mList.size()==0){
                    noDataLayout.setVisibility(View.VISIBLE);
                    xRecyclerView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    switch (contentType){
                        case 0:
                            noDataText1.setText(R.string.no_attention1);
                            noDataText2.setText(R.string.no_attention2);
                            break;
                        case 1:
                            noDataText1.setText(R.string.no_answer1);
                            noDataText2.setText(R.string.no_answer2);
                            break;
                        case 2:
                            noDataText1.setText(R.string.no_ask1);
                            noDataText2.setText(R.string.no_ask2);
                            break;
                    }
                }else{
                    xRecyclerView.loadMoreComplete();
                }
            }
        }
    }

    @Override
    public void onFailResponse(Call call, IOException e, int requestCode) {
        noNetLayout.setVisibility(View.VISIBLE);
        xRecyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

   /*
         * Recycle item 点击事件
         */
    @Override
    public void onItemClick(View view, int postion) {
        // postion indexes mList, which has to hold the rows the adapter shows; the id goes to the
        // detail screen as the questionId extra.
        String questionID = mList.get(postion).getId();
        Intent intent = new Intent(getContext(), QAActicityDetial.class);
        intent.putExtra("questionId", questionID);
        startActivity(intent);
    }

}
