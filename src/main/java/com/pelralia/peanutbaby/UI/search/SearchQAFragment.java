/*
 * Shows question search results in an XRecyclerView and appends further pages as the user scrolls
 * to the end. The constructor supplies the first results and a flag that decides whether load-more
 * is on. Each load-more increments page, and getData builds a search URL from stored login values,
 * the due-date countdown and the keyword typed in the host activity. OkHttpUtils replies through
 * onSuccessResponse or onFailResponse with tag 0. Success appends parsed maps to qaDataList, the
 * list the adapter reads; failure rolls page back so the next scroll retries the same page.
 */
package com.pelralia.peanutbaby.UI.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taobao.applink.util.TBAppLinkUtil;
import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.UI.xx.AskQuestionActivity;
import com.pelralia.peanutbaby.UI.xx.QAActicityDetial;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CalculateDays;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.xinutil.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class SearchQAFragment extends Fragment implements WebResponse {

    /**
     * Starts at 0 and is incremented before each request, so the first load-more asks for page 1;
     * both failure paths step it back by one.
     */
    private int page = 0;
    /**
     * Shared by the adapter and onSuccessResponse; rows are only appended, each a map keyed by
     * "id", "title", "content" and "create_period".
     */
    private List<Map<String, String>> qaDataList;
    private RelativeLayout nodataBack;
    private RelativeLayout to_ask_layout;
    private XRecyclerView xRecyclerView;
    private MyQAAdapter myQAAdapter;
    private MyApplication m_App;
    /**
     * Days left until the due date, clamped at 0, sent with every search request.
     */
    private int predict_days_left;
    /**
     * AssionId and UserId are read once in onCreateView, so a login that happens later is not
     * reflected until the view is recreated.
     */
    private String AssionId = "";
    private String UserId = "";
    /**
     * 1 turns load-more on; any other value turns it off for the life of the view.
     */
    private int questionHasNext;
    private ImageView ask_doctor;

    /**
     * Keeps the caller's list itself, so later pages are appended to that same list object.
     */
    public SearchQAFragment(List<Map<String, String>> questionList, int questionHasNext) {
        this.qaDataList = questionList;
        this.questionHasNext = questionHasNext;

    }

    /**
     * Starts with an empty list and load-more off, so only the empty-state block shows.
     */
    public SearchQAFragment() {
        this(new ArrayList<Map<String, String>>(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = LayoutInflater.from(getContext()).inflate(R.layout.xrecyclerview, container, false);
        // The application object is cast to MyApplication to read the stored due date.
        m_App = (MyApplication) TBAppLinkUtil.getApplication();
        AssionId = APP_Sharedpreference.getSharedpreferences(
                getContext(),
                "token", "");
        UserId = APP_Sharedpreference.getSharedpreferences(
                getContext(),
                "userid", "");
        // The days count from caculate is clamped below at 0: -3 is sent as 0, while 12 stays 12.
        int daysLeft = CalculateDays.caculate(m_App.getMyDueDate());
        if (daysLeft <= 0) {
            daysLeft = 0;
        }
        predict_days_left = daysLeft;

        nodataBack = view.findViewById(R.id.nodataBack);
        ask_doctor = view.findViewById(R.id.ask_doctor);
        ask_doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //提问按钮
                if (BasicTool.isLoginState(getContext())) {
                    // 提问
                    startActivity(new Intent(getContext(), AskQuestionActivity.class));
                } else {
                    //跳转到登陆
                    startActivity(new Intent(getContext(), LogInActivity.class));
                }
            }

        });
        // The empty-state block is decided once from the initial list and is not updated when
        // later pages arrive.
        if (qaDataList.size() == 0) {
            nodataBack.setVisibility(View.VISIBLE);
        } else {
            nodataBack.setVisibility(View.GONE);
        }
        xRecyclerView = view.findViewById(R.id.xrecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);

        xRecyclerView.setLoadingMoreProgressStyle(25);
        xRecyclerView.setPullRefreshEnabled(false);
        if (questionHasNext == 1) {
            xRecyclerView.setLoadingMoreEnabled(true);
        } else {
            xRecyclerView.setLoadingMoreEnabled(false);
        }

        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Incrementing before the call makes the request carry the new page number.
                page++;
                getData(page);

            }
        });
        myQAAdapter = new MyQAAdapter();
        xRecyclerView.setAdapter(myQAAdapter); // 适配器
        to_ask_layout = view.findViewById(R.id.to_ask_layout);
        to_ask_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "search_ask");
                if (BasicTool.isLoginState(getContext())) {
                    // 提问
                    startActivity(new Intent(getContext(), AskQuestionActivity.class));
                } else {
                    //跳转到登陆
                    startActivity(new Intent(getContext(), LogInActivity.class));
                }
            }
        });
        return view;
    }

    /**
     * Builds the GET URL from the common params, fixed status and type values, days left, token,
     * user id, page and the URL-encoded, trimmed keyword. The keyword is read from the host
     * activity's R.id.search view, so the host must contain a TextView with that id. Tag 0 routes
     * the reply to the tag 0 branches below.
     */
    private void getData(int page) {
        String searchQuestionUrl = ConstData.SearchResult + CommonParam.commonParam() + "&status=pregnant&" +
                "predict_today_date_left=" + predict_days_left + "&access=" + AssionId + "&userid=" + UserId + "&type=question" + "&page=" + page
                + "&keyword=" + Uri.encode(((TextView) getActivity().findViewById(R.id.search)).getText().toString().trim());
        OkHttpUtils.getInstance().getStringWithGet(this, searchQuestionUrl, 0);

    }


    @Override
    public void onSuccessResponse(Call call, String resultBean, int tag) throws IOException {
        // The whole page is parsed into this list before being appended, so a JSONException
        // partway through the array drops the entire page rather than adding part of it.
        List<Map<String, String>> tempQuestionList = new ArrayList<>();
        if (tag == 0) {
            try {
                JSONObject jsonObject = new JSONObject(resultBean);
                if (jsonObject.getString("result").equals("ok")) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    if (dataObject.has("questionList")) {
                        JSONArray questionArray = dataObject.getJSONArray("questionList");
                        for (int i = 0; i < questionArray.length(); i++) {
                            // Each question must carry id, title, doctor_answer, user_answer,
                            // follow and create_period, plus the answer fields when an answer is
                            // present; a missing key throws JSONException, and the page is
                            // discarded and rolled back.
                            JSONObject questionObject = (JSONObject) questionArray.get(i);
                            String id = questionObject.getString("id");
                            String title = questionObject.getString("title");

                            int doctor_answer = questionObject.getInt("doctor_answer");
                            int user_answer = questionObject.getInt("user_answer");


                            int follow = questionObject.getInt("follow");
                            String create_period = questionObject.getString("create_period");

                            String content = "";


                            // When an answer is attached, the row shows the answer's content
                            // instead of the question's own content.
                            if (questionObject.has("answer")) {
                                JSONObject answerObject = questionObject.getJSONObject("answer");
                                String user_name = answerObject.getString("user_name");
                                String user_head = answerObject.getString("user_head");
                                content = answerObject.getString("content");
                            } else {
                                //只展示提问信息
                                content = questionObject.getString("content");

                            }

                            // The same two-step rewrite as for titles, "/aaa" before "aaa":
                            // "<aaa>x</aaa>" becomes "<font color='#ff6e64'>x</font>".
                            String replaceString1 = content.replace("/aaa", "/font");
                            String replaceString = replaceString1.replace("aaa", "font color='#ff6e64'");


                            String tempTitle = title.replace("/aaa", "/font");
                            String replaceTitle = tempTitle.replace("aaa", "font color='#ff6e64'");

                            Map<String, String> questionMap = new HashMap<>();
                            questionMap.put("id", id);
                            questionMap.put("title", replaceTitle);
                            questionMap.put("create_period", create_period);
                            questionMap.put("content", replaceString);
                            tempQuestionList.add(questionMap);


                        }
                        // Appending to the list the adapter reads and then notifying draws the new
                        // rows at the end.
                        qaDataList.addAll(tempQuestionList);
                        myQAAdapter.notifyDataSetChanged();
                        xRecyclerView.loadMoreComplete();

                    } else {
                        // Without a questionList key, a toast is shown and the footer is reset;
                        // page stays incremented and load-more stays enabled.
                        ToastUtils.showShort("加载完毕");
                        xRecyclerView.loadMoreComplete(); // 加载更多时调用。

                    }

                } else {
                    // A non-ok result still resets the load-more footer, then passes errcode and
                    // errmsg to the shared error handler; page is not rolled back on this path.
                    xRecyclerView.loadMoreComplete();
                    BasicTool.dealErrorCodeInJson(getContext(), jsonObject.getInt("errcode"), jsonObject.getString("errmsg"));
                }


            } catch (JSONException e) {
                e.printStackTrace();
                // Rolling back lets the next load-more retry this same page number.
                page--;
                xRecyclerView.loadMoreComplete();
            }
        }

    }

    @Override
    public void onFailResponse(Call call, IOException e, int requestCode) {
        if (requestCode == 0) {
            // A failed page 2 request sets page back to 1, so the next scroll asks for page 2
            // again; replies with other request codes are ignored.
            page--;
            xRecyclerView.loadMoreComplete();
        }
    }


    /**
     * Binds question maps to recycled rows. The adapter itself is the click listener set on every
     * row, and each row carries its position as a tag so the listener knows which question was
     * tapped.
     */
    private class MyQAAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //提供一个条目item的显示（在内存中创建了），然后取复用它
            View view = LayoutInflater.from(getContext()).inflate(R.layout.home_list_item2, null);
            view.setOnClickListener(this);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        /**
         * The tag is reset to the position on every bind because recycled views move to new
         * positions; title and content are rendered as HTML from the map.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            //给每一个条目填充数据的
            holder.itemView.setTag(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.titeleText.setText(Html.fromHtml(qaDataList.get(position).get("title")));

            viewHolder.item2_des.setText(Html.fromHtml(qaDataList.get(position).get("content")));

            viewHolder.item2_time.setText("提问于" + qaDataList.get(position).get("create_period"));
        }

        @Override
        public int getItemCount() {
            // Both branches yield the list size.
            return qaDataList.size() == 0 ? 0 : qaDataList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView titeleText;
            private ImageView divider1;
            private LinearLayout time_layout;
            private TextView item2_des;
            private TextView item2_time;

            public ViewHolder(View itemView) {
                super(itemView);
                titeleText = itemView.findViewById(R.id.item2_title);
                divider1 = itemView.findViewById(R.id.divider1);
                time_layout = itemView.findViewById(R.id.time_layout);
                item2_des = itemView.findViewById(R.id.item2_des);
                item2_time = itemView.findViewById(R.id.item2_time);
            }
        }


        @Override
        public void onClick(View v) {

            // Reads the position stored in onBindViewHolder and opens the detail screen with that
            // question's "id" under "questionId".
            int position = (int) v.getTag();
            Intent intent = new Intent(getContext(), QAActicityDetial.class);
            intent.putExtra("questionId", qaDataList.get(position).get("id"));
            startActivity(intent);
        }
    }


    /**
     * After the base teardown, reflection nulls the support Fragment's private
     * mChildFragmentManager field; a missing or inaccessible field is printed and otherwise
     * ignored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");

            childFragmentManager.setAccessible(true);

            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {

            e.printStackTrace();

        } catch (IllegalAccessException e) {

            e.printStackTrace();

        }

    }
}
