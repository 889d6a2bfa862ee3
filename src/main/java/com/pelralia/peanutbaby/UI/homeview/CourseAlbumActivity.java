/*
 * Lists course albums under a banner carousel and opens an album's lessons on tap. initData builds
 * two GET URLs and fires them through OkHttpUtils with tag 0 for banners and tag 1 for albums. One
 * URL carries the days left to the due date, the stored token and user id; the other carries the
 * encoded banner position. initView then wires an XRecyclerView to a CourseAlbumAdapter sharing
 * the same list objects. onSuccessResponse routes by tag: album results replace courseAlbumList
 * and are handed to the adapter, while banner results refill bannerList in place.
 */
package com.pelralia.peanutbaby.UI.homeview;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.BannerLoop.BannerInfo;
import com.pelralia.peanutbaby.Bean.CourseAlbumListBean;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.UI.LessonVideosActivity;
import com.pelralia.peanutbaby.UI.loadingview.LoadingView;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CalculateDays;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.adapter.CourseAlbumAdapter;
import com.pelralia.peanutbaby.adapter.RecyclerItemClickListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程列表页面
 */
public class CourseAlbumActivity extends BaseActivity implements View.OnClickListener, WebResponse, RecyclerItemClickListener {

    private LoadingView loadingView;

    private TextView titleText;
    private ImageView backImg;
    private ImageView searchImg;
    private ImageView messageImg;
    private LinearLayout noNetBack;

    private List<CourseAlbumListBean.DataBean.CourseAlbumBean> courseAlbumList;
    private CourseAlbumAdapter courseAlbumAdapter;
    private String bannerUrl;
    private String courseAlbumUrl;
    /**
     * Days until the due date, never negative; sent as predict_today_date_left.
     */
    private int predict_days_left;
    private MyApplication m_App;
    /**
     * Token from shared preferences, sent as the access query parameter; empty when none is
     * stored.
     */
    private String AssionId = "";
    private String UserId = "";
    private ArrayList<BannerInfo> bannerList;

    private XRecyclerView courseAlbumRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_album);
        initData();
        initView();
    }

    private void initData() {
        bannerList = new ArrayList<>();
        courseAlbumList = new ArrayList<>();

        m_App = (MyApplication) getApplication();
        int daysLeft = CalculateDays.caculate(m_App.getMyDueDate());
        // A due date already past yields zero or a negative count, which is clamped; for example,
        // -5 becomes 0.
        predict_days_left = daysLeft <= 0 ? 0 : daysLeft;

        AssionId = APP_Sharedpreference.getSharedpreferences(this, "token", "");
        UserId = APP_Sharedpreference.getSharedpreferences(this, "userid", "");
        //课程列表
        courseAlbumUrl = ConstData.LessonVideoAlbumsURLHead
                + CommonParam.commonParam() + "&status=pregnant&predict_today_date_left="
                + predict_days_left
                + "&access=" + AssionId + "&userid=" + UserId;
        //轮播图
        try {
            // Encoding a plain word leaves it unchanged. UTF-8 is always supported on Java, so the
            // catch does not run in practice; if it did, bannerUrl would stay null.
            bannerUrl = ConstData.BannerLoopURLHead + CommonParam.commonParam() + "&position=" +
                    URLEncoder.encode("video", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The integer passed with each request comes back as the tag in onSuccessResponse and
        // decides which parser handles the body.
        getBannerData();
        getCourseAlbumData();
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.title_classRoom);
        backImg = (ImageView) findViewById(R.id.back_btn);
        backImg.setOnClickListener(this);
        searchImg = (ImageView) findViewById(R.id.search_btn);
        searchImg.setVisibility(View.GONE);
        messageImg = (ImageView) findViewById(R.id.message_btn);
        messageImg.setVisibility(View.GONE);

        loadingView = (LoadingView) findViewById(R.id.loadingView);
        noNetBack = (LinearLayout) findViewById(R.id.noNetBack);

        courseAlbumRecycler = (XRecyclerView) findViewById(R.id.course_album_recycler);
        courseAlbumRecycler.setArrowImageView(R.drawable.fairy_arrow_down);
        courseAlbumRecycler.setRefreshProgressStyle(22);
        courseAlbumRecycler.setLoadingMoreProgressStyle(25);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Pull-to-refresh and load-more are both off, so the two requests from initData are the
        // only loads.
        courseAlbumRecycler.setPullRefreshEnabled(false);
        courseAlbumRecycler.setLoadingMoreEnabled(false);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        courseAlbumRecycler.setLayoutManager(linearLayoutManager);

        // The adapter holds the same bannerList instance, so banner updates need only a notify.
        // courseAlbumList is reassigned on load and is therefore pushed explicitly.
        courseAlbumAdapter = new CourseAlbumAdapter(this, courseAlbumList, bannerList);
        courseAlbumRecycler.setAdapter(courseAlbumAdapter);
        courseAlbumAdapter.setOnRecyclerViewItemClick(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    private void getBannerData() {
        OkHttpUtils.getInstance().getStringWithGet(this, bannerUrl, 0);
    }

    private void getCourseAlbumData() {
        OkHttpUtils.getInstance().getStringWithGet(this, courseAlbumUrl, 1);
    }

    @Override
    public void onSuccessResponse(Call call, String resultBean, int tag) throws IOException {
        // Whichever response arrives first hides the loader.
        loadingView.setVisibility(View.GONE);
        Gson gson = new Gson();
        if (tag == 1) {
            // The list is cleared first, so when result is not ok the adapter still receives an
            // empty list after the error handler runs.
            courseAlbumList.clear();
            CourseAlbumListBean courseAlbumListBean = gson.fromJson(resultBean, CourseAlbumListBean.class);
            if (courseAlbumListBean.getResult().equals("ok")) {
                // The field is replaced by Gson's list, which onItemClick also reads, keeping
                // click indices aligned with what the adapter got.
                courseAlbumList = courseAlbumListBean.getData().getCourse_album();
            } else {
                BasicTool.dealErrorCodeInJson(this, courseAlbumListBean.getErrcode(), courseAlbumListBean.getErrmsg());
            }
            courseAlbumAdapter.setCourseAlbumList(courseAlbumList);
            courseAlbumAdapter.notifyDataSetChanged();
        } else if (tag == 0) {
            bannerList.clear();
            try {
                JSONObject jsonObject = new JSONObject(resultBean);
                if (jsonObject.getString("result").equals("ok")) {
                    // Each carousel entry needs imgurl and a cmd object. A missing key throws
                    // JSONException, which skips the notify while banners already added stay in
                    // the list.
                    JSONArray carouselArray = jsonObject.getJSONObject("data").getJSONArray("carousel");

                    for (int i = 0; i < carouselArray.length(); i++) {
                        JSONObject carouselObject = (JSONObject) carouselArray.get(i);
                        BannerInfo bannerInfo = new BannerInfo();
                        bannerInfo.setImageUrl(carouselObject.getString("imgurl"));
                        bannerInfo.setCmd(carouselObject.getJSONObject("cmd"));
                        bannerList.add(bannerInfo);
                    }
                } else {
                    BasicTool.dealErrorCodeInJson(this, jsonObject.getInt("errcode"), jsonObject.getString("errmsg"));
                }
                courseAlbumAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailResponse(Call call, IOException e, int requestCode) {
        // Failures of either request only hide the loader; the noNetBack view is not touched here.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View view, int postion) {
        // postion is used as an index into courseAlbumList to pass that album's id and image to
        // the lessons screen.
        LessonVideosActivity.intentTo(this, courseAlbumList.get(postion).getId(), courseAlbumList.get(postion).getImg());
    }
}
