/*
 * Shows a vertical list of course search results and lets the user load further pages, ask a
 * question or open a course. The constructor can seed the list; when courseShowNum is 1, each
 * load-more increments page and requests that page of courses, using the keyword typed in the host
 * activity's search field. The success callback parses courseList into beans, appends them to the
 * same list the adapter reads, and stops the load-more spinner. A failed or error response rolls
 * page back so the next load-more asks for the same page again. Both ask views send a logged-in
 * user to AskQuestionActivity and others to LogInActivity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taobao.applink.util.TBAppLinkUtil;
import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Bean.SearchAllBean;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.UI.homeview.ClassDetialActivity;
import com.pelralia.peanutbaby.UI.xx.AskQuestionActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CalculateDays;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.xinutil.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class SearchVideoFragment extends Fragment implements WebResponse {

    private MyApplication m_App;
    private XRecyclerView xRecyclerView;
    private MyVideoAdapter myVideoAdapter;
    /**
     * Backing list for the adapter; when a list is passed to the constructor it is this same
     * object, so appended pages also show up in the caller's list.
     */
    private List<SearchAllBean.DataBean.CourseListBean> videoDataList;
    /**
     * Index of the last page requested; starts at 0 because the first page is the list given to
     * the constructor.
     */
    private int page = 0;
    private int predict_days_left;
    private String AssionId = "";
    private String UserId = "";
    /**
     * Only the value 1 turns on load-more; any other value shows the given list without paging.
     */
    private int courseShowNum;
    private RelativeLayout nodataBack;
    private ImageView ask_doctor;
    private RelativeLayout to_ask_layout;

    public SearchVideoFragment() {
        // With no list and a count of 0, the fragment starts empty and load-more is off.
        this(null, 0);
    }

    public SearchVideoFragment(List<SearchAllBean.DataBean.CourseListBean> videoList, int courseShowNum) {
        if (videoList == null) {
            videoDataList = new ArrayList<>();
        } else {
            videoDataList = videoList;
        }
        this.courseShowNum = courseShowNum;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.xrecyclerview, container, false);
        // The application from TBAppLinkUtil is cast to MyApplication; if it is some other type
        // the cast throws ClassCastException.
        m_App = ((MyApplication) TBAppLinkUtil.getApplication());
        AssionId = APP_Sharedpreference.getSharedpreferences(getContext(), "token", "");
        UserId = APP_Sharedpreference.getSharedpreferences(getContext(), "userid", "");
        int daysLeft = CalculateDays.caculate(m_App.getMyDueDate());  //距预产期剩余天数
        // A past or current due date gives zero or less, and both are sent as 0.
        if (daysLeft <= 0)
            daysLeft = 0;
        predict_days_left = daysLeft;
        nodataBack = (RelativeLayout) view.findViewById(R.id.nodataBack);
        ask_doctor = (ImageView) view.findViewById(R.id.ask_doctor);
        ask_doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BasicTool.isLoginState(getContext()))
                    startActivity(new Intent(getContext(), AskQuestionActivity.class));
                else
                    startActivity(new Intent(getContext(), LogInActivity.class));
            }
        });
        // The empty-state background is chosen once from the starting list; pages loaded later do
        // not change it.
        if (videoDataList.size() == 0) {
            nodataBack.setVisibility(View.VISIBLE);
        } else {
            nodataBack.setVisibility(View.GONE);
        }
        xRecyclerView = (XRecyclerView) view.findViewById(R.id.xrecyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(linearLayoutManager);
        xRecyclerView.setLoadingMoreProgressStyle(25);
        // Pull-to-refresh is off, so the empty onRefresh below is never used for reloading.
        xRecyclerView.setPullRefreshEnabled(false);
        if (courseShowNum == 1) {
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
                // The page is advanced before the request, and the failure paths decrement it. For
                // example, from 0 it requests page 1; if that fails it goes back to 0, so the next
                // load-more requests page 1 again.
                page++;
                getData(page);

            }
        });
        myVideoAdapter = new MyVideoAdapter();
        xRecyclerView.setAdapter(myVideoAdapter);
        to_ask_layout = ((RelativeLayout) view.findViewById(R.id.to_ask_layout));
        to_ask_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getContext(), "search_ask");
                if (BasicTool.isLoginState(getContext()))
                    startActivity(new Intent(getContext(), AskQuestionActivity.class));
                else
                    startActivity(new Intent(getContext(), LogInActivity.class));
            }
        });
        return view;
    }

    private void getData(int page) {
        // The keyword is read from the host activity's R.id.search view, trimmed and URI-encoded.
        // The fragment must be attached to an activity that has this view; otherwise getText
        // throws NullPointerException.
        String searchVideoUrl = ConstData.SearchResult + CommonParam.commonParam() + "&status=pregnant&predict_today_date_left=" + predict_days_left + "&access=" + AssionId + "&userid=" + UserId + "&type=course&page=" + page + "&keyword=" + Uri.encode(((TextView) getActivity().findViewById(R.id.search)).getText().toString().trim());
        OkHttpUtils.getInstance().getStringWithGet(this, searchVideoUrl, 0);
    }


    @Override
    public void onSuccessResponse(Call call, String resultBean, int requestCode) throws IOException {
        if (requestCode == 0) {
            // The page is collected here first and added to the shared list only after every entry
            // parses. So a missing field in any entry adds nothing from that page, and the catch
            // block rolls page back.
            List<SearchAllBean.DataBean.CourseListBean> tempList = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(resultBean);
                String result = jsonObject.getString("result");
                if (result.equals("ok")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    if (jsonObject1.has("courseList")) {
                        JSONArray jsonArray = jsonObject1.getJSONArray("courseList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
                            SearchAllBean.DataBean.CourseListBean courseListBean = new SearchAllBean.DataBean.CourseListBean();
                            courseListBean.setId(jsonObject2.getString("id"));
                            courseListBean.setDesc(jsonObject2.getString("desc"));
                            courseListBean.setTitle(jsonObject2.getString("title"));
                            courseListBean.setImg(jsonObject2.getString("img"));
                            tempList.add(courseListBean);
                        }
                        // Appends rather than replaces, so earlier pages stay above the new ones.
                        videoDataList.addAll(tempList);
                        myVideoAdapter.notifyDataSetChanged();
                        xRecyclerView.loadMoreComplete();
                    } else {
                        ToastUtils.showShort("加载完毕");
                        xRecyclerView.loadMoreComplete();
                    }

                } else {
                    //处理错误信息
                    page--;
                    xRecyclerView.loadMoreComplete();
                    BasicTool.dealErrorCodeInJson(getContext(), jsonObject.getInt("errcode"), jsonObject.getString("errmsg"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                page--;
                xRecyclerView.loadMoreComplete();
            }
        }

    }

    @Override
    public void onFailResponse(Call call, IOException e, int requestCode) {
        // Only code 0, the load-more request, rolls back the page and stops the spinner.
        if (requestCode == 0) {
            page--;
            xRecyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Clears the support Fragment's private child-manager field on this instance by
            // reflection. If the field is absent or not accessible the exception is printed and
            // ignored.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    private class MyVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.home_list_item1, null);
            view.setOnClickListener(this);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position is stored on the row so onClick can find the course id.
            holder.itemView.setTag(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            // Search results never show the tag label from the shared list-item layout.
            viewHolder.item1_tag.setVisibility(View.GONE);
            String titleString = videoDataList.get(position).getTitle();
            // The server marks matches with "aaa" tags. "/aaa" is replaced first so closing tags
            // become "</font>"; the remaining "aaa" then becomes an opening font tag with the
            // highlight color. For example "<aaa>baby</aaa> care" becomes "<font
            // color='#ff6e64'>baby</font> care". Reversing the two replaces would turn "</aaa>"
            // into "</font color='#ff6e64'>".
            String titleText = titleString.replace("/aaa", "/font").replace("aaa", "font color='#ff6e64'");
            viewHolder.titleText.setText(Html.fromHtml(titleText));
            String des = videoDataList.get(position).getDesc().replace("/aaa", "/font").replace("aaa", "font color='#ff6e64'");
            viewHolder.item1_des.setText(Html.fromHtml(des));
            BasicTool.showInternetPic(viewHolder.item1_img, videoDataList.get(position).getImg(), R.drawable.load_pic_small, R.drawable.load_pic_small);
        }

        @Override
        public int getItemCount() {

            // Both branches return the list size, so an empty list gives 0 rows.
            return videoDataList.size() == 0 ? 0 : videoDataList.size();
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            Intent intent = new Intent(getContext(), ClassDetialActivity.class);
            // The course id goes to ClassDetialActivity under the "videoId" extra.
            intent.putExtra("videoId", videoDataList.get(position).getId());
            startActivity(intent);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView titleText;
            private TextView item1_des;
            private ImageView item1_img;
            private TextView item1_tag;

            public ViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.item1_title);
                item1_tag = (TextView) itemView.findViewById(R.id.item1_tag);
                item1_img = (ImageView) itemView.findViewById(R.id.item1_img);
                item1_des = (TextView) itemView.findViewById(R.id.item1_des);
            }
        }
    }
}
