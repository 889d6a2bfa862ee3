/*
 * Shows one circle's header (image, title, description and a join/quit button) above a paged list
 * of its posts, with pinned topics passed to the same adapter. The circle's id, header text and
 * joined flag are static fields on CirclePostListActivity, which this fragment reads and writes
 * back after a join, quit or state check. Posts are paged with a server "next" cursor: onRefresh
 * and the no-net retry start again from page one, while onLoadMore keeps the cursor and sets
 * loadMore so the page is appended. Whether postItems is empty decides when a loading, no-net or
 * no-data panel replaces the list. Requests go onto a queue from RequestManager, and the ones kept
 * in fields are cancelled in onDestroy.
 */
package com.pelralia.peanutbaby.UI.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Data.PostListData;
import com.pelralia.peanutbaby.Data.TopData;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.CirclePostListActivity;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.XListView.XListView;
import com.pelralia.peanutbaby.adapter.DynamicListAdapter;
import com.pelralia.peanutbaby.adapter.PostListAdapter;
import com.pelralia.peanutbaby.net.request.RequestManager;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * initView registers this instance with setXListViewListener, so the list calls back into
 * onRefresh and onLoadMore.
 */
public class CirclePostsListFragment extends Fragment implements XListView.IXListViewListener {
    public final String TAG = "CirclePostsListFragment";

    /**
     * Argument key for the post type. onCreate reads it, and getDataRequestUrlString sends it as
     * the "type" query parameter.
     */
    public static final String CirclePostsType = "CirclePostsType";

    private View rootView;
    private Context m_Context;
    /**
     * "c" is used only when no arguments bundle is given. A bundle without this key makes
     * getString return null, and encoding null then throws inside getDataRequestUrlString.
     */
    private String circlePostsType = "c";
    private TextView postsCircleTitle;
    private TextView postsCircleDesc;
    private ImageView postsCircleImage;
    private ImageView postsCircleJoin;
    private XListView circlePostsList;
    /**
     * The adapter is built around this exact list, so it is cleared and refilled in place and
     * never replaced. Its emptiness decides whether a status panel is shown instead of the list.
     */
    private ArrayList<PostListData> postItems = new ArrayList<>();
    private DynamicListAdapter postAdapter;

    /**
     * Paging cursor copied from the "next" field of the last successful page. An empty string asks
     * for the first page.
     */
    private String nextString = "";
    /**
     * True appends the next successful page to postItems. False makes that response clear
     * postItems first.
     */
    private boolean loadMore = false;

    private LinearLayout noNetBack;
    private LinearLayout loadingBack;
    private ImageView noNetImage;
    private ImageView loadingImage;

    private ScrollView circlePostsNoDataBack;
    private ImageView circlePostsNoDataImage;

    /**
     * Each holds only this instance's most recently created request. onDestroy cancels whatever is
     * stored here.
     */
    private JsonObjectRequest checkStateRequest;
    private JsonObjectRequest postDataRequest;
    private JsonObjectRequest topDataRequest;

    /**
     * Pinned topics, shared by reference with the adapter and rebuilt from scratch by each
     * getTopData response.
     */
    private ArrayList<TopData> topDatas = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            circlePostsType = getArguments().getString(CirclePostsType);
        } else {
            circlePostsType = "c";
        }
        // Kept for building URLs, getting the request queue and showing toasts from response
        // callbacks.
        m_Context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_circle_posts_list, container, false);

        // Must come before initView: initView ends in getPostData, which toggles these panels.
        // With the fields still null, it would throw inside its own try and never send the first
        // page request.
        initNoNetOrLoadingOrNoDataView();

        initView();

        return rootView;
    }

    private void initView() {
        postsCircleTitle = (TextView) rootView.findViewById(R.id.postsCircleTitle);
        postsCircleDesc = (TextView) rootView.findViewById(R.id.postsCircleDesc);
        postsCircleImage = (ImageView) rootView.findViewById(R.id.postsCircleImage);
        postsCircleJoin = (ImageView) rootView.findViewById(R.id.postsCircleJoin);
        circlePostsList = (XListView) rootView.findViewById(R.id.circlePostsList);

        // Turns on the load-more gesture, so onLoadMore can fire once a page is shown.
        circlePostsList.setPullLoadEnable(true);
        circlePostsList.setXListViewListener(this);

        postAdapter = new DynamicListAdapter(m_Context, postItems, topDatas, false);
        circlePostsList.setAdapter(postAdapter);

        // RGB_565 uses two bytes per pixel and has no alpha. Memory caching is off, so the header
        // image is reloaded from the disk cache when needed.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.list_pic_loading)
                .showImageOnFail(R.drawable.list_pic_load_failed)
                .cacheInMemory(false).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Header content comes from static fields, so CirclePostListActivity must fill them before
        // this view is created.
        ImageLoader.getInstance().displayImage(CirclePostListActivity.imgurl,
                postsCircleImage, options);
        postsCircleTitle.setText(CirclePostListActivity.title);
        postsCircleDesc.setText(CirclePostListActivity.desc);
        if (CirclePostListActivity.circleAdded) {
            BasicTool.showDrawablePic(postsCircleJoin, R.drawable.quit_circle_btn, false);
        } else {
            BasicTool.showDrawablePic(postsCircleJoin, R.drawable.circle_list_join, false);
        }
        postsCircleJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The operation is chosen from the static flag at click time, so it follows any
                // change made by a join/quit success or by checkAddedState.
                if (CirclePostListActivity.circleAdded) {
                    clickJoinOrQuitCircle("quit");
                } else {
                    clickJoinOrQuitCircle("add");
                }
            }
        });

        // On first display, onResume runs next while postItems is still empty and sends both
        // requests again. getPostData cancels the earlier page request, and the topics handler
        // clears its list before filling, so the topics are not doubled.
        nextString = "";
        postItems.clear();
        getTopData();
        getPostData();
    }

    private void getTopData() {
        try {
            // Every value is URL-encoded before being appended. The token falls back to "" when
            // none is stored. Any exception here is caught below and no request is sent.
            String joinUrlString = ConstData.TopTopicsURLHead
                    + CommonParam.commonParam()
                    + "&access="
                    + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(
                    m_Context, "token", ""), "UTF-8")
                    + "&userid="
                    + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")
                    + "&circleid="
                    + URLEncoder.encode(CirclePostListActivity.id, "UTF-8");
            Log.e(TAG, "getTopData: " + ConstData.TopTopicsURLHead);
            topDataRequest = new JsonObjectRequest(joinUrlString, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Clearing first makes each response replace the topics. If one
                                // item is malformed, the loop stops with the items read so far
                                // kept, and notifyDataSetChanged is skipped.
                                topDatas.clear();
                                JSONArray topics = response.getJSONObject("data").getJSONArray("topics");
                                for (int i = 0; i < topics.length(); i++) {
                                    TopData topData = new TopData(topics.getJSONObject(i).get("id").toString(),
                                            topics.getJSONObject(i).get("title").toString());
                                    topDatas.add(topData);
                                }
                                postAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure only shows a toast; the topics already loaded stay in place.
                    Log.e(TAG, error.getMessage(), error);
                    showToast(m_Context.getString(R.string.toast_no_net));
                }
            });
            RequestQueue mQueue = RequestManager.getRequestQueue(m_Context);
            mQueue.add(topDataRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initNoNetOrLoadingOrNoDataView() {
        // All three status panels start hidden. getPostData and its callbacks later show at most
        // one of them, or the list.
        circlePostsNoDataBack = (ScrollView) rootView.findViewById(R.id.circlePostsNoDataBack);
        noNetBack = (LinearLayout) rootView.findViewById(R.id.noNetBack);
        loadingBack = (LinearLayout) rootView.findViewById(R.id.loadingBack);
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImage);
        noNetImage = (ImageView) rootView.findViewById(R.id.noNetImage);
        circlePostsNoDataImage = (ImageView) rootView.findViewById(R.id.circlePostsNoDataImage);

        BasicTool.showDrawablePic(loadingImage, R.drawable.loading_image,
                false);
        BasicTool.showDrawablePic(noNetImage, R.drawable.no_net_image, false);
        BasicTool.showDrawablePic(circlePostsNoDataImage, R.drawable.no_data_post, false);

        circlePostsNoDataBack.setVisibility(View.GONE);
        noNetBack.setVisibility(View.GONE);
        loadingBack.setVisibility(View.GONE);
        // Tapping the no-net image is the retry path after getPostDataFail.
        noNetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNoNetImage();
            }
        });
    }

    /**
     * loadMore is left unchanged here. Because postItems is already empty, appending and replacing
     * give the same result.
     */
    private void clickNoNetImage() {
        nextString = "";
        postItems.clear();
        getPostData();
        getTopData();
    }

    private void clickJoinOrQuitCircle(String opString) {
        // A user who is not logged in goes to LogInActivity and no operation is sent. A quit asks
        // for confirmation first, and a join is sent at once.
        if (BasicTool.isLoginState(m_Context)) {
            if (opString.equals("quit")) {
                confirmQuitCircle(opString);
            } else {
                joinOrQuitCircle(opString);
            }

        } else {
            startActivity(new Intent(m_Context, LogInActivity.class));
        }
    }

    private void confirmQuitCircle(final String opString) {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
        builder.setTitle(getString(R.string.posts_quit_title));
        builder.setMessage(getString(R.string.posts_quit_msg));
        builder.setPositiveButton(getString(R.string.posts_quit_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the positive button sends the quit request; the negative one just
                        // closes the dialog.
                        joinOrQuitCircle(opString);
                    }
                });
        builder.setNegativeButton(getString(R.string.posts_quit_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * opString is sent as the "op" parameter. The success branch reacts only to "add" and "quit",
     * so any other value succeeds with no visible change. This request is not kept in a field, so
     * onDestroy does not cancel it.
     */
    private void joinOrQuitCircle(final String opString) {
        try {
            String joinUrlString = ConstData.CircleAddOrQuitURLHead
                    + CommonParam.commonParam()
                    + "&access="
                    + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(
                    m_Context, "token", ""), "UTF-8")
                    + "&userid="
                    + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")
                    + "&op=" + URLEncoder.encode(opString, "UTF-8") + "&circleid="
                    + URLEncoder.encode(CirclePostListActivity.id, "UTF-8");

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    joinUrlString, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String result = response.getString("result");
                        // On success, both the button image and the shared static flag are
                        // updated, so later clicks, onResume and setUserVisibleHint use the new
                        // state. Server-side failures pass errcode and errmsg to
                        // BasicTool.dealErrorCodeInJson.
                        if (result.equals(ConstData.RightResult)) {
                            if (opString.equals("add")) {
                                showToast(getString(R.string.toast_join_circle_successfully));
                                BasicTool.showDrawablePic(postsCircleJoin,
                                        R.drawable.quit_circle_btn, false);
                                CirclePostListActivity.circleAdded = true;
                            } else if (opString.equals("quit")) {
                                showToast(getString(R.string.toast_quit_circle_successfully));
                                BasicTool.showDrawablePic(postsCircleJoin,
                                        R.drawable.join_circle_btn, false);
                                CirclePostListActivity.circleAdded = false;
                            }
                        } else {
                            int errCode = response.getInt("errcode");
                            String errMsg = response.getString("errmsg");
                            BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, error.getMessage(), error);
                    showToast(m_Context.getString(R.string.toast_no_net));
                }
            });
            RequestQueue mQueue = RequestManager.getRequestQueue(m_Context);
            mQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getPostData() {
        try {
            // The full-screen loading panel appears only when nothing is listed yet. A refresh or
            // load-more over existing items keeps the list visible.
            if (postItems.size() <= 0) {
                circlePostsNoDataBack.setVisibility(View.GONE);
                noNetBack.setVisibility(View.GONE);
                circlePostsList.setVisibility(View.GONE);
                loadingBack.setVisibility(View.VISIBLE);
            }

            // A page still on its way would land on top of the one asked for now.
            if (postDataRequest != null) {
                postDataRequest.cancel();
            }
            postDataRequest = new JsonObjectRequest(
                    getDataRequestUrlString(), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String result = response.getString("result");
                                if (result.equals(ConstData.RightResult)) {
                                    JSONObject jsonData = response.getJSONObject("data");
                                    JSONArray listJsonArray = jsonData.getJSONArray("list");
                                    // The no-data panel needs both an empty page and an empty
                                    // list. An empty load-more page keeps the current items on
                                    // screen.
                                    if (listJsonArray.length() == 0 && postItems.size() <= 0) {
                                        circlePostsNoDataBack.setVisibility(View.VISIBLE);
                                        noNetBack.setVisibility(View.GONE);
                                        circlePostsList.setVisibility(View.GONE);
                                        loadingBack.setVisibility(View.GONE);
                                    } else {
                                        circlePostsNoDataBack.setVisibility(View.GONE);
                                        noNetBack.setVisibility(View.GONE);
                                        circlePostsList.setVisibility(View.VISIBLE);
                                        loadingBack.setVisibility(View.GONE);
                                        // The list is cleared here, after a successful response,
                                        // rather than when the request is sent. Old posts stay
                                        // visible during a refresh and remain if the refresh
                                        // fails.
                                        if (!loadMore) {
                                            postItems.clear();
                                        }

                                        for (int i = 0; i < listJsonArray.length(); i++) {
                                            JSONObject item = listJsonArray.getJSONObject(i);
                                            // Entries that carry a "referral" key are skipped. For
                                            // example, a page of 10 entries with 2 such entries
                                            // adds 8 posts.
                                            if (item.has("referral")) {
                                                continue;
                                            }
                                            PostListData postListData = new PostListData();
                                            // The opt getters fall back to "", false or 0 for a
                                            // missing field, so one absent field does not drop the
                                            // post.
                                            postListData.setId(item.optString("id"));
                                            postListData.setTitle(item.optString("title"));
                                            postListData.setIsEssence(item.optBoolean("is_essence"));
                                            postListData.setHasImg(item.optBoolean("has_img"));
                                            postListData.setTime(item.optString("time"));
                                            postListData.setAuthor(item.optString("author"));
                                            postListData.setReplyNum(item.optInt("reply_num"));
                                            postListData.setContent(item.optString("content"));
                                            postListData.setCircleId(item.optString("circleid"));
                                            postListData.setCircleName(item.optString("circle"));
                                            postListData.setAuthorHead(item.optString("author_head"));

                                            postItems.add(postListData);
                                        }
                                        postAdapter.notifyDataSetChanged();
                                    }
                                    // The cursor moves only on a successful page, so a failed
                                    // load-more asks for the same page again.
                                    nextString = jsonData.getString("next");
                                    completeLoad();
                                } else {
                                    // A server-reported failure is logged. The no-net panel
                                    // replaces the view only when nothing is listed, and otherwise
                                    // the current items stay.
                                    int errCode = response.getInt("errcode");
                                    String errMsg = response.getString("errmsg");
                                    Logger.i("errorCode = " + errCode + ",errorMsg = "
                                            + errMsg);
                                    if (postItems.size() <= 0) {
                                        getPostDataFail();
                                    }
                                    completeLoad();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A parsing error falls back to the no-net panel only when the
                                // list is empty.
                                if (postItems.size() <= 0) {
                                    getPostDataFail();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure shows a toast and stops the list indicators. The no-net
                    // panel is used only when no items are shown.
                    Log.e(TAG, error.getMessage(), error);
                    showToast(getString(R.string.toast_no_net));
                    if (postItems.size() <= 0) {
                        getPostDataFail();
                    }
                    completeLoad();
                }
            });

            // Uncached, so the shared queue does not hold back a second first-page request until
            // the first returns; a late first page would be appended after a load-more.
            postDataRequest.setShouldCache(false);
            RequestQueue mQueue = RequestManager.getRequestQueue(m_Context);
            mQueue.add(postDataRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The token and user id are added only when logged in, so anonymous users get the list without
     * them. Any exception gives an empty URL string.
     */
    private String getDataRequestUrlString() {
        String urlString = "";
        try {
            urlString = ConstData.CirclePostsListURLHead
                    + CommonParam.commonParam();
            if (BasicTool.isLoginState(m_Context)) {
                urlString = urlString
                        + "&access="
                        + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(
                        m_Context, "token", ""), "UTF-8") + "&userid="
                        + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8");
            }
            // Parameter order: common params, optional credentials, then the next cursor, circle
            // id and type. On the first page, next is empty, as in "&next=&circleid=...".
            urlString = urlString + "&next=" + URLEncoder.encode(nextString, "UTF-8")
                    + "&circleid=" + URLEncoder.encode(CirclePostListActivity.id, "UTF-8")
                    + "&type=" + URLEncoder.encode(circlePostsType, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            urlString = "";
        }
        return urlString;
    }

    /**
     * Shows the no-net panel on its own; tapping its image calls clickNoNetImage.
     */
    private void getPostDataFail() {
        circlePostsNoDataBack.setVisibility(View.GONE);
        noNetBack.setVisibility(View.VISIBLE);
        circlePostsList.setVisibility(View.GONE);
        loadingBack.setVisibility(View.GONE);
    }

    /**
     * postItems is not cleared here. The list stays on screen until a successful response replaces
     * it.
     */
    @Override
    public void onRefresh() {
        nextString = "";
        loadMore = false;
        getPostData();
    }

    /**
     * The cursor left by the last page selects which page is fetched.
     */
    @Override
    public void onLoadMore() {
        loadMore = true;
        getPostData();
    }

    /**
     * Both indicators are stopped because either gesture may have started this load. The refresh
     * time uses the device's default time zone.
     */
    private void completeLoad() {
        circlePostsList.stopRefresh();
        circlePostsList.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        Date updateTime = new Date(System.currentTimeMillis());
        String updateTimeString = formatter.format(updateTime);
        circlePostsList.setRefreshTime(updateTimeString);
    }

    /**
     * On RightResult, the static joined flag is overwritten from data.circle.added. The button is
     * redrawn on any parsed response, and an error is only logged.
     */
    private void checkAddedState() {
        try {
            String urlString = ConstData.SingleCircleURLHead
                    + CommonParam.commonParam()
                    + "&access="
                    + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(
                    m_Context, "token", ""), "UTF-8") + "&userid="
                    + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")
                    + "&circleid=" + URLEncoder.encode(CirclePostListActivity.id, "UTF-8");

            checkStateRequest = new JsonObjectRequest(urlString, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String result = response.getString("result");
                                if (result.equals(ConstData.RightResult)) {
                                    CirclePostListActivity.circleAdded = response.getJSONObject("data")
                                            .getJSONObject("circle").getBoolean("added");
                                }
                                updateCircleAdded();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, error.getMessage(), error);
                }
            });
            RequestQueue mQueue = RequestManager.getRequestQueue(m_Context);
            mQueue.add(checkStateRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The server is asked only when the login state changed and the circle is not marked as
        // joined. This fragment never clears loginStateChange, so later resumes keep asking while
        // both conditions hold.
        if (CirclePostListActivity.loginStateChange && !CirclePostListActivity.circleAdded) {
            checkAddedState();
        } else {
            updateCircleAdded();
        }

        // An empty list on resume, whether from first display or an earlier failure, reloads posts
        // from page one along with the topics.
        if (postItems.size() <= 0) {
            nextString = "";
            loadMore = false;
            getPostData();
            getTopData();
        }
    }

    private void updateCircleAdded() {
        if (CirclePostListActivity.circleAdded) {
            BasicTool.showDrawablePic(postsCircleJoin, R.drawable.quit_circle_btn, false);
        } else {
            BasicTool.showDrawablePic(postsCircleJoin, R.drawable.join_circle_btn, false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The visibility hint can arrive before onCreateView has found the button, so the null
            // check skips the redraw until the view exists.
            if (postsCircleJoin != null) {
                updateCircleAdded();
            }
        }
    }

    /**
     * Uses the context kept since onCreate.
     */
    private void showToast(String text) {
        Toast.makeText(m_Context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the request last stored in each field can be cancelled. The PostListAdapter field
        // is static, so it is shared by every instance of that adapter.
        if (checkStateRequest != null) {
            checkStateRequest.cancel();
        }
        if (postDataRequest != null) {
            postDataRequest.cancel();
        }
        if (topDataRequest != null) {
            topDataRequest.cancel();
        }
        if (PostListAdapter.jsonObjectRequest != null) {
            PostListAdapter.jsonObjectRequest.cancel();
        }
    }
}
