/*
 * Shows the courses of one lesson album, whose id and cover image URL arrive as intent extras
 * built by newIntent. initView binds the views, then initData works out the days left until the
 * due date and calls getData, which builds the album URL and requests it through OkHttpUtils with
 * tag 0. Responses come back through the WebResponse callbacks: success parses the JSON with Gson
 * into the list adapter, and failure shows a no-network panel whose image retries the same URL.
 * Tapping a course opens ClassDetialActivity, and Umeng page tracking brackets the visible
 * lifetime in onResume and onPause.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Bean.CourseListBean;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.homeview.ClassDetialActivity;
import com.pelralia.peanutbaby.UI.loadingview.LoadingView;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CalculateDays;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.ImageLoadUtil.Imager;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.adapter.LessonVideosAdapter;
import com.pelralia.peanutbaby.biz.VideoAlbumDetailRet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class LessonVideosActivity extends BaseActivity implements WebResponse, View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageButton mIbBack;
    private ListView mLlVideos;
    private RelativeLayout mRlCommonBg;
    Context mContext;
    private MyApplication m_App;
    private int predict_days_left;

    /**
     * Extra keys shared by newIntent when writing and getData when reading, so both must use these
     * constants.
     */
    private static final String INTENT_ALBUMID = "albumid";
    private static final String INTENT_ALBUMIMG = "albumimg";
    String albumId;
    String albumImgUrl;
    private ImageView headImg;
    private List<VideoAlbumDetailRet.DataBean.VdListBean> vd_list = new ArrayList<>();
    private View mVLastLine;
    LessonVideosAdapter lessonVideoAdapter;
    private LinearLayout mLlNoNetBack;
    private ImageView mIvNoNetImage;
    private LoadingView loadingView;
    private List<CourseListBean.DataBean.CourseBean> courseList;
    private String courseListUrl;

    private static final String TAG = "LessonVideosActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_videos);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Callers pass the album id and cover image URL here; intentTo is a shortcut that also starts
     * the activity.
     */
    public static Intent newIntent(Context context, String albumid, String albumimg) {
        Intent intent = new Intent(context, LessonVideosActivity.class);
        intent.putExtra(INTENT_ALBUMID, albumid);
        intent.putExtra(INTENT_ALBUMIMG, albumimg);
        return intent;
    }

    public static void intentTo(Context context, String albumid, String albumimg) {
        context.startActivity(newIntent(context, albumid, albumimg));
    }

    private void initData() {
        mContext = this;
        m_App = ((MyApplication) getApplication());
        // A due date already passed gives zero or a negative count, which is clamped to 0. For
        // example, -5 becomes 0, so the request never sends a negative predict_today_date_left.
        int daysLeft = CalculateDays.caculate(m_App.getMyDueDate());
        if (daysLeft <= 0) {
            daysLeft = 0;
        }
        predict_days_left = daysLeft;
        // Starts empty so getData can build the adapter before any response exists; a successful
        // response replaces it with the server's list.
        courseList = new ArrayList<>();
        getData();
    }

    private void initView() {
        // Retry target: onClick matches this view's id to re-send the request.
        noNetImage = (ImageView) findViewById(R.id.noNetImage);
        noNetImage.setOnClickListener(this);
        headImg = (ImageView) findViewById(R.id.head_img);
        mRlCommonBg = (RelativeLayout) findViewById(R.id.rl_common_bg);
        mIbBack = (ImageButton) findViewById(R.id.ib_back);
        mLlVideos = (ListView) findViewById(R.id.ll_videos);
        mLlVideos.setOnItemClickListener(this);
        mLlNoNetBack = (LinearLayout) findViewById(R.id.noNetBack);
        mIvNoNetImage = (ImageView) findViewById(R.id.iv_noNetImage);
        loadingView = (LoadingView) findViewById(R.id.loadingview);
        mVLastLine = findViewById(R.id.v_last_line);

        mIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private ImageView noNetImage;

    /**
     * Must run after initView, since it loads into headImg and sets the adapter on mLlVideos, and
     * after predict_days_left is set, since the URL includes it. The URL is kept in courseListUrl
     * so a retry sends exactly the same query.
     */
    public void getData() {
        albumId = getIntent().getStringExtra(INTENT_ALBUMID);
        albumImgUrl = getIntent().getStringExtra(INTENT_ALBUMIMG);
        Imager.load(this, albumImgUrl, headImg);
        courseListUrl = ConstData.LessonAlbumDetailURLHead + CommonParam.commonParam() +
                "&status=pregnant&predict_today_date_left=" +
                predict_days_left + "&albumId=" + albumId;

        // Tag 0 marks this course-list request; onSuccessResponse parses only responses carrying
        // tag 0.
        OkHttpUtils.getInstance().getStringWithGet(this, courseListUrl, 0);
        lessonVideoAdapter = new LessonVideosAdapter(this, courseList);
        mLlVideos.setAdapter(lessonVideoAdapter);

    }

    @Override
    public void onSuccessResponse(Call call, String resultBean, int tag) throws IOException {
        // Loading and no-network views are hidden for every successful transport response, even
        // one whose result is an error.
        loadingView.setVisibility(View.GONE);
        mLlNoNetBack.setVisibility(View.GONE);
        if (tag == 0) {
            Gson gson = new Gson();
            CourseListBean courseListBean = gson.fromJson(resultBean, CourseListBean.class);
            // Only the result string "ok" counts as success; anything else passes errcode and
            // errmsg to BasicTool's shared handler, and the list stays as it was.
            if (courseListBean.getResult().equals("ok")) {
                // The field is reassigned as well as the adapter's data, so onItemClick indexes
                // the same list the adapter displays.
                courseList = courseListBean.getData().getCourse();
                lessonVideoAdapter.setData(courseList);
                lessonVideoAdapter.notifyDataSetChanged();
            } else {
                BasicTool.dealErrorCodeInJson(this, courseListBean.getErrcode(), courseListBean.getErrmsg());
            }
        }
    }

    @Override
    public void onFailResponse(Call call, IOException e, int requestCode) {
        // Shows the retry panel; the loading view is hidden so the two never overlap.
        mLlNoNetBack.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        int tag = view.getId();
        switch (tag) {
            case R.id.noNetImage:
                // Re-sends the stored URL with the same tag 0 and shows the loading view again;
                // the no-network panel stays until a success callback hides it.
                OkHttpUtils.getInstance().getStringWithGet(this, courseListUrl, 0);
                loadingView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Records an Umeng event for a course tap inside an album.
        MobclickAgent.onEvent(this, "album_course");       //友盟统计：点击专辑下的视频课程
        Intent intent = new Intent(LessonVideosActivity.this, ClassDetialActivity.class);
        // The list position maps directly into courseList, which holds the same list the adapter
        // was last given, and its id is passed on as the videoId extra.
        intent.putExtra("videoId", courseList.get(i).getId());
        startActivity(intent);
    }
}
