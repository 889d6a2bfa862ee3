/*
 * Shows one course: it loads its details from the server and fills a video player, an audio bar,
 * an article web view, knowledge-point tags, related items and a favorite, download, test and
 * share bar. onCreate sets up the download manager, then initData sends the detail GET (tag 0),
 * initView binds the views, and initPlayer builds the PlayerView and starts a one-second timer.
 * onSuccessResponse parses the tag 0 reply into courseDetail, albumMap, adMap, tagList and
 * refrenceList, which the click handlers, the share board, the download path and the timer read
 * later. The timer counts seconds on the main thread. Once the configured number of minutes is
 * reached it posts the course-finish request (tag 1), and on every tick it shows or hides the
 * in-video ad by playback position. Favorites and records of downloaded videos live in Realm, and
 * video files are queued through the OkGo DownloadManager under names built from videoId.
 */
package com.pelralia.peanutbaby.UI.homeview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dou361.ijkplayer.bean.VideoijkBean;
import com.dou361.ijkplayer.listener.OnShowThumbnailListener;
import com.dou361.ijkplayer.widget.PlayerView;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Bean.ClassFavoriteBean;
import com.pelralia.peanutbaby.Bean.CourseDetail;
import com.pelralia.peanutbaby.Bean.CourseDetailRelation;
import com.pelralia.peanutbaby.Bean.CourseDetailTag;
import com.pelralia.peanutbaby.OkHttpUtil.DownloadProgressListener;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.ApplistAlertActivity;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.UI.ListViewForScrollView;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.UI.TagCloudView;
import com.pelralia.peanutbaby.UI.Fragment.DownloadingFragment;
import com.pelralia.peanutbaby.UI.encyclopedia.EncDetailActivity;
import com.pelralia.peanutbaby.UI.loadingview.LoadingView;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CMDUtil;
import com.pelralia.peanutbaby.Util.CalculateDays;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.ImageLoadUtil.Imager;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.PermissionUtil;
import com.pelralia.peanutbaby.Util.RealmUtil;
import com.pelralia.peanutbaby.Util.xinutil.ToastUtils;
import com.pelralia.peanutbaby.adapter.DetailActivityListAdapter;
import com.pelralia.peanutbaby.download.DownloadFileBean;
import com.pelralia.peanutbaby.download.DownloadModel;
import com.pelralia.peanutbaby.videoplayer.MediaUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own network callback (WebResponse, told apart by the int tag), click listener for
 * its views, and listener for the player's back-image and end-of-video reference clicks.
 */
public class ClassDetialActivity extends BaseActivity implements WebResponse, DownloadProgressListener, View.OnClickListener, PlayerView.OnFirstBackImgClickListener, AdapterView.OnItemClickListener, PlayerView.OnRefrenceListClickListener {
    /**
     * Detail request URL, built once in initData and sent again from the no-network layout's click
     * so a retry uses the same query.
     */
    private String classDetailUrl;
    /**
     * POST target for marking the course finished, used both by the finish button and by the timer
     * when the study time is reached; both send tag 1.
     */
    private String userFinishUrl;

    private ImageView back_btn, search_btn, message_btn;
    private TextView title_text;
    private Context mContext;
    private Realm realm;
    private LoadingView loadingView;
    private LinearLayout noNetBack;
    private TextView title;
    private CourseDetail courseDetail;
    private TextView detail_check_name;
    private TextView detail_des;
    private ImageView finish_normal_btn;
    private ImageView finish_pressed_btn;
    private RelativeLayout finish_layout;
    private ImageView doctor_check_img;
    private AudioPlayer audioPlayer;
    private ProgressBar progressBar;
    /**
     * Whether the audio is currently playing; it only matters after the first play, when
     * firtAudioPlay is false.
     */
    private boolean isAudioPlay = false;
    /**
     * True until the first tap on the audio bar, which calls play() instead of start().
     */
    private boolean firtAudioPlay = true;
    private TextView audio_play_text;
    private ListViewForScrollView detail_list;
    /**
     * One map per related item with keys relation_img, relation_text and relation_cmd, kept in
     * server order; indices 0 and 1 are also what the player's item1 and item2 open.
     */
    private List<Map<String, String>> refrenceList;
    private LinearLayout audioLayout;
    private TextView audio_time;
    private TextView show_more, close_more;
    private WebView courseWebView;

    private MyApplication m_App;
    /**
     * Days left until the due date, clamped to 0 or more; sent as predict_today_date_left in every
     * URL this activity builds.
     */
    private int predict_days_left;
    private ImageView favorite;
    /**
     * Mirrors whether a ClassFavoriteBean with id videoId exists in Realm; set in initView and
     * flipped by the favorite button.
     */
    private boolean isFavorite = false;
    private RelativeLayout video_play;
    private ImageView download;
    /**
     * True only after a detail reply with a non-empty video_url; the download button depends on
     * it.
     */
    private boolean isVideo;
    private DownloadManager downloadManager;
    private PermissionUtil permissionUtil;
    private List<VideoijkBean> list;
    /**
     * Set in initData only when Realm has a DownloadFileBean for this videoId; onSuccessResponse
     * still checks that the file exists before playing it.
     */
    private String videoLocalPath = null;

    private Timer timer;
    /**
     * Study time in minutes, as a decimal string, that the timer waits for before reporting
     * completion; it stays "3" unless the startup data gives a non-empty value.
     */
    private String courseFinishTime = "3";
    /**
     * Seconds since the timer started, one per tick, compared against courseFinishTime * 60.
     */
    private int currentTime = 0;

    private ImageView test;
    private RelativeLayout title_course;
    private List<CourseDetailRelation> relationList;
    /**
     * Parallel to tagListFinal: index i of the tag cloud (names only) is index i here, which
     * carries the id onTagClick sends.
     */
    private List<CourseDetailTag> tagList;
    private TagCloudView tagCloudView;
    private PlayerView player;
    /**
     * Ad settings from video_display with keys title, img, cmd, start_second and end_second; empty
     * until such a block arrives, so the timer skips ad logic while start_second is absent.
     */
    private Map<String, String> adMap;
    /**
     * Whether the ad may be shown when playback is inside its window; cleared by the ad's close
     * button and set again once playback passes end_second.
     */
    private boolean adCanShow = true;
    /**
     * Current playback position in whole seconds, refreshed every timer tick.
     */
    private int videoCurrentTime = 0;

    private ShareAction mShareAction;
    private ImageView share;
    private UMShareListener mShareListener;
    /**
     * Tag names only, handed to the TagCloudView; kept index-aligned with tagList.
     */
    private List<String> tagListFinal;
    private LinearLayout operate_layout;
    /**
     * Album id, title and cover URL from course_album, read by downloadVieo.
     */
    private Map<String, String> albumMap;
    private PowerManager.WakeLock wakeLock;
    private Realm downloadRealm;
    private String AssionId = "";
    private String UserId = "";
    private RelativeLayout refrence_layout;
    private ScrollView scrollView;
    View rootView;
    /**
     * Course id from the launching intent's videoId extra; it keys the detail request, the
     * favorite record, the download record and the downloaded file names.
     */
    private String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Field initializers (timerTask, timeHandler) have already run by this point, so
        // initPlayer can schedule the task.
        super.onCreate(savedInstanceState);
        mContext = this;
        m_App = (MyApplication) getApplication();
        timer = new Timer();
        LayoutInflater layoutInflater = getLayoutInflater();
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_class_detail, null);
        setContentView(rootView);
        MobclickAgent.onEvent(ClassDetialActivity.this,"click_course");
        permissionUtil = PermissionUtil.getUtilInstance(this);
        // The startup value replaces the default only when it is non-null and non-empty.
        if (m_App.isGetStartupDataSuccessfully()) {
            if (m_App.getStartupData().getShareTxt().getCourse_finish_time() != null && !"".equals(m_App.getStartupData().getShareTxt().getCourse_finish_time())) {
                courseFinishTime = m_App.getStartupData().getShareTxt().getCourse_finish_time();
            }
        }
        // Downloads go to ConstData.VideoDownloadPath, created here if missing, and the download
        // pool's core size is set to 3.
        downloadManager = DownloadService.getDownloadManager();
        File fileDir = new File(ConstData.VideoDownloadPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        downloadManager.setTargetFolder(fileDir.toString());
        downloadManager.getThreadPool().setCorePoolSize(3);
        // videoId must be read before initData, which puts it in the detail URL and the Realm
        // lookup.
        videoId = getIntent().getStringExtra("videoId");
        // initData opens the Realm instance that initView queries for the favorite state, so it
        // has to run first.
        initData();
        initView();
        initPlayer();
    }

    private void initData() {
        realm = RealmUtil.getRealmInstance();
        // A due date already passed gives a value of 0 or less, which is clamped to 0 so the
        // server never gets a negative count.
        int daysLeft = CalculateDays.caculate(m_App.getMyDueDate());
        daysLeft = daysLeft <= 0 ? 0 : daysLeft;
        predict_days_left = daysLeft;
        AssionId = APP_Sharedpreference.getSharedpreferences(ClassDetialActivity.this, "token", "");
        UserId = APP_Sharedpreference.getSharedpreferences(ClassDetialActivity.this, "userid", "");
        classDetailUrl = ConstData.ClassDetail + CommonParam.commonParam() + "&status=pregnant&predict_today_date_left=" + predict_days_left + "&id=" + videoId+"&access="+AssionId+"&userid="+UserId;
        userFinishUrl = ConstData.UserFinish + CommonParam.commonParam() + "&status=pregnant&predict_today_date_left=" + predict_days_left+"&access="+AssionId+"&userid="+UserId;
        // Tag 0 marks this as the detail request; the reply is handled in onSuccessResponse, or in
        // onFailResponse on a network error.
        OkHttpUtils.getInstance().getStringWithGet(this, classDetailUrl, 0);
        // A Realm record for this fileId means the video was downloaded; its path is rebuilt from
        // videoId and the same suffix downloadVieo passes to addTask.
        RealmResults<DownloadFileBean> downloadFileBean = realm.where(DownloadFileBean.class).equalTo("fileId", videoId).findAll();
        if (downloadFileBean.size() != 0) {
            videoLocalPath = ConstData.VideoDownloadPath + videoId + ConstData.VideoDownloadType;
        }
        // These containers are created empty here so the timer, click handlers and adapter can
        // read them before any reply arrives.
        adMap = new HashMap<>();
        tagList = new ArrayList<>();
        tagListFinal = new ArrayList<>();
        relationList = new ArrayList<>();
        refrenceList = new ArrayList<>();
    }

    private void initView() {
        noNetBack = (LinearLayout) findViewById(R.id.noNetBack);
        noNetBack.setOnClickListener(this);
        finish_layout = (RelativeLayout) findViewById(R.id.finish_layout);
        doctor_check_img = (ImageView) findViewById(R.id.doctor_check_img);
        audio_play_text = (TextView) findViewById(R.id.audio_play_text);
        title_course = (RelativeLayout) findViewById(R.id.title_course);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        search_btn = (ImageView) findViewById(R.id.search_btn);
        search_btn.setVisibility(View.GONE);
        message_btn = (ImageView) findViewById(R.id.message_btn);
        message_btn.setVisibility(View.GONE);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("课程详情");
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        show_more = (TextView) findViewById(R.id.show_more);
        show_more.setOnClickListener(this);
        close_more = (TextView) findViewById(R.id.close_more);
        close_more.setOnClickListener(this);
        courseWebView = (WebView) findViewById(R.id.detail_webview);
        initWebView();
        refrence_layout = (RelativeLayout) findViewById(R.id.list_refrence_layout);
        video_play = (RelativeLayout) findViewById(R.id.video_play);
        // The player area is given a 16:9 height from the screen width; for example, a width of
        // 1080 px gives 1080 * 9 / 16 = 607 px after integer division.
        int width = mContext.getResources().getDisplayMetrics().widthPixels; // 宽度（PX）
        int hidth = width * 9 / 16;
        LinearLayout.LayoutParams videoParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hidth);
        video_play.setLayoutParams(videoParam);
        tagCloudView = (TagCloudView) rootView.findViewById(R.id.tag_layout);
        // The clicked position indexes tagList, which onSuccessResponse fills in the same order as
        // the names shown in the cloud.
        tagCloudView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
            @Override
            public void onTagClick(int position) {
                MobclickAgent.onEvent(ClassDetialActivity.this,"course_tag");
                Intent intent = new Intent(ClassDetialActivity.this, EncDetailActivity.class);
                intent.putExtra("encId", tagList.get(position).getTagId());
                intent.putExtra("encTitle", tagList.get(position).getTagName());
                startActivity(intent);
            }
        });

        finish_normal_btn = (ImageView) findViewById(R.id.finish_normal_btn);
        finish_normal_btn.setOnClickListener(this);
        finish_pressed_btn = (ImageView) findViewById(R.id.finish_pressed_btn);
        detail_list = (ListViewForScrollView) rootView.findViewById(R.id.detail_list);
        detail_list.setOnItemClickListener(this);
        operate_layout = (LinearLayout) findViewById(R.id.operate_layout);
        title = (TextView) findViewById(R.id.detail_title);
        detail_check_name = (TextView) findViewById(R.id.detail_check_name);
        detail_des = (TextView) findViewById(R.id.detail_des);
        progressBar = (ProgressBar) findViewById(R.id.audio_progress);
        audioPlayer = new AudioPlayer(progressBar);
        audioLayout = (LinearLayout) findViewById(R.id.audio_paly_layout);
        audioLayout.setOnClickListener(this);
        audio_time = (TextView) findViewById(R.id.audio_time);
        favorite = (ImageView) findViewById(R.id.favorite);
        favorite.setOnClickListener(this);
        download = (ImageView) findViewById(R.id.download);
        download.setOnClickListener(this);
        test = (ImageView) findViewById(R.id.test);
        test.setOnClickListener(this);
        share = (ImageView) findViewById(R.id.share);
        share.setOnClickListener(this);

        // The favorite icon starts from Realm, not from the server, so it is correct before the
        // detail reply comes back.
        ClassFavoriteBean classFavoriteBean = realm.where(ClassFavoriteBean.class).equalTo("id", videoId).findFirst();
        if (classFavoriteBean != null) {
            isFavorite = true;
            favorite.setImageResource(R.drawable.favorite_pressed);
        } else {
            isFavorite = false;
            favorite.setImageResource(R.drawable.fav);
        }
    }


    /**
     * JavaScript is on and the page is laid out as a single column at overview width; any
     * exception while setting it up is only printed.
     */
    private void initWebView() {
        try {
            courseWebView.getSettings().setJavaScriptEnabled(true);
            courseWebView.getSettings().setSupportZoom(true);
            courseWebView.getSettings().setBuiltInZoomControls(false);
            courseWebView.getSettings().setUseWideViewPort(true);
            courseWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            courseWebView.getSettings().setLoadWithOverviewMode(true);
            courseWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 700);
                    courseWebView.setLayoutParams(layoutParams);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    courseWebView.setLayoutParams(layoutParams);
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);

                }
            });

            courseWebView.setWebChromeClient(new WebChromeClient() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPlayer() {
        // On each layout pass, a gap of more than 100 px between the window's root height and this
        // view's height is taken as the soft keyboard being open, and the navigation bar is shown;
        // otherwise it is hidden.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rootView.getRootView().getHeight() - rootView.getHeight() > 100) {//这里看键盘的高度大于100的时候才算弹出
                    rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else {
                    rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        });
        PowerManager manager = (PowerManager) getSystemService(POWER_SERVICE);
        // Keeps the screen bright during playback. It is acquired here and again in every
        // onResume, and released in onPause and onBackPressed.
        wakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "liveTAG");
        // With reference counting off, repeated acquire calls from onResume do not stack, so one
        // release is enough to drop the lock.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
        // The player is built over rootView and reports back-image and end-of-video reference
        // clicks to this activity; its play source is set later, in onSuccessResponse.
        player = new PlayerView(this, MyApplication.getInstance(), rootView)
                .setProcessDurationOrientation(0)//横竖屏
                .setScaleType(1)//全屏类型
                .forbidTouch(false)
                .hideSteam(true)
                .hideCenterPlayer(true)
                .setBackImgClickListener(this)
                .setOnRefrenceListClickListener(this);
        // The first tick comes one second after scheduling, then one every second until onDestroy
        // cancels the timer.
        timer.schedule(timerTask, 1000, 1000);
    }

    @Override
    public void onBackPressed() {
        // The player gets first chance at the back key, for example to leave full screen; only if
        // it does not consume it does the activity close and drop the wake lock.
        if (player == null || !player.onBackPressed()) {
            super.onBackPressed();
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }

    @Override
    protected void onPause() {
        // Pausing also pauses the player and asks MediaUtils to mute audio focus, mirrored in
        // onResume.
        super.onPause();
        if (player != null)
            player.onPause();
        MediaUtils.muteAudioFocus(mContext, true);
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null)
            player.onResume();
        MediaUtils.muteAudioFocus(mContext, false);
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup releases the share API and the player, stops further timer ticks, stops the
        // audio and closes the Realm opened in initData.
        super.onDestroy();
        UMShareAPI.get(this).release();
        if (player != null)
            player.onDestroy();
        timer.cancel();
        audioPlayer.stop();
        realm.close();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any open share board is closed first, since it is laid out for the old orientation.
        if (mShareAction != null) {
            mShareAction.close();
        }
        if (player != null) {
            // isLand is true in portrait, so the !isLand branch covers every other orientation:
            // the bar below is hidden and the video fills the parent, while portrait gets back the
            // 16:9 height computed as in initView.
            boolean isLand = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            if (!isLand) {
                operate_layout.setVisibility(View.GONE);
                LinearLayout.LayoutParams videoParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                video_play.setLayoutParams(videoParam);
            } else {
                int width = mContext.getResources().getDisplayMetrics().widthPixels; // 宽度（PX）
                int hidth = width * 9 / 16;
                LinearLayout.LayoutParams videoParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hidth);
                video_play.setLayoutParams(videoParam);
                operate_layout.setVisibility(View.VISIBLE);
            }
            // The player receives refrenceList along with the new configuration.
            player.onConfigurationChanged(newConfig, refrenceList);
        }
    }

    @Override
    public void onSuccessResponse(Call call, String resultBean, int tag) throws IOException {
        // Tag 0 is the course detail reply; tag 1 is the reply to the finish request sent from the
        // button or the timer.
        if (tag == 0) {
            Gson gson = new Gson();
            // The loading and no-network layouts are hidden as soon as any reply text arrives,
            // before it is parsed.
            noNetBack.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            doctor_check_img.setVisibility(View.VISIBLE);
            finish_layout.setVisibility(View.VISIBLE);
            try {
                // Any key read with getString, getJSONObject or getInt that is missing throws
                // JSONException, caught at the end; sections after the failing key are then left
                // as they were.
                JSONObject resultObject = new JSONObject(resultBean);
                if (resultObject.getString("result").equals("ok")) {
                    JSONObject dataObject = resultObject.getJSONObject("data");
                    JSONObject courseDetailObject = dataObject.getJSONObject("course_detail");
                    // courseDetail is assigned before initUMengShare so that the share board's
                    // click callback, which reads it, has data.
                    courseDetail = gson.fromJson(courseDetailObject.toString(), CourseDetail.class);
                    title.setText(courseDetail.getTitle());
                    detail_check_name.setText(courseDetail.getCert());
                    detail_des.setText(courseDetail.getDesc());
                    initUMengShare();
                    // An empty or null question group id shows the no-test icon; the test button
                    // applies the same check before opening anything.
                    if ("".equals(courseDetail.getQuestion_group_id()) || courseDetail.getQuestion_group_id() == null) {
                        test.setImageResource(R.drawable.no_ceshi);
                    } else {
                        test.setImageResource(R.drawable.ceshi);
                    }
                    // Without an article_url the web view and both toggles are hidden; the video
                    // branch below runs later and sets the final web view visibility.
                    if (courseDetailObject.has("article_url")) {
                        courseWebView.loadUrl(courseDetailObject.getString("article_url"));
                    } else {
                        close_more.setVisibility(View.GONE);
                        show_more.setVisibility(View.GONE);
                        courseWebView.setVisibility(View.GONE);
                    }
                    if (courseDetailObject.has("audio_url")) {
                        audioLayout.setVisibility(View.VISIBLE);
                        // Audio is prepared from the URL here, but playback waits for the first
                        // tap on the audio bar; audio_duration is required whenever audio_url is
                        // present.
                        audioPlayer.playUrl(courseDetailObject.getString("audio_url"));
                        audio_time.setText(courseDetailObject.getString("audio_duration"));
                    } else {
                        audioLayout.setVisibility(View.GONE);
                    }
                    // course_album is required, so a reply without it stops parsing here and the
                    // tags, ad, related items, finish state and video are not set.
                    albumMap = new HashMap<>();
                    JSONObject courseAlbumObject = dataObject.getJSONObject("course_album");
                    albumMap.put("albumId", courseAlbumObject.getString("id"));
                    albumMap.put("albumTitle", courseAlbumObject.getString("title"));
                    albumMap.put("albumImg", courseAlbumObject.getString("img"));

                    if (dataObject.has("lore_point")) {
                        JSONArray loreArray = dataObject.getJSONArray("lore_point");
                        // Both tag lists are cleared and refilled together so their indices stay
                        // aligned for onTagClick.
                        tagList.clear();
                        tagListFinal.clear();
                        for (int i = 0; i < loreArray.length(); i++) {
                            JSONObject tagObject = (JSONObject) loreArray.get(i);
                            CourseDetailTag courseDetailTag = new CourseDetailTag();
                            courseDetailTag.setTagId(tagObject.getString("id"));
                            courseDetailTag.setTagName(tagObject.getString("name"));
                            tagList.add(courseDetailTag);
                            tagListFinal.add(tagObject.getString("name"));
                        }
                        tagCloudView.setTags(tagListFinal);
                    }
                    if (dataObject.has("video_display")) {
                        // Values are kept as strings, with the integer seconds turned into text;
                        // the timer parses them back on each tick.
                        JSONObject adObject = dataObject.getJSONObject("video_display");
                        adMap.put("title", adObject.getString("title"));
                        adMap.put("img", adObject.getString("img"));
                        adMap.put("cmd", adObject.get("cmd").toString());
                        adMap.put("start_second", "" + adObject.getInt("start_second"));
                        adMap.put("end_second", "" + adObject.getInt("end_second"));
                    }
                    if (dataObject.has("relation")) {
                        JSONArray relationArray = dataObject.getJSONArray("relation");
                        // refrenceList is cleared and refilled in place, so the adapter, the
                        // player and onConfigurationChanged all use this same list object.
                        refrenceList.clear();
                        for (int i = 0; i < relationArray.length(); i++) {
                            JSONObject relationObject = (JSONObject) relationArray.get(i);
                            Map<String, String> map = new HashMap<>();
                            map.put("relation_img", relationObject.getString("img"));
                            map.put("relation_text", relationObject.getString("title"));
                            map.put("relation_cmd", relationObject.getJSONObject("cmd").toString());
                            refrenceList.add(map);
                        }
                        // An empty relation array hides the related-items section; no adapter is
                        // set in that case.
                        if (refrenceList.size() == 0) {
                            refrence_layout.setVisibility(View.GONE);
                        } else {
                            refrence_layout.setVisibility(View.VISIBLE);
                            DetailActivityListAdapter detailActivityListAdapter = new DetailActivityListAdapter(this, refrenceList);
                            detail_list.setAdapter(detailActivityListAdapter);
                        }
                    }
                    // The server's finish flag chooses which of the two finish buttons is shown;
                    // only finish_normal_btn has a click listener.
                    if (courseDetail.isFinish()) {
                        finish_pressed_btn.setVisibility(View.VISIBLE);
                        finish_normal_btn.setVisibility(View.GONE);
                    } else {
                        finish_pressed_btn.setVisibility(View.GONE);
                        finish_normal_btn.setVisibility(View.VISIBLE);
                    }
                    // An empty or null video_url means an article-only course: the title bar and
                    // the article are shown, the player is hidden and the download icon is grayed
                    // out.
                    if ("".equals(courseDetail.getVideo_url()) || courseDetail.getVideo_url() == null) {
                        title_course.setVisibility(View.VISIBLE);
                        isVideo = false;
                        download.setImageResource(R.drawable.no_down);
                        video_play.setVisibility(View.GONE);
                        close_more.setVisibility(View.GONE);
                        show_more.setVisibility(View.GONE);
                        courseWebView.setVisibility(View.VISIBLE);
                    } else {
                        isVideo = true;
                        title_course.setVisibility(View.GONE);
                        close_more.setVisibility(View.GONE);
                        show_more.setVisibility(View.VISIBLE);
                        courseWebView.setVisibility(View.GONE);
                        video_play.setVisibility(View.VISIBLE);
                        download.setImageResource(R.drawable.down);

                        // The player receives the related items for its end-of-video layout and
                        // the duration from the detail data before any source is set.
                        player.setRefrenceLayout(refrenceList);
                        player.setVideoTotalTime(courseDetail.getVideo_duration());
                        player.showThumbnail(new OnShowThumbnailListener() {
                            @Override
                            public void onShowThumbnail(ImageView ivThumbnail) {
                                Imager.load(ClassDetialActivity.this, courseDetail.getVideo_img(), ivThumbnail);
                            }
                        });
                        VideoijkBean videoijkBean;
                        // A downloaded copy is played only if its file is still on disk;
                        // otherwise, or when no download record was found, the remote URL from
                        // BasicTool.getVideoUrl is used.
                        if (videoLocalPath != null) {//如果视频已下载过，则播放本地视频
                            File f = new File(videoLocalPath);
                            if (f.exists()) {
                                videoijkBean = new VideoijkBean();
                                videoijkBean.setUrl(videoLocalPath);
                                player.setPlaySource(videoijkBean);
                                player.setIsLocalVideo(true);
                            } else {
                                videoijkBean = new VideoijkBean();
                                videoijkBean.setUrl(BasicTool.getVideoUrl(courseDetail.getVideo_url()));
                                player.setTitle(courseDetail.getTitle());
                                player.setPlaySource(videoijkBean);
                                player.setIsLocalVideo(false);
                            }

                        } else {//设置播放地址
                            videoijkBean = new VideoijkBean();
                            videoijkBean.setUrl(BasicTool.getVideoUrl(courseDetail.getVideo_url()));
                            player.setTitle(courseDetail.getTitle());
                            player.setPlaySource(videoijkBean);
                        }


                    }


                } else {
                    // A reply whose result is not "ok" goes to BasicTool with its errcode and
                    // errmsg.
                    BasicTool.dealErrorCodeInJson(mContext, resultObject.getInt("errcode"), resultObject.getString("errmsg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (tag == 1) {
            try {
                JSONObject jsonObject = new JSONObject(resultBean);
                // On success the finish buttons are switched and a toast is shown; the same reply
                // handling serves the button and the timer.
                if (jsonObject.getString("result").equals("ok")) {
                    finish_pressed_btn.setVisibility(View.VISIBLE);
                    finish_normal_btn.setVisibility(View.GONE);
                    ToastUtils.showShort("已完成该课程");
                } else {
                    BasicTool.dealErrorCodeInJson(mContext, jsonObject.getInt("errcode"), jsonObject.getString("errmsg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailResponse(Call call, IOException e, int requestCode) {
        loadingView.setVisibility(View.GONE);
        noNetBack.setVisibility(View.VISIBLE);
    }

    private void initUMengShare() {
        mShareListener = new CustomShareListener(ClassDetialActivity.this);
        // The board lists five platforms; the chosen one gets a web link built from courseDetail's
        // share URL, a title of the app name in brackets followed by the course title, the
        // description and the course image.
        mShareAction = new ShareAction(ClassDetialActivity.this).setDisplayList(
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SMS).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                String videoUrl = courseDetail.getShare_url();
                String title = getString(R.string.unit_left_bracket) + getString(R.string.app_name) + getString(R.string.unit_right_bracket) + courseDetail.getTitle();
                UMWeb web = new UMWeb(videoUrl);
                web.setTitle(title);//标题
                web.setDescription(courseDetail.getDesc());//描述
                web.setThumb(new UMImage(m_Context, courseDetail.getImg()));
                new ShareAction(ClassDetialActivity.this).withMedia(web)
                        .setPlatform(share_media)
                        .setCallback(mShareListener).share();
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Cases are chosen by view id; ids not listed here do nothing.
        switch (view.getId()) {
            case R.id.noNetBack:
                OkHttpUtils.getInstance().getStringWithGet(this, classDetailUrl, 0);
                loadingView.setVisibility(View.VISIBLE);
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.audio_paly_layout:
                // Three states: the first tap calls play() and records a statistics event, then
                // later taps alternate between pause() and start() with isAudioPlay tracking which
                // one comes next.
                if (firtAudioPlay) {
                    MobclickAgent.onEvent(ClassDetialActivity.this,"course_audio");
                    audio_play_text.setText(R.string.pause_play);
                    audioPlayer.play();
                    isAudioPlay = true;
                    firtAudioPlay = false;
                } else {
                    if (isAudioPlay) {
                        audio_play_text.setText(R.string.start_play);
                        audioPlayer.pause();
                        isAudioPlay = false;
                    } else {
                        audio_play_text.setText(R.string.pause_play);
                        audioPlayer.start();
                        isAudioPlay = true;
                    }
                }
                break;
            // show_more and close_more swap visibility with each other and show or hide the
            // article web view.
            case R.id.show_more:
                MobclickAgent.onEvent(ClassDetialActivity.this,"course_article");
                courseWebView.setVisibility(View.VISIBLE);
                show_more.setVisibility(View.GONE);
                close_more.setVisibility(View.VISIBLE);
                break;
            case R.id.close_more:
                courseWebView.setVisibility(View.GONE);
                show_more.setVisibility(View.VISIBLE);
                close_more.setVisibility(View.GONE);
                break;
            case R.id.finish_normal_btn:
                // Only a logged-in user can send the finish request, with a JSON body of the
                // course id and type "course"; others are sent to the login screen.
                if (BasicTool.isLoginState(ClassDetialActivity.this)) {
                    MobclickAgent.onEvent(ClassDetialActivity.this,"finish_course");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", videoId);
                        jsonObject.put("type", "course");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    OkHttpUtils.getInstance().getStringWithPost(this, jsonObject.toString(), userFinishUrl, 1);
                } else {//未登录
                    startActivity(new Intent(m_Context, LogInActivity.class));
                }
                break;
            case R.id.favorite:
                MobclickAgent.onEvent(ClassDetialActivity.this,"corse_favorite");
                Date date = new Date();
                // The date kept with a favorite is formatted by this pattern as year, month and
                // day.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd");
                String dateNow = simpleDateFormat.format(date);
                // Removing looks up the record by videoId again, while adding needs courseDetail
                // to be loaded; before the detail reply, a tap on an unfavorited course does
                // nothing.
                if (isFavorite) {
                    ClassFavoriteBean classFavoriteBean = realm.where(ClassFavoriteBean.class).equalTo("id", videoId).findFirst();
                    realm.beginTransaction();
                    classFavoriteBean.deleteFromRealm();
                    realm.commitTransaction();
                    favorite.setImageResource(R.drawable.fav);
                    ToastUtils.showShort(R.string.post_detail_collect_cancle);
                    isFavorite = false;
                } else if (courseDetail != null) {
                    realm.beginTransaction();
                    ClassFavoriteBean classFavoriteBean = realm.createObject(ClassFavoriteBean.class);
                    classFavoriteBean.setId(videoId);
                    classFavoriteBean.setImgUrl(courseDetail.getImg());
                    classFavoriteBean.setTitle(courseDetail.getTitle());
                    classFavoriteBean.setDate(dateNow);
                    realm.commitTransaction();
                    ToastUtils.showShort(R.string.post_detail_collect_successful);
                    favorite.setImageResource(R.drawable.favorite_pressed);
                    isFavorite = true;
                }
                break;
            case R.id.download:
                if (isVideo) {
                    MobclickAgent.onEvent(ClassDetialActivity.this,"course_download");
                    // Only READ_EXTERNAL_STORAGE is checked here; when it is not granted, a toast
                    // is shown and no permission request is made.
                    boolean hasPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                    if (hasPermission) {
                        downloadVieo();
                    } else {
                        ToastUtils.showShort("需要打开存储权限才能操作");
                    }
                } else {
                    ToastUtils.showShort("文章不支持下载");
                }
                break;
            case R.id.test:
                MobclickAgent.onEvent(ClassDetialActivity.this,"course_test");
                // Before the detail reply arrives, the test button only records the statistics
                // event.
                if (courseDetail == null) {
                    break;
                }
                if ("".equals(courseDetail.getQuestion_group_id()) || courseDetail.getQuestion_group_id() == null) {
                    ToastUtils.showShort("当前课程暂时没有测试题");
                } else {
                    // The test page opens in ApplistAlertActivity with a URL built from the
                    // question group id and the same common parameters as the detail request.
                    Intent intent = new Intent(this, ApplistAlertActivity.class);
                    String url = ConstData.CourseTest + CommonParam.commonParam() + "&status=pregnant&predict_today_date_left=" + predict_days_left + "&id=" + courseDetail.getQuestion_group_id();
                    intent.putExtra("url", url);
                    intent.putExtra("share_enabled", "2");
                    intent.putExtra("title", "测试题");
                    intent.putExtra("set_cookie", false);
                    startActivity(intent);
                }
                break;
            case R.id.share:
                // mShareAction exists only after a detail reply has called initUMengShare.
                if (mShareAction != null) {
                    mShareAction.open();
                }
                break;
        }
    }


    /**
     * Reached only when isVideo is true, which the detail reply sets only after albumMap and
     * courseDetail are filled.
     */
    private void downloadVieo() {
        String albumIconUrl = albumMap.get("albumImg");
        String albumName = albumMap.get("albumTitle");
        String albumId = albumMap.get("albumId");
        String iconUrl = courseDetail.getVideo_img();
        String videoUrl = BasicTool.getVideoUrl(courseDetail.getVideo_download());
        String videoName = courseDetail.getTitle();
        DownloadModel downloadModel = new DownloadModel();

        downloadModel.setId(videoId);
        downloadModel.setName(videoName);
        downloadModel.setUrl(videoUrl);
        downloadModel.setIconUrl(iconUrl);
        downloadModel.setAlbumId(albumId);
        downloadModel.setAlbumName(albumName);

        // Thumbnails and the album cover go in VideoImgDownloadPath, created here if missing.
        File fileDir = new File(ConstData.VideoImgDownloadPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        boolean isDownload = false;
        boolean isAlbumImgDownload = false;
        // A video counts as downloaded when any Realm DownloadFileBean has this fileId.
        RealmResults<DownloadFileBean> videoDownloadedResult = realm.where(DownloadFileBean.class).findAll();
        for (DownloadFileBean downloadFileBean : videoDownloadedResult) {
            if (videoId.equals(downloadFileBean.getFileId())) {
                isDownload = true;
                break;
            }
        }
        // The album cover counts as present when that folder has a file named albumId plus
        // VideoAlbumImgType, so a cover shared by several videos in the album is fetched only
        // once.
        File img = new File(ConstData.VideoImgDownloadPath);
        File[] imgList = img.listFiles();
        if (imgList.length != 0) {
            for (int i = 0; i < imgList.length; i++) {
                if (imgList[i].isFile()) {
                    if ((downloadModel.getAlbumId() + ConstData.VideoAlbumImgType).equals(imgList[i].getName())) {
                        isAlbumImgDownload = true;
                        break;
                    }
                }
            }
        }

        // Order of checks: already downloaded, then already queued in the download manager under
        // this id, and only otherwise are the images fetched and the video task added.
        if (isDownload) {
            ToastUtils.showShort("该视频已经下载");
        } else {
            if (downloadManager.getDownloadInfo(downloadModel.getId()) != null) {
                ToastUtils.showShort("已在缓存队列中");
            } else {
                if (!isAlbumImgDownload) {
                    OkHttpUtils.getInstance().fileDownload(ClassDetialActivity.this, albumIconUrl, fileDir.toString(), albumId + ConstData.VideoAlbumImgType);
                }
                OkHttpUtils.getInstance().fileDownload(ClassDetialActivity.this, iconUrl, fileDir.toString(), videoId + ConstData.VideoImgType);
                GetRequest request = OkGo.get(downloadModel.getUrl());
                // The file name videoId + VideoDownloadType is the name initData rebuilds as
                // videoLocalPath, and DownloadingFragment.SaveOnFinish is passed as the task's
                // callback.
                downloadManager.addTask(videoId + ConstData.VideoDownloadType, downloadModel.getId(), downloadModel, request, new DownloadingFragment.SaveOnFinish());
                ToastUtils.showShort("开始下载视频");
            }
        }
    }

    @Override
    public void onDownloadProgress(long currentSize, long totalSize, boolean done) {

    }

    @Override
    public void onDownloadSuccess(Response response) {

    }

    @Override
    public void onDownloadFailed(Exception eBase) {

    }


    /**
     * Posts to timeHandler so that the per-second work runs on the handler's thread instead of the
     * Timer thread.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            timeHandler.sendEmptyMessage(0);
        }
    };

    // 每秒计时：学满 courseFinishTime 分钟后上报完成，并按播放进度显示或关闭视频广告
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                currentTime++;
                // This equality fires once, on the tick where the count reaches the minutes times
                // 60; for example "3" triggers on tick 180, about three minutes after the timer
                // starts, whether or not anything is playing.
                if (currentTime == Integer.parseInt(courseFinishTime) * 60) {
                    if (BasicTool.isLoginState(ClassDetialActivity.this)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("id", videoId);
                            jsonObject.put("type", "course");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        OkHttpUtils.getInstance().getStringWithPost(ClassDetialActivity.this, jsonObject.toString(), userFinishUrl, 1);
                    }
                }
                // The position is in milliseconds and is turned into whole seconds; for example,
                // 65400 becomes 65.
                videoCurrentTime = player.getCurrentPosition() / 1000;
                if (adMap.get("start_second") != null) {
                    if (adCanShow) {
                        // With start_second 10 and end_second 20, ticks at 10 through 20 show the
                        // ad while adCanShow is true, and ticks after 20 close it and allow it
                        // again.
                        if (videoCurrentTime >= Integer.parseInt(adMap.get("start_second"))) {
                            player.setRefrenceAdLayoutShow(adMap.get("img"));
                        }
                    }
                    if (videoCurrentTime > Integer.parseInt(adMap.get("end_second"))) {
                        player.setRefrenceAdLayoutClose();
                        adCanShow = true;
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onFirstBackImgClickListener() {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        MobclickAgent.onEvent(ClassDetialActivity.this,"course_relate");
        try {
            CMDUtil.cmdUtil(mContext, new JSONObject(refrenceList.get(i).get("relation_cmd")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefrenceListClick(View view) {
        // item1 and item2 open the first and second related items, and the ad image runs adMap's
        // cmd and then closes the ad layout.
        switch (view.getId()) {
            case R.id.item1:
                MobclickAgent.onEvent(ClassDetialActivity.this,"videofinish_cmd");
                try {
                    CMDUtil.cmdUtil(mContext, new JSONObject(refrenceList.get(0).get("relation_cmd")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.item2:
                MobclickAgent.onEvent(ClassDetialActivity.this,"videofinish_cmd");
                try {
                    CMDUtil.cmdUtil(mContext, new JSONObject(refrenceList.get(1).get("relation_cmd")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.refrence_ad_img:
                MobclickAgent.onEvent(ClassDetialActivity.this,"videoing_cmd");
                try {
                    CMDUtil.cmdUtil(mContext, new JSONObject(adMap.get("cmd")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                player.setRefrenceAdLayoutClose();
                break;
            case R.id.refrence_ad_close:
                // adCanShow is set to false so the timer does not reopen the ad until playback
                // passes end_second.
                player.setRefrenceAdLayoutClose();
                adCanShow = false;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the apps opened for sharing are passed on to the share API so that this
        // activity's share callbacks can be called.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the activity through a WeakReference; mActivity.get() returns null once the activity
     * has been collected.
     */
    private static class CustomShareListener implements UMShareListener {
        private WeakReference<ClassDetialActivity> mActivity;

        private CustomShareListener(ClassDetialActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The platform named WEIXIN_FAVORITE gets a favorite toast, and no points notification
            // is sent for it.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                // Points for "share_article" are sent only for platforms outside this excluded
                // set, which includes SMS, the one board option in it.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST

                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    BasicTool.pointsNotifyFromClient(mActivity.get(), "share_article");
                }
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Failures are reported with a toast and a debug log only for platforms outside the
            // same excluded set that onResult uses.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST

                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(mActivity.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                if (t != null) {
                    Log.d("throw", "throw:" + t.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    }
}
