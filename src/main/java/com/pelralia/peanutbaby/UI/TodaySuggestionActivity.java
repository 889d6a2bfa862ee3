/*
 * Shows one daily suggestion article. It fetches a JSON description keyed by the suggestion id and
 * the user's days left, then fills an embedded web page, a video tile, a filtered related-reading
 * list and a related-discussion list. onCreate sets the layout, builds the share board, records
 * the context and resolves the id before initTitleBar, initNoNetAndLoadingView and initView run,
 * because those read the id and context, and initView ends by calling getData, which toggles the
 * loading and no-net views. The Volley response handler copies the article fields into fields that
 * later drive favouriting, sharing and the JavaScript bridge, and it sets hasData, which gates the
 * title-bar favourite and share icons. Two FinalDb databases keyed by suggestion id keep state
 * across visits: one holds favourites, and the other records whether an article was marked read.
 * Sharing goes through the Umeng share board or two direct platform buttons, and
 * CustomShareListener reports the results.
 */
package com.pelralia.peanutbaby.UI;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Data.DailySuggestionCell;
import com.pelralia.peanutbaby.Data.FavouriteDailyRecommend;
import com.pelralia.peanutbaby.Data.PostListData;
import com.pelralia.peanutbaby.Data.SuggestionSaveData;
import com.pelralia.peanutbaby.LinearListView.LinearListView;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.loadingview.LoadingView;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CMDUtil;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.Util.xinutil.JavaScriptInterface;
import com.pelralia.peanutbaby.Util.xinutil.ToastUtils;
import com.pelralia.peanutbaby.adapter.DailyDiscussAdapter;
import com.pelralia.peanutbaby.adapter.RelatedReadAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodaySuggestionActivity extends BaseActivity {
    /**
     * Log tag used by the Volley error listener and by the related-reading click log.
     */
    private final String TAG = "TodaySuggestionActivity";

    private JsonObjectRequest getDataRequest;
    /**
     * Created lazily on the first getData call and reused when the no-net image triggers a retry;
     * stopped in onDestroy.
     */
    private RequestQueue mQueue;
    ImageView titleBackImage;
    ImageView titleFavouriteImage;
    ImageView titleShareImage;
    private ScrollView todaySuggestionScroll;
    private ImageView todaySuggestionVideoImage;
    private ImageView todaySuggestionVideoMask;
    private ImageView mIvMustReadArticle;
    private CardView card_all_must_read_article;
    private TextView todaySuggestionRelatedVideoTitle;
    private LinearListView todaySuggestionRelatedReadList;
    private LinearListView todaySuggestionRelatedDiscussionList;
    private WebView todaySuggestionWeb;
    private Button todaySuggestionBottomButton;
    private RelativeLayout todaySuggestionRelativeBack;

    private ImageView iv_share_wechat_pic;
    private ImageView iv_share_friend_circle_pic;
    private ImageView iv_share_more;

    private LinearLayout noNetBack;
    private ImageView noNetImage;
    private ImageView loadingImage;
    private LoadingView loadingView;

    /**
     * Assigned to this in onCreate after initUmengConfig but before initTitleBar, which needs it
     * to open the favourite database.
     */
    private Context m_Context;
    /**
     * pageUrl stays null until a response carries "pageurl"; it is the page loaded into the web
     * view, the origin the JavaScript bridge accepts, and a column of the saved favourite.
     */
    private String videoThumbnail, pageUrl;
    /**
     * Volatile because onPageStarted writes it on the UI thread, while JavascriptInterface methods
     * such as solvecmd are called on a separate WebView thread.
     */
    private volatile String currentWebUrl;
    private String videoId, videoTitle;
    /**
     * Never null after onCreate: a missing "id" extra becomes "", so URL encoding and the FinalDb
     * lookups always get a key.
     */
    private String suggestionId = "";
    /**
     * Empty until the first successful response; the share board appends the common query
     * parameters to it.
     */
    private String suggestShareUrl;
    /**
     * titleString starts as the app name and imgUrlString as "", so a favourite or share made
     * before the response still has values; infoString is the "desc" extra and may be null.
     */
    private String titleString, infoString, imgUrlString;
    /**
     * -1 until the response supplies "dayleft"; addFavourite turns it into a due-date string.
     */
    private int suggestDayLeft;
    /**
     * True while a FavouriteDailyRecommend row with this suggestion id exists; it decides whether
     * a star tap adds or removes one.
     */
    private boolean saveState = false;
    /**
     * Command object from the video section, handed to CMDUtil when the video thumbnail is tapped.
     */
    private JSONObject videoCMD;
    /**
     * When onResume sees a positive value, it logs a share-success event and notifies points, then
     * resets the value to 0 in both branches.
     */
    private int shareNum = 0;

    /**
     * Set only in refreshViewByData; until then the title-bar favourite and share icons show the
     * no-net toast instead of acting.
     */
    private boolean hasData = false;

    /**
     * Handle to the "SuggestionDetailTable" read-state database; it is re-created before each use
     * and reassigned by dealRelatedReadView, while favourites use local handles to a different
     * database.
     */
    private FinalDb finalDb;

    /*相关阅读-START*/
    private RelativeLayout relativelayout_content;//动态添加loadingview的父布局
    /**
     * Both adapters are rebuilt on each refresh, always over the same relatedRead and
     * relatedDiscuss list objects.
     */
    private RelatedReadAdapter readAdapter;
    private DailyDiscussAdapter mDailyDiscussAdapter;
    /**
     * Copied from the optional "must" flag of the response data; it decides whether the must-read
     * card is shown.
     */
    boolean hasMust = false;
    /**
     * Cleared and refilled on each response, so a retry never appends duplicates; item clicks
     * index into this filtered list, which is also what the adapter displays.
     */
    private ArrayList<DailySuggestionCell> relatedRead = new ArrayList<DailySuggestionCell>();
    private ArrayList<PostListData> relatedDiscuss = new ArrayList<PostListData>();
    /**
     * Handles taps on child views inside a discussion row; only the circle name reacts, opening
     * that post's circle, while whole-row taps go through the list's own item listener.
     */
    private DailyDiscussAdapter.DailyDiscussClickListener relatedDiscussClickListener = new DailyDiscussAdapter.DailyDiscussClickListener() {
        @Override
        public void dailyDiscussOnClick(int position, View v) {
            switch (v.getId()) {
                case R.id.circleName:
                    CirclePostListActivity.intentTo(m_Context, relatedDiscuss.get(position).getCircleId());
                    break;
                default:
                    break;
            }
        }
    };
    /*相关阅读-END*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runtime permissions exist only from API 23, so older devices skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // 10个权限
            String[] mPermissionList = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_LOGS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.SET_DEBUG_APP,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_APN_SETTINGS,
            };
            // The request is made on every creation with request code 123; layout and data loading
            // continue without waiting for the user's answer.
            ActivityCompat.requestPermissions(this, mPermissionList, 123);

        }

        // Must precede the init methods, because all of them look up views from this layout.
        setContentView(R.layout.activity_today_suggestion);

        /**umeng*/
        initUmengConfig();
        /**umeng*/

        m_Context = this;

        // The "id" and "desc" keys match those written by newIntent.
        Intent intent = getIntent();
        suggestionId = intent.getStringExtra("id");
        infoString = intent.getStringExtra("desc");

        // Defaults so that a share or favourite built before the response finishes has a title, an
        // empty image URL, an empty share URL and a day count of -1.
        titleString = getString(R.string.app_name);
        imgUrlString = "";
        suggestShareUrl = "";
        suggestDayLeft = -1;

        if (suggestionId == null)
            suggestionId = "";

        // initTitleBar reads the favourite state with suggestionId and m_Context, so it runs after
        // both are set; the loading view must exist before initView because initView ends with
        // getData, which shows or hides loadingView and noNetBack.
        initTitleBar();
        initNoNetAndLoadingView();//必须在initView()之前
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("TodaySuggestionActivity");

        // A positive count triggers the success event and, for a logged-in user, a "share_article"
        // points notification.
        if (shareNum > 0) {
            MobclickAgent.onEvent(m_Context, "PassageShareSuccess");
            shareNum = 0;
            // 分享文章
            if (BasicTool.isLoginState(m_Context)) {
                BasicTool.pointsNotifyFromClient(m_Context, "share_article");
            }
        } else
            shareNum = 0;
    }

    /**
     * Ends the analytics session and page started in onResume; the two calls are meant to come in
     * pairs.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("TodaySuggestionActivity");
    }

    /**
     * Builds the launch intent; "desc" later becomes the share description and the favourite's
     * info text.
     */
    public static Intent newIntent(Context context, String id, String desc) {
        Intent intent = new Intent(context, TodaySuggestionActivity.class);
        intent.putExtra("id",  id);
        intent.putExtra("desc",  desc);

        return intent;
    }
    /**
     * Starts the page from any Context; the caller must supply a context that can start an
     * activity.
     */
    public static void intentTo(Context context,  String id, String desc) {
        context.startActivity(newIntent(context, id, desc));
    }

    /**
     * Everything is inside one try block, so an exception part-way leaves the later icons without
     * click listeners.
     */
    private void initTitleBar() {
        try {
            TextView titleTitle = (TextView) findViewById(R.id.titleTitle);
            titleBackImage = (ImageView) findViewById(R.id.titleBackImage);
            titleFavouriteImage = (ImageView) findViewById(R.id.titleFavouriteImage);
            titleShareImage = (ImageView) findViewById(R.id.titleShareImage);

            titleTitle.setText(getString(R.string.today_suggestion_webview_title));

            BasicTool.showDrawablePic(titleBackImage, R.drawable.back_button, false);

            titleBackImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            /***** deal favourite *****/
            FinalDb finalDb = FinalDb.create(m_Context, "FavouriteDailyRecommendDB");

            // This local handle shadows the field and opens the favourite database, not the
            // read-state table; a row found by suggestion id means the article is already
            // favourited.
            FavouriteDailyRecommend recommend = finalDb.findById(suggestionId, FavouriteDailyRecommend.class);
            if (recommend != null)
                saveState = true;
            else
                saveState = false;

            // Sets the starting star image; clickFavourite swaps it as the state changes.
            if (saveState)
                showDrawablePic(titleFavouriteImage, R.drawable.star_select);
            else
                showDrawablePic(titleFavouriteImage, R.drawable.star_unselect);

            titleFavouriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Favouriting needs the title, image, share URL and day count from the
                    // response, so it waits for hasData.
                    if (hasData)
                        clickFavourite();
                    else
                        showToast(getString(R.string.toast_no_net));
                }
            });
            showDrawablePic(titleShareImage, R.drawable.share_button_white);
            // Opens the same share board as the "more" button, but only after data has loaded.
            titleShareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hasData)

                        clickShare();
                    else
                        showToast(getString(R.string.toast_no_net));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The loading view is created in code and added centered into relativelayout_content, full
     * width and content height.
     */
    private void initNoNetAndLoadingView() {
        try {
            relativelayout_content = (RelativeLayout) findViewById(R.id.relativelayout_content);
            RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingView = new LoadingView(this);
            loadingView.setLayoutParams(lpParams);//设置布局样式
            relativelayout_content.addView(loadingView);//放到父布局中


            noNetBack = (LinearLayout) findViewById(R.id.noNetBack);
            noNetImage = (ImageView) findViewById(R.id.noNetImage);
            loadingImage = (ImageView) findViewById(R.id.loadingImage);
            BasicTool.showDrawablePic(noNetImage, R.drawable.no_net_image, false);
            BasicTool.showDrawablePic(loadingImage, R.drawable.loading_image, false);
            // Hidden at start; only dealViewWhenGetDataFail makes the no-net view visible.
            noNetBack.setVisibility(View.GONE);
            // Tapping the no-net picture retries the whole fetch.
            noNetImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickNoNetImage();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A retry runs getData again, which reuses the request queue and replaces getDataRequest with
     * the new request.
     */
    private void clickNoNetImage() {
        getData();
    }
    /**
     * Binds the content views, wires the inline share buttons, sets the bottom button from stored
     * read state, then starts the first fetch.
     */
    private void initView() {
        try {
            /**
             * find views by id
             */
            todaySuggestionScroll = (ScrollView) findViewById(R.id.todaySuggestionScroll);
            todaySuggestionRelativeBack = (RelativeLayout) findViewById(R.id.todaySuggestionRelativeBack);
            todaySuggestionVideoImage = (ImageView) findViewById(R.id.todaySuggestionVideoImage);
            todaySuggestionVideoMask = (ImageView) findViewById(R.id.todaySuggestionVideoMask);
            mIvMustReadArticle = (ImageView) findViewById(R.id.iv_all_must_read_article);
            card_all_must_read_article = (CardView) findViewById(R.id.card_all_must_read_article);
            todaySuggestionRelatedVideoTitle = (TextView) findViewById(R.id.todaySuggestionRelatedVideoTitle);
            todaySuggestionRelatedReadList = (LinearListView) findViewById(R.id.todaySuggestionRelatedReadList);
            todaySuggestionRelatedDiscussionList = (LinearListView) findViewById(R.id.todaySuggestionRelatedDiscussionList);
            todaySuggestionBottomButton = (Button) findViewById(R.id.todaySuggestionBottomButton);
            todaySuggestionWeb = (WebView) findViewById(R.id.todaySuggestionWeb);
            iv_share_wechat_pic = (ImageView) findViewById(R.id.iv_share_wechat_pic);
            iv_share_friend_circle_pic = (ImageView) findViewById(R.id.iv_share_friend_circle_pic);
            iv_share_more = (ImageView) findViewById(R.id.iv_share_more);
            showDrawablePic(iv_share_wechat_pic, R.drawable.share_wechat);
            showDrawablePic(iv_share_friend_circle_pic, R.drawable.share_friend_circle);
            // Both inline buttons skip the share board and share a link built from videoId, not
            // the article's share URL.
            iv_share_wechat_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareInWechat();
                }
            });
            iv_share_friend_circle_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareInwxCircle();
                }
            });
            showDrawablePic(iv_share_more, R.drawable.share_more);
            // "More" opens the full share board; unlike the title-bar icon, it does not check
            // hasData.
            iv_share_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickShare();
                }
            });

            /***** deal todaySuggestionBottomButton *****/
            dealTodaySuggestionBottomButton();

            /*** get data */
            getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Decides whether to show the "mark as read" button from the stored SuggestionSaveData row.
     * With no row, or a row whose read flag is false, the button shows. It runs at start and again
     * after each successful load, because dealViewWhenLoadingData always hides the button.
     */
    private void dealTodaySuggestionBottomButton() {
        // deal with finalDB
        finalDb = FinalDb.create(m_Context, "SuggestionDetailTable");
        // findById returns null when this id was never stored, which counts as unread.
        SuggestionSaveData saveData = finalDb.findById(suggestionId, SuggestionSaveData.class);

        boolean isRead = false;
        if (saveData != null)
            isRead = saveData.isAlreadyRead();

        if (isRead)
            hideTodaySuggestionBottomButton();
        else {
            showTodaySuggestionBottomButton();
            // A click notifies "read_article" points for a logged-in user, stores the read flag,
            // and hides the button.
            todaySuggestionBottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BasicTool.isLoginState(m_Context)) {
                        BasicTool.pointsNotifyFromClient(m_Context, "read_article");
                    }
                    try {
                        finalDb = FinalDb.create(m_Context, "SuggestionDetailTable");
                        SuggestionSaveData saveData = new SuggestionSaveData(suggestionId, true);
                        // Deleting first makes the save a replace, so an earlier row for this id
                        // does not stay next to the new one with the read flag set.
                        finalDb.deleteById(SuggestionSaveData.class, suggestionId);
                        finalDb.save(saveData);
                    } catch (Exception ex) {
                        ToastUtils.showLong(ex.toString());
                        ex.printStackTrace();
                    }
                    // The button hides even if the write above threw; on the next load, the stored
                    // flag alone decides whether it returns.
                    hideTodaySuggestionBottomButton();
                }
            });
        }
    }

    /**
     * The bottom padding of dip2px(50) is set while the button shows and cleared when it hides, so
     * the last content is not covered by the button.
     */
    private void showTodaySuggestionBottomButton() {
        todaySuggestionBottomButton.setVisibility(View.VISIBLE);
        todaySuggestionRelativeBack.setPadding(0, 0, 0, dip2px(50));
    }

    /**
     * Both the button and the padding are removed together, so the content reaches the bottom edge
     * again.
     */
    private void hideTodaySuggestionBottomButton() {
        todaySuggestionBottomButton.setVisibility(View.GONE);
        todaySuggestionRelativeBack.setPadding(0, 0, 0, 0);
    }
    /**
     * Builds the request from the common params, the suggestion id and the days left, and sends it
     * on this page's queue. A result other than RightResult shows the no-network view.
     */
    private void getData() {
        try {
            // The scroll content, bottom button and no-net view are hidden before the request, so
            // only the loading view shows.
            dealViewWhenLoadingData();

            // getURL
            String urlString = null;

            // Example: id "a b" and 120 days left give head + common params +
            // "&id=a+b&dayleft=120", since URLEncoder encodes a space as "+".
            urlString = ConstData.DailySuggestionURLHead + CommonParam.commonParam()
                    + "&id=" + URLEncoder.encode(suggestionId, "UTF-8")
                    + "&dayleft=" + URLEncoder.encode("" + getDayLeftFromToday(), "UTF-8");

            // Held in a field, so only this page's most recently created request is reachable for
            // cancel() in onDestroy.
            getDataRequest = new JsonObjectRequest(urlString, null
                    , new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A missing key read with getString, getJSONObject or getInt throws
                        // JSONException, which the catch below turns into the no-net view.
                        String result = response.getString("result");
                        if (result.equals(ConstData.RightResult)) {
                            /*** get properties from JSONObject*/
                            JSONObject jsonData = response.getJSONObject("data");
                            // optBoolean lets a response without "must" count as false instead of
                            // failing the parse.
                            hasMust = jsonData.optBoolean("must", false);

                            JSONObject jsonSections = jsonData.getJSONObject("sections");

                            JSONObject jsonSuggest = jsonSections.getJSONObject("suggest");

                            JSONObject jsonSuggestContent = jsonSuggest.getJSONObject("content");

                            suggestShareUrl = jsonSuggestContent.getString("share");
                            // "pageurl" is optional; without it pageUrl keeps its earlier value,
                            // null on a first load, and refreshViewByData skips the web view.
                            if(jsonSuggestContent.has("pageurl"))
                                pageUrl = jsonSuggestContent.getString("pageurl");
                            titleString = jsonSuggestContent.getString("title");
                            imgUrlString = jsonSuggestContent.getString("imgurl");
                            // Required; getInt throws if "dayleft" is absent or is not a number.
                            suggestDayLeft = jsonSuggestContent.getInt("dayleft");

                            JSONObject jsonVideo = jsonSections.getJSONObject("video_album");

                            JSONObject jsonVideoContent = jsonVideo.getJSONObject("content");

                            videoId = jsonVideoContent.getString("id");
                            videoTitle = jsonVideoContent.getString("title");
                            videoThumbnail = jsonVideoContent.getString("thumbnail");

                            videoCMD = jsonVideoContent.getJSONObject("cmd");

                            JSONObject jsonRead = jsonSections.getJSONObject("read");
                            // dealRelatedReadView catches its own exceptions, so a malformed read
                            // section leaves the list partly filled without failing the page.
                            dealRelatedReadView(jsonRead);
                            JSONObject jsonDiscuss = jsonSections.getJSONObject("discuss");
                            JSONObject jsonDiscussContent = jsonDiscuss.getJSONObject("content");

                            JSONArray jsonDiscussContentArray = jsonDiscussContent.getJSONArray("items");
                            // Cleared before the loop so a retry does not keep earlier posts.
                            relatedDiscuss.clear();
                            for (int i = 0; i < jsonDiscussContentArray.length(); i++) {
                                JSONObject jsonRead1 = jsonDiscussContentArray.getJSONObject(i);
                                // Items that carry a "referral" key are skipped. Each other item
                                // must have all eight fields, or the exception leaves the list
                                // partly filled and sends the whole response to the failure view.
                                if(!jsonRead1.has("referral"))
                                {
                                    PostListData post = new PostListData(jsonRead1.getString("id"), jsonRead1.getString("title")
                                            , jsonRead1.getString("circle"), jsonRead1.getString("circleid")
                                            , jsonRead1.getBoolean("picture"), jsonRead1.getBoolean("essence")
                                            , jsonRead1.getInt("replynum"), jsonRead1.getString("author_head"));
                                    relatedDiscuss.add(post);
                                }
                            }

                            // Runs only after every section has parsed, so the views never show a
                            // mix of old and new fields.
                            refreshViewByData();
                        } else {
                            // A non-success result must still carry "errcode" and "errmsg";
                            // BasicTool handles them before the no-net view is shown.
                            int errCode = response.getInt("errcode");
                            String errMsg = response.getString("errmsg");

                            BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
                            dealViewWhenGetDataFail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dealViewWhenGetDataFail();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, error.getMessage(), error);
                    dealViewWhenGetDataFail();
                }
            });

            // The queue is made once and kept for retries; mQueue.add then sends the request
            // asynchronously.
            if (mQueue == null)
                mQueue = Volley.newRequestQueue(m_Context);
            mQueue.add(getDataRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills relatedRead from the read section, dropping some "must" items. Example: items [must,
     * must-read-already, must, must, normal] give index 0 (always kept, and not counted), skip
     * index 1, keep 2 (count 1) and 3 (count 2), then keep the normal item, so four rows result.
     */
    private void dealRelatedReadView(JSONObject jsonRead) {
        try {
            JSONObject jsonContent = jsonRead.getJSONObject("content");
            JSONArray jsonArray = jsonContent.getJSONArray("items");

            relatedRead.clear();
            int mustNum = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);

                // This local shadows the page's suggestionId; it is the item's own id, used to
                // look up that article's read flag.
                String suggestionId = item.getString("id");
                boolean must = item.getBoolean("must");
                DailySuggestionCell sug = new DailySuggestionCell(item.getString("id"), item.getString("imgurl")
                        , item.getString("summary"), item.getString("title"), "", "", must);
                if (item.has("tag"))
                    sug.setTagWeek(item.getString("tag"));
                if (item.has("tag_2"))
                    sug.setTagOfficial(item.getString("tag_2"));
                // deal with must articles show in relatedread position
                // the first item is always shown; later must articles only if not read, at most 2
                boolean isRead = false;
                // The read-state database is reopened for every item, and the handle is stored in
                // the shared field.
                finalDb = FinalDb.create(m_Context, "SuggestionDetailTable");
                SuggestionSaveData saveData = finalDb.findById(suggestionId, SuggestionSaveData.class);
                if (saveData != null)
                    isRead = saveData.isAlreadyRead();

                // A must item at index 0 is added whatever its read state; later must items are
                // added only while fewer than two unread ones have been added.
                if (must) {
                    if (i == 0)
                        relatedRead.add(sug);
                    else {
                        if (mustNum < 2) {
                            if (!isRead) {
                                mustNum++;
                                relatedRead.add(sug);
                            }
                        }
                    }
                } else {
                    relatedRead.add(sug);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the content view, re-evaluates the bottom button, marks data as present, then
     * binds every section from the parsed fields.
     */
    private void refreshViewByData() {
        dealViewWhenGetDataSucceed();

        hasData = true;
        // The web view is loaded only for a non-empty pageUrl; otherwise it keeps whatever it held
        // before.
        if(pageUrl!=null&&!pageUrl.equals(""))
            initWebView();

        if (hasMust) {
            // The listener is attached only on the GONE-to-VISIBLE change, so repeated refreshes
            // do not re-register it.
            if (card_all_must_read_article.getVisibility() == View.GONE) {
                card_all_must_read_article.setVisibility(View.VISIBLE);

                BasicTool.showDrawablePic(mIvMustReadArticle, R.drawable.all_must_read_article);

                // Opens the must-read list and finishes this page, so back does not return here.
                card_all_must_read_article.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MustReadArticleActivity.intentTo(m_Context);
                        finish();
                    }
                });
            }

        } else {
            card_all_must_read_article.setVisibility(View.GONE);
        }

        // The thumbnail is loaded from its URL, with placeholder drawables while it loads and if
        // it fails.
        BasicTool.showInternetPic(todaySuggestionVideoImage, videoThumbnail, R.drawable.list_pic_loading, R.drawable.list_pic_load_failed);

        todaySuggestionRelatedVideoTitle.setText(videoTitle);

        // 相关阅读
        readAdapter = new RelatedReadAdapter(m_Context, relatedRead);
        // A new adapter over the refilled list replaces any earlier one.
        todaySuggestionRelatedReadList.setAdapter(readAdapter);
        todaySuggestionRelatedReadList.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                MobclickAgent.onEvent(m_Context, "ClickPassage_PassagePage");
                Log.e(TAG, "相关阅读: " + position + ",size" + relatedRead.size());
                // position indexes the filtered relatedRead list, the same list the adapter
                // renders.
                BasicTool.IntentDAFA(m_Context, BasicTool.INTENT_TYPE.READ, relatedRead.get(position));
            }
        });
        // 相关讨论
        mDailyDiscussAdapter = new DailyDiscussAdapter(m_Context, relatedDiscuss, relatedDiscussClickListener);
        todaySuggestionRelatedDiscussionList.setAdapter(mDailyDiscussAdapter);
        todaySuggestionRelatedDiscussionList.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                MobclickAgent.onEvent(m_Context, "ClickPost_PassagePage");
                BasicTool.IntentDAFA(m_Context, BasicTool.INTENT_TYPE.DISCUSS, relatedDiscuss.get(position));
            }
        });

        // The command received with the response decides what a video tap opens.
        todaySuggestionVideoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(m_Context, "ClickVideo_PassagePage");
                CMDUtil.cmdUtil(m_Context, videoCMD);
            }
        });
    }

    /**
     * Sets up and loads the article page; JavaScript is enabled because the page calls back
     * through the "peanutcmd" bridge.
     */
    private void initWebView() {
        try {
            // Wide viewport, single-column layout and overview mode make the page fit the screen
            // width.
            todaySuggestionWeb.getSettings().setJavaScriptEnabled(true);
            todaySuggestionWeb.getSettings().setSupportZoom(true);
            todaySuggestionWeb.getSettings().setBuiltInZoomControls(false);
            todaySuggestionWeb.getSettings().setUseWideViewPort(true);
            todaySuggestionWeb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            todaySuggestionWeb.getSettings().setLoadWithOverviewMode(true);

            // Page scripts see JavaScriptSolve under the name "peanutcmd"; each call is checked
            // against the origin of the page currently shown.
            todaySuggestionWeb.addJavascriptInterface(new JavaScriptSolve(), "peanutcmd");
            todaySuggestionWeb.loadUrl(pageUrl);

            todaySuggestionWeb.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {// 页面开始加载时调用
                    // Recorded at every page start, including navigation away from pageUrl, so
                    // solvecmd can tell when the visible page is no longer from the same origin.
                    currentWebUrl = url;
                    super.onPageStarted(view, url, favicon);
                    // While loading, the web view gets a fixed height of 700 pixels;
                    // onPageFinished switches it to WRAP_CONTENT so it grows to the page inside
                    // the scroll view.
                    RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            700);
                    todaySuggestionWeb.setLayoutParams(webLayoutParams);

                }

                @Override
                public void onPageFinished(WebView view, String url) {// 页面加载完成调用
                    // Restoring WRAP_CONTENT after load lets the ScrollView, not the WebView, do
                    // the scrolling.
                    RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    todaySuggestionWeb.setLayoutParams(webLayoutParams);

                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {// 网页加载出错

                    // Load errors only reach the default handling; the page shows no message of
                    // its own.
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });

            // An empty WebChromeClient keeps the default behaviour for dialogs and progress.
            todaySuggestionWeb.setWebChromeClient(new WebChromeClient() {

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Loading state: only the loading view stays visible.
     */
    private void dealViewWhenLoadingData() {
        loadingView.setVisibility(View.VISIBLE);
        todaySuggestionBottomButton.setVisibility(View.GONE);
        todaySuggestionScroll.setVisibility(View.GONE);
        noNetBack.setVisibility(View.GONE);
    }

    /**
     * Failure state: the no-net view replaces the loading view and the content, and tapping its
     * image retries.
     */
    private void dealViewWhenGetDataFail() {
        todaySuggestionBottomButton.setVisibility(View.GONE);
        todaySuggestionScroll.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        noNetBack.setVisibility(View.VISIBLE);
    }

    /**
     * Success state: the bottom button is re-evaluated from storage, because the loading state hid
     * it.
     */
    private void dealViewWhenGetDataSucceed() {
        dealTodaySuggestionBottomButton();
        todaySuggestionScroll.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        noNetBack.setVisibility(View.GONE);
    }
    /**
     * Converts the user's stored due date into days remaining, which the request sends as
     * "dayleft".
     */
    private int getDayLeftFromToday() {
        String myDateString = UserBasicInfo.getDueDate();
        int dayLeft = BasicTool.computeFertilityRemainingDaysFromToday(this, myDateString);

        return dayLeft;
    }
    /**
     * Toggles the favourite by saveState; the flag, the star and the toast change only when the
     * database call reports success.
     */
    private void clickFavourite() {
        if (saveState) {
            boolean cancelBoolean = cancelFavourite();
            // cancelFavourite reports failure only if an exception was thrown, so deleting a row
            // that does not exist still counts as success.
            if (cancelBoolean) {
                saveState = false;
                BasicTool.showDrawablePic(titleFavouriteImage, R.drawable.star_unselect, false);
                showToast(getString(R.string.today_suggestion_favourite_cancel));
            }
        } else {
            boolean addBoolean = addFavourite();
            if (addBoolean) {
                saveState = true;
                BasicTool.showDrawablePic(titleFavouriteImage, R.drawable.star_select, false);
                showToast(getString(R.string.today_suggestion_favourite_succeed));
                MobclickAgent.onEvent(m_Context, "CollectArticle");
            }
        }
    }

    /**
     * Removes this id's favourite row and returns false only when the database call throws.
     */
    private boolean cancelFavourite() {
        boolean success = false;

        try {
            FinalDb finalDb = FinalDb.create(m_Context, "FavouriteDailyRecommendDB");

            finalDb.deleteById(FavouriteDailyRecommend.class, suggestionId);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Stores a snapshot of the response fields, adding a due date derived from suggestDayLeft and
     * today's date as the save date.
     */
    private boolean addFavourite() {
        boolean success = false;

        try {
            // infoString comes from the launch intent, while the other fields come from the last
            // successful response.
            FavouriteDailyRecommend re = new FavouriteDailyRecommend(suggestionId, titleString, infoString, imgUrlString, BasicTool.getDueDateStringByLeftDays(m_Context, suggestDayLeft), getSaveDateString(), suggestShareUrl, pageUrl);

            FinalDb finalDb = FinalDb.create(m_Context, "FavouriteDailyRecommendDB");

            // this step is important, for the situation of favourite a suggestion twice
            finalDb.deleteById(FavouriteDailyRecommend.class, suggestionId);
            finalDb.save(re);

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showLongX2(e.toString());
        }

        return success;
    }

    /**
     * Formats the current time with the pattern in R.string.date_format, using the default locale
     * and time zone.
     */
    private String getSaveDateString() {
        Date d = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.date_format));
        String dateString = formatter.format(d);

        return dateString;
    }

    /**
     * Shares the video link directly to the WEIXIN platform with the launcher icon as thumbnail,
     * reporting to mShareListener.
     */
    private void shareInWechat() {
        String shareUrl = null;
        try {
            // UTF-8 is always supported, so the catch never runs in practice; if it did, shareUrl
            // would stay null.
            shareUrl = "https://share.example/app/share_video.jsp?vid="
                    + URLEncoder.encode(videoId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String showText = infoString;
        // The title is the left-bracket string, the app name, the right-bracket string, then the
        // article title.
        String shareTitle = getString(R.string.unit_left_bracket) + getString(R.string.app_name) + getString(R.string.unit_right_bracket) + titleString;
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);
        web.setDescription(showText);
        UMImage image = new UMImage(m_Context, R.drawable.ic_launcher);//资源文件
        web.setThumb(image);
        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(mShareListener).share();

    }
    /**
     * Same as shareInWechat except that the target is WEIXIN_CIRCLE.
     */
    private void shareInwxCircle() {
        String shareUrl = null;
        try {
            shareUrl = "https://share.example/app/share_video.jsp?vid="
                    + URLEncoder.encode(videoId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String showText = infoString;
        String shareTitle = getString(R.string.unit_left_bracket) + getString(R.string.app_name) + getString(R.string.unit_right_bracket) + titleString;
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);
        web.setDescription(showText);
        UMImage image = new UMImage(m_Context, R.drawable.ic_launcher);//资源文件
        web.setThumb(image);
        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).setCallback(mShareListener).share();

    }
    /**
     * Needs mShareAction, which initUmengConfig builds at the start of onCreate.
     */
    private void clickShare() {
        mShareAction.open();
    }

    //实例化ShareActionListener回调
    private UMShareListener mShareListener = new CustomShareListener(this);
    /**
     * Built once in initUmengConfig, opened by clickShare and closed in onConfigurationChanged.
     */
    private ShareAction mShareAction;

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The return value comes from the superclass, so this override does not consume other
        // keys.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Closes the share board when the configuration changes, so it is not left showing in the
        // old layout.
        super.onConfigurationChanged(newConfig);
        //close mShareAction by using close()
        mShareAction.close();
    }

    /**
     * Static and holding only a WeakReference, so a pending share callback does not keep a
     * finished activity alive; mActivity.get() can return null once the activity is collected.
     */
    private static class CustomShareListener implements UMShareListener {
        /**
         * Read in each callback for the toast and points context.
         */
        private WeakReference<TodaySuggestionActivity> mActivity;

        private CustomShareListener(TodaySuggestionActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The favourite platform is matched by enum name and gets a toast; any other platform
            // not in the list below triggers a "share_article" points notification.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                // Platforms in this list get no points notification on success.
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
            // Failures from platforms outside this list get a toast and, when a throwable exists,
            // a log line; failures from listed platforms are silent.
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
                    com.umeng.socialize.utils.Log.d("throw", "throw:" + t.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancellation shows a toast for every platform.
            Toast.makeText(mActivity.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An inner, non-static class so that solvecmd can read currentWebUrl, pageUrl and m_Context
     * from the activity.
     */
    class JavaScriptSolve implements JavaScriptInterface {
        @Override
        @JavascriptInterface
        public void solvecmd(String cmdJson) {
            // Commands are ignored unless the current page matches pageUrl in scheme, host and
            // port.
            if (!isSameOrigin(currentWebUrl, pageUrl))
                return;
            try {
                // Malformed JSON from the page is only logged; valid commands go to CMDUtil as a
                // video tap's command does.
                CMDUtil.cmdUtil(m_Context, new JSONObject(cmdJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Compares the origins of two URLs: a null argument gives false, the scheme and host compare
     * case-insensitively, and the ports must be equal. A URL with port 8443 and one without a port
     * differ, because getPort returns -1 when no port is given; paths and queries are ignored.
     */
    private static boolean isSameOrigin(String url, String baseUrl) {
        if (url == null || baseUrl == null)
            return false;
        Uri a = Uri.parse(url);
        Uri b = Uri.parse(baseUrl);
        // A null scheme or host on the first URL gives false; a null on the second fails
        // equalsIgnoreCase.
        return a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
                && a.getPort() == b.getPort();
    }
    /**
     * Builds the share board with five platforms; a choice shares the article share URL, with
     * common parameters appended, to that platform.
     */
    private void initUmengConfig() {
        mShareAction = new ShareAction(this).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SMS).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                String shareUrl = null;
                // Picks the separator so the parameters join the query: a URL that already has "?"
                // gets "&" plus params, and one without gets "?" plus params.
                if (suggestShareUrl.contains("?")) {
                    shareUrl = suggestShareUrl + "&" + CommonParam.commonParam();
                } else {
                    shareUrl = suggestShareUrl + "?" + CommonParam.commonParam();
                }
                String showText = infoString;
                String shareTitle = getString(R.string.unit_left_bracket) + getString(R.string.app_name) + getString(R.string.unit_right_bracket) + titleString;
                UMWeb web = new UMWeb(shareUrl);
                web.setTitle(shareTitle);
                web.setDescription(showText);
                UMImage image = new UMImage(m_Context, R.drawable.ic_launcher);//资源文件
                web.setThumb(image);
                new ShareAction(TodaySuggestionActivity.this).withMedia(web)
                        .setPlatform(share_media)
                        .setCallback(mShareListener)
                        .share();
            }
        });
    }

    /**
     * Results of platform screens are forwarded to UMShareAPI, which needs them to finish the
     * share and fire mShareListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Releases the share API, cancels the outstanding data request so its listener does not
        // touch destroyed views, then stops the queue.
        super.onDestroy();
        // destroy all umeng object
        UMShareAPI.get(this).release();
        // cancel all volley request
        if (getDataRequest != null) {
            // Clearing the field after cancel means a repeat destroy path will not cancel it
            // again.
            getDataRequest.cancel();
            getDataRequest = null;
        }
        if (mQueue != null) {
            // After stop, the queue processes nothing more; it belongs to this activity alone.
            mQueue.stop();
        }
    }
}
