/*
 * Shows a paged list of video albums with a banner carousel at its head, fed by two Volley
 * requests. onCreate wires the views in initView, and initData then builds the adapter over
 * albumBeanList and bannerItems, resets the paging cursor and starts both requests. The paging
 * cursor is kept in shared preferences under "sp_next". getData reads it for each request, and
 * each successful response writes the server's next value back. Refresh, the no-network retry,
 * banner failure and onDestroy clear it. While the list scrolls, the floating button slides aside
 * and comes back when scrolling stops, with inRight tracking its position.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.BannerLoop.BannerInfo;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.Fragment.DailyFragment;
import com.pelralia.peanutbaby.UI.loadingview.LoadingView;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CMDUtil;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.xinutil.AnimatorUtil;
import com.pelralia.peanutbaby.Util.xinutil.ToastUtils;
import com.pelralia.peanutbaby.Util.xinutil.UrlUtils;
import com.pelralia.peanutbaby.XListView.XListView;
import com.pelralia.peanutbaby.adapter.LessonListAdapter;
import com.pelralia.peanutbaby.biz.VideoAlbumsRet;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.pelralia.peanutbaby.volley.xinvolley.GsonRequest;
import com.pelralia.peanutbaby.volley.xinvolley.VolleyController;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IXListViewListener so that pull-to-refresh reaches onRefresh and pulling at the list
 * end reaches onLoadMore.
 */
public class ClassRoomActivity extends BaseActivity implements XListView.IXListViewListener {
    private static final String TAG = ClassRoomActivity.class.getSimpleName();
    private MyApplication mApp;
    private XListView mLvLessonClassification;
    private ImageView imgMessage;
    private ImageView imgSearch;
    private ImageView mIvNoNetImage;
    private ImageView mIvLoadingImage;
    private LoadingView loadingView;
    private LinearLayout mTitleBarBack;
    private LinearLayout mLlNoNetBack;
    private LinearLayout mLlLoadingBack;
    private ImageButton mTitlePrevious;
    private ImageButton mTitleNext;
    private TextView mTitleTitle;
    private ImageView mTitleBtnLeft;
    private RelativeLayout relativelayout_content;
    private ImageView iv_float_button;

    Context mContext;
    /**
     * Filled by getBannerData from the carousel response and shared with the adapter; it is
     * cleared at the start of every banner request.
     */
    public ArrayList<BannerInfo> bannerItems = new ArrayList<BannerInfo>();
    LessonListAdapter mLessonListAdapter;
    /**
     * Only while this is true does getData show the full-screen loading view; it turns false after
     * the first successful page and true again when the no-network image is tapped.
     */
    private boolean isFirstGetData = true;
    /**
     * Holds the last non-empty next value that was accepted; a load-more response carrying this
     * same value is treated as a repeated page and dropped.
     */
    private String lastNest = "";
    /**
     * Backs the adapter; a first load or refresh replaces it with the response's list, and a
     * load-more appends to it.
     */
    List<VideoAlbumsRet.AlbumsDataBean.AlbumBean> albumBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_room);

        mContext = this;
        mApp = (MyApplication) getApplication();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
        // Tells the adapter to redraw its rows each time the activity returns to the foreground;
        // the adapter exists by now because onCreate builds it in initData.
        mLessonListAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the stored cursor empty once this screen is destroyed.
        APP_Sharedpreference.saveSharedpreferences(getApplicationContext(), "sp_next", "");
    }

    private void initData() {

        // The adapter starts with the same list objects as these fields; getData later swaps
        // albumBeanList for a new list, so it hands that list over again with setItems.
        mLessonListAdapter = new LessonListAdapter(mContext, albumBeanList, bannerItems);
        mLvLessonClassification.setAdapter(mLessonListAdapter);
        // When scrolling starts, the floating button slides right, and when scrolling finishes it
        // slides back left; inRight keeps each animation from running twice in a row.
        mLvLessonClassification.setOnAnimatorScrollListener(new XListView.OnAnimatorScrollListener() {
            @Override
            public void onXScrollingStart() {
                if (inRight == false) {
                    AnimatorUtil.startRightAnimation(iv_float_button);
                    inRight = true;
                }
            }

            @Override
            public void onXScrollingFinish() {
                if (inRight == true) {
                    AnimatorUtil.startLeftAnimation(iv_float_button);
                    inRight = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // 初始化
        APP_Sharedpreference.saveSharedpreferences(getApplicationContext(), "sp_next", "");

        // The banner and album requests run in parallel, and the cursor was cleared just before so
        // that getData asks for the first page. onLoad only stops the list's indicators and does
        // not wait for either response.
        getBannerData();
        getData(false);
        onLoad();
    }

    /**
     * 获取Banner数据
     */
    private void getBannerData() {

        try {
            bannerItems.clear();
            // The URL is the banner head plus the common parameters plus position=video, with the
            // value URL-encoded as UTF-8.
            String url = ConstData.BannerLoopURLHead + CommonParam.commonParam() + "&position=" + URLEncoder.encode("video", "UTF-8");
            JsonRequest<JSONObject> jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String resultString = response.getString("result");
                        // Entries are read only when result matches RightResult; each carousel
                        // item gives an image URL and a cmd object. A missing key throws, and the
                        // catch below keeps the entries already added, but the adapter is not
                        // updated.
                        if (resultString.equals(ConstData.RightResult)) {
                            JSONArray carouselArray = response.getJSONObject("data").getJSONArray("carousel");
                            for (int i = 0; i < carouselArray.length(); i++) {
                                JSONObject item = carouselArray.getJSONObject(i);
                                BannerInfo bannerInfo = new BannerInfo();
                                bannerInfo.setImageUrl(item.getString("imgurl"));
                                bannerInfo.setCmd(item.getJSONObject("cmd"));
                                bannerItems.add(bannerInfo);
                            }

                            if (bannerItems.size() > 0) {
                                mLessonListAdapter.setBannerItems(bannerItems);
                                // Setting the adapter again makes the list rebuild its rows, so
                                // the new banner header appears.
                                mLvLessonClassification.setAdapter(mLessonListAdapter);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A banner failure shows the no-network view and then retries the album list
                    // from the first page.
                    getDataFail();
                    Log.e("Main", error.getMessage(), error);
                    // Clearing the cursor makes this reload start from the first page.
                    APP_Sharedpreference.saveSharedpreferences(getApplicationContext(), "sp_next", "");
                    getData(false);

                }
            });
            VolleyController.getInstance(this).addToRequestQueue(jsonObjectRequest);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one page of albums using the stored cursor; isLoadMore chooses between appending and
     * replacing. Example: a first call sends next="" and gets albums A with next "p2", which is
     * stored, and the list becomes A. A load-more then sends next=p2 and gets B with next "p3", so
     * B is appended. Had that response carried "p2" again, it would have been dropped.
     */
    private void getData(final boolean isLoadMore) {

        mLlNoNetBack.setVisibility(View.GONE);
        if (isFirstGetData) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // An empty string is read when no cursor has been stored yet, which requests the first
        // page.
        String next = APP_Sharedpreference.getSharedpreferences(getApplicationContext(), "sp_next", "");

        Map<String, String> params = new HashMap<String, String>();
        params.put("next", next);
        String url = UrlUtils.createUrl(ConstData.LessonVideoAlbumsURLHead, params);

        // The response is parsed into VideoAlbumsRet by GsonRequest before it reaches this
        // listener.
        GsonRequest<VideoAlbumsRet> gsonRequest = new GsonRequest<>(url, VideoAlbumsRet.class, new Response.Listener<VideoAlbumsRet>() {
            @Override
            public void onResponse(VideoAlbumsRet response) {
                if (response.getResult().equals("ok")) {
                    VideoAlbumsRet.AlbumsDataBean albumsDataBean = response.getAlbumsData();
                    String netNext = albumsDataBean.getNext();
                    // A non-empty "next" means more pages exist. It is stored as the cursor for
                    // the following call. An empty one clears the cursor, so the next call starts
                    // over. A load-more that brings the page already added is dropped.
                    if (!TextUtils.isEmpty(netNext)) {
                        if (isLoadMore && lastNest.equals(netNext)) {
                            mLvLessonClassification.stopRefresh();
                            mLvLessonClassification.stopLoadMore();
                            mLvLessonClassification.setVisibility(View.VISIBLE);
                            iv_float_button.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                            mLlNoNetBack.setVisibility(View.GONE);
                            return;
                        }

                        lastNest = netNext;
                        APP_Sharedpreference.saveSharedpreferences(getApplicationContext(), "sp_next", netNext);
                    } else {
                        APP_Sharedpreference.saveSharedpreferences(getApplicationContext(), "sp_next", "");
                    }
                    // The list is replaced on a refresh or first load, or whenever it is still
                    // empty. Otherwise new albums are appended only if not all of them are already
                    // in the list.
                    if (!isLoadMore | albumBeanList.size() == 0) {
                        // After this, albumBeanList is the response's own list object, so a later
                        // addAll grows that list.
                        albumBeanList = albumsDataBean.getAlbums();
                    } else if (isLoadMore && !albumBeanList.containsAll(albumsDataBean.getAlbums())) {
                        albumBeanList.addAll(albumsDataBean.getAlbums());
                    }

                    // A successful page ends the first-load phase, refreshes the adapter, stops
                    // both indicators and shows the list and the floating button.
                    isFirstGetData = false;
                    mLessonListAdapter.setItems(albumBeanList);
                    mLessonListAdapter.notifyDataSetChanged();
                    mLvLessonClassification.stopRefresh();
                    mLvLessonClassification.stopLoadMore();
                    mLvLessonClassification.setVisibility(View.VISIBLE);
                    iv_float_button.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    mLlNoNetBack.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.GONE);
                    mLlNoNetBack.setVisibility(View.GONE);
                    mLvLessonClassification.setPullLoadEnable(false);
                    ToastUtils.showShort("没有更多数据");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure replaces the list with the no-network view; tapping its image
                // retries.
                getDataFail();
                Logger.e("error", error);
            }
        });

        RequestQueue mQueue = VolleyController.getInstance(this).getRequestQueue();
        mQueue.add(gsonRequest);
    }

    /**
     * Shows the no-network image and hides the loading view, the list and the floating button.
     */
    private void getDataFail() {
        mLlNoNetBack.setVisibility(View.VISIBLE);
        showDrawablePic(mIvNoNetImage, R.drawable.no_net_image);
        loadingView.setVisibility(View.GONE);
        mLvLessonClassification.setVisibility(View.GONE);
        iv_float_button.setVisibility(View.GONE);
    }


    public void initView() {
        imgSearch = (ImageView) findViewById(R.id.search_btn);
        imgMessage = (ImageView) findViewById(R.id.message_btn);
        mTitleBarBack = (LinearLayout) findViewById(R.id.title_bar_back);
        mTitleBtnLeft = (ImageView) findViewById(R.id.back_btn);
        mTitleTitle = (TextView) findViewById(R.id.title_text);

        mLvLessonClassification = (XListView) findViewById(R.id.lv_lesson_classification);
        mLlNoNetBack = (LinearLayout) findViewById(R.id.ll_noNetBack);


        mIvNoNetImage = (ImageView) findViewById(R.id.iv_noNetImage);
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        mIvLoadingImage = (ImageView) findViewById(R.id.ivLoadingImage);
        iv_float_button = (ImageView) findViewById(R.id.iv_float_button);
        // The floating button appears only when the application flag allows it; its image URL and
        // the command it runs on click come from static fields of DailyFragment.
        if (MyApplication.getInstance().isShowFloatButton()) {
            iv_float_button.setVisibility(View.VISIBLE);
            BasicTool.showInternetPic(iv_float_button, DailyFragment.float_img_url);
            iv_float_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CMDUtil.cmdUtil(m_Context, DailyFragment.float_img_cmd);
                }
            });
        } else {
            iv_float_button.setVisibility(View.GONE);
        }

        //去除Title的搜索和消息
        imgMessage.setVisibility(View.GONE);
        imgSearch.setVisibility(View.GONE);
        mTitleBtnLeft.setVisibility(View.VISIBLE);
        showDrawablePic(mTitleBtnLeft, R.drawable.back);
        mTitleBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClassRoomActivity.this.finish();
            }
        });
        mTitleTitle.setText(R.string.title_classRoom);
        mLvLessonClassification.setPullLoadEnable(true);
        mLvLessonClassification.setXListViewListener(this);
        mIvNoNetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry sets isFirstGetData so that the loading view shows again. initData
                // then builds a new adapter, registers the scroll listener again and reloads from
                // the first page.
                isFirstGetData = true;
                initData();
            }
        });
        showDrawablePic(mIvLoadingImage, R.drawable.loading_image);
    }

    /**
     * Logged-in users clear the new-message flag and open the message center; other users are sent
     * to the login screen.
     */
    private void clickMessageRemind() {
        if (BasicTool.isLoginState(mContext)) {
            mApp.setQa_HasNewMessage(false);
            startActivity(new Intent(mContext, MessageCenterActivity.class));
        } else {
            startActivity(new Intent(mContext, LogInActivity.class));
        }
    }

    @Override
    public void onRefresh() {
        // A refresh clears the cursor so that getData fetches the first page and replaces the
        // list.
        APP_Sharedpreference.saveSharedpreferences(getApplicationContext(), "sp_next", "");
        getData(false);
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // Load-more stops the indicators first, then requests the page that the stored cursor
        // points to, appending the result.
        onLoad();
        getData(true);
    }

    /**
     * Stops both the header refresh indicator and the footer load-more indicator.
     */
    private void onLoad() {
        mLvLessonClassification.stopRefresh();
        mLvLessonClassification.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        formatter.format(curDate);
    }

    private long exitTime = 0;
    /**
     * True while the floating button is slid to the right during a scroll.
     */
    boolean inRight = false;


}
