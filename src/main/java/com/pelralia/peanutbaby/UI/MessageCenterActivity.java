/*
 * Shows a paged list of message-center entries fetched as JSON, switching among a full-screen
 * loading view, a no-data view, a no-network view and the list itself. Loading starts on the first
 * onResume, on pull-to-refresh, on load-more, or on a tap of the no-network image; each path sets
 * the paging cursor and the append flag, then calls getMessageData. getMessageData builds the URL
 * from the cursor, queues a Volley request, and its listeners parse entries into the list shown by
 * the adapter, store the next cursor and stop the list's progress indicators. The item list, the
 * cursor and loadMore are shared state; loadMore is read only when a response arrives, not when
 * the request is sent.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Data.MessageCenter_Msg;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.loadingview.LoadingView;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CheckAccessToken;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.XListView.XListView;
import com.pelralia.peanutbaby.adapter.MessageBBSReplyAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCenterActivity extends BaseActivity implements XListView.IXListViewListener {
    public final String TAG = "MessageCenterActivity";
    private ScrollView messageCenterNoDataBack;
    private LinearLayout noNetBack;
    private XListView messageCenterMessageList;
    private ImageView noNetImage, messageCenterNoDataImage;
    private LoadingView loadingView;
    private Context m_Context;
    private ArrayList<MessageCenter_Msg> messageCenter_MsgItems = new ArrayList<MessageCenter_Msg>();
    private MessageBBSReplyAdapter messageBBSReplyAdapter;
    /**
     * Paging cursor sent as the next URL parameter; cleared whenever loading starts over, and
     * replaced by the server's next value after each successful response.
     */
    private String nextString = "";
    /**
     * Belongs to this screen only. It always holds the most recent request so onDestroy can
     * cancel it.
     */
    private JsonObjectRequest getMessageDataRequest;
    private RequestQueue mQueue;
    /**
     * When true, a response's entries are appended to the current list; when false the list is
     * cleared before adding them. Set by onLoadMore and cleared by onRefresh.
     */
    private boolean loadMore = false;
    private RelativeLayout relativelayout_content;
    /**
     * Limits the automatic load in onResume to the first resume of this instance, so coming back
     * from another screen does not reload.
     */
    private boolean firstGetData=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        CheckAccessToken.getAccessCheck();
        m_Context = MessageCenterActivity.this;
        // The queue is owned by this activity and stopped in onDestroy.
        mQueue = Volley.newRequestQueue(m_Context);
        // Writes "false" under the Qa_Message_New preference key as soon as the screen opens,
        // before any data is fetched.
        APP_Sharedpreference.saveSharedpreferences(m_Context, "Qa_Message_New", "false");
        initTitleBar();
        initNoNetOrLoadingOrNoDataView();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
        // Only the first resume triggers a fresh load from the first page.
        if (firstGetData == true) {
            firstGetData = false;
            messageCenter_MsgItems.clear();
            nextString = "";
            getMessageData();
        }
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
        // Cancelled Volley requests deliver no callbacks, so no listener touches views after the
        // activity is gone.
        if (getMessageDataRequest != null) {
            getMessageDataRequest.cancel();
        }
        mQueue.cancelAll(this);
        mQueue.stop();
    }
    private void initTitleBar() {// 初始化标题
        ImageButton title_btn_left, title_btn_right, title_previous, title_next;
        TextView title_title;
        title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
        title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
        title_previous = (ImageButton) findViewById(R.id.title_previous);
        title_next = (ImageButton) findViewById(R.id.title_next);
        title_title = (TextView) findViewById(R.id.title_title);
        title_btn_left.setVisibility(View.VISIBLE);
        title_btn_right.setVisibility(View.INVISIBLE);
        title_previous.setVisibility(View.INVISIBLE);
        title_next.setVisibility(View.INVISIBLE);
        title_title.setVisibility(View.VISIBLE);
        title_title.setText(getString(R.string.message_title));
        title_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);
    }
    private void initNoNetOrLoadingOrNoDataView() {
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        // Visible from the start so the screen shows progress until the first response decides
        // which view to show.
        loadingView.setVisibility(View.VISIBLE);

        messageCenterNoDataBack = (ScrollView) findViewById(R.id.messageCenterNoDataBack);
        noNetBack = (LinearLayout) findViewById(R.id.noNetBack);
        noNetImage = (ImageView) findViewById(R.id.noNetImage);
        messageCenterNoDataImage = (ImageView) findViewById(R.id.messageCenterNoDataImage);
        BasicTool.showDrawablePic(noNetImage, R.drawable.no_net_image, false);
        BasicTool.showDrawablePic(messageCenterNoDataImage, R.drawable.no_data_post, false);
        messageCenterNoDataBack.setVisibility(View.GONE);
        noNetBack.setVisibility(View.GONE);
        noNetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNoNetImage();
            }
        });
    }

    private void initView() {
        messageCenterMessageList = (XListView) findViewById(R.id.messageCenterMessageList);
        // Enables the pull-up footer; both gestures call back into onRefresh and onLoadMore on
        // this activity.
        messageCenterMessageList.setPullLoadEnable(true);
        messageCenterMessageList.setXListViewListener(this);
        // The adapter is given this list, and the response code calls notifyDataSetChanged after
        // changing it.
        messageBBSReplyAdapter = new MessageBBSReplyAdapter(m_Context, messageCenter_MsgItems);
        messageCenterMessageList.setAdapter(messageBBSReplyAdapter);
    }

    /**
     * Retry from the no-network view starts over from the first page.
     */
    private void clickNoNetImage() {
        messageCenter_MsgItems.clear();
        nextString = "";
        getMessageData();
    }
    private void getMessageData() {
        try {
            // The full-screen loading view is used only when nothing is listed; during a refresh
            // or load-more with items present, the list stays visible and the XListView's own
            // indicators show progress.
            if (messageCenter_MsgItems.size() <= 0) {
                messageCenterNoDataBack.setVisibility(View.GONE);
                noNetBack.setVisibility(View.GONE);
                messageCenterMessageList.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            }
            // A null request body makes Volley's JsonObjectRequest send a GET.
            getMessageDataRequest = new JsonObjectRequest(getMessageDataUrlString(), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String result = response.getString("result");
                                // Any other result value goes to the error branch below, which
                                // reads errcode and errmsg.
                                if (result.equals(ConstData.RightResult)) {
                                    JSONObject jsonData = response.getJSONObject("data");
                                    JSONArray msglistJsonArray = jsonData.getJSONArray("msglist");
                                    // The empty state is shown only when nothing was listed and
                                    // this page has no entries, e.g. a first load returning
                                    // msglist [].
                                    if (messageCenter_MsgItems.size() <= 0 && msglistJsonArray.length() == 0) {
                                        messageCenterNoDataBack.setVisibility(View.VISIBLE);
                                        noNetBack.setVisibility(View.GONE);
                                        loadingView.setVisibility(View.GONE);
                                        messageCenterMessageList.setVisibility(View.GONE);
                                    } else {
                                        messageCenterNoDataBack.setVisibility(View.GONE);
                                        noNetBack.setVisibility(View.GONE);
                                        loadingView.setVisibility(View.GONE);
                                        messageCenterMessageList.setVisibility(View.VISIBLE);
                                        // On refresh the old items are cleared only now, after the
                                        // response arrives, so they stay on screen while the
                                        // request is in flight.
                                        if (!loadMore) {
                                            messageCenter_MsgItems.clear();
                                        }
                                        for (int i = 0; i < msglistJsonArray.length(); i++) {
                                            JSONObject object = msglistJsonArray.getJSONObject(i);
                                            // Entries whose outer type is not "msg" are skipped
                                            // without any message.
                                            if (object.getString("type").equals("msg")) {
                                                MessageCenter_Msg msgItem = new MessageCenter_Msg();
                                                JSONObject msgData = object.getJSONObject("data");
                                                msgItem.setType(msgData.getString("type"));
                                                msgItem.setData_unknown(msgData.getBoolean("unknown"));
                                                // Forum replies and unknown message types are not listed
                                                if (!msgItem.getType().equals("bbsreply")
                                                        && (!msgItem.isData_unknown())) {
                                                    msgItem.setData_msgid(msgData.getString("msgid"));
                                                    msgItem.setData_read(msgData.getBoolean("read"));
                                                    msgItem.setData_title(msgData.getString("title"));
                                                    msgItem.setData_subtitle(msgData.getString("subtitle"));
                                                    msgItem.setData_summary(msgData.getString("summary"));
                                                    msgItem.setData_timestamp(msgData.getLong("timestamp"));
                                                    msgItem.setData_displaytime(msgData.getString("displaytime"));
                                                    // thumbnail is optional; cmd decides whether the
                                                    // entry is clickable.
                                                    if (msgData.has("thumbnail")) {
                                                        msgItem.setData_thumbnail(msgData.getString("thumbnail"));
                                                    }
                                                    if (msgData.has("cmd")) {
                                                        msgItem.setClickable(true);
                                                        // When cmd is present, action, target and
                                                        // extra.question_id are all required; a missing key
                                                        // makes getString throw and sends control to the
                                                        // catch block below.
                                                        JSONObject cmdObject = msgData.getJSONObject("cmd");
                                                        msgItem.setData_cmd_action(cmdObject.getString("action"));
                                                        msgItem.setData_cmd_extra_questionId(cmdObject
                                                                .getJSONObject("extra").getString("question_id"));
                                                        msgItem.setData_cmd_target(cmdObject.getString("target"));
                                                    } else {
                                                        msgItem.setClickable(false);
                                                    }
                                                    messageCenter_MsgItems.add(msgItem);
                                                }
                                            }
                                        }
                                    }
                                    // Checked again after filtering, because a page whose entries
                                    // are all dropped (for example only bbsreply entries) still
                                    // leaves the list empty and should show the no-data view.
                                    if (messageCenter_MsgItems.size() <= 0) {
                                        messageCenterNoDataBack.setVisibility(View.VISIBLE);
                                        noNetBack.setVisibility(View.GONE);
                                        loadingView.setVisibility(View.GONE);
                                        messageCenterMessageList.setVisibility(View.GONE);
                                    } else {
                                        messageBBSReplyAdapter.notifyDataSetChanged();
                                    }
                                    // The next load-more request sends this cursor so the server
                                    // returns the following page.
                                    nextString = jsonData.getString("next");
                                } else {
                                    // A server-side error is reported through BasicTool; the
                                    // no-network view replaces the screen only when nothing is
                                    // listed, otherwise the existing items stay visible.
                                    int errCode = response.getInt("errcode");
                                    String errMsg = response.getString("errmsg");
                                    BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
                                    if (messageCenter_MsgItems.size() <= 0) {
                                        getMessageDataFail();
                                    }
                                }
                                // Stops the refresh and load-more indicators for both result
                                // branches.
                                completeLoad();
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (messageCenter_MsgItems.size() <= 0) {
                                    getMessageDataFail();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failures always show a toast; the full-screen failure view
                    // appears only if there is nothing to keep showing.
                    Log.e(TAG, error.getMessage(), error);
                    showToast(m_Context.getString(R.string.toast_no_net));
                    if (messageCenter_MsgItems.size() <= 0) {
                        getMessageDataFail();
                    }
                    completeLoad();
                }
            });
            // All calls share the screen's request queue, tagged so onDestroy can cancel them.
            getMessageDataRequest.setTag(this);
            mQueue.add(getMessageDataRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the no-network view, whose image tap retries through clickNoNetImage.
     */
    private void getMessageDataFail() {
        messageCenterNoDataBack.setVisibility(View.GONE);
        noNetBack.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        messageCenterMessageList.setVisibility(View.GONE);
    }

    /**
     * Concatenates the message-center URL head, the common parameters, the stored access token,
     * the user id, an empty groupid and the current cursor, with each variable value URL-encoded
     * as UTF-8.
     */
    private String getMessageDataUrlString() {
        String url = "";
        try {
            url = ConstData.MessageCenterURLHead
                    + CommonParam.commonParam()
                    + "&access="
                    + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""),
                    "UTF-8")
                    + "&userid="
                    + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")
                    + "&groupid=&next="
                    + URLEncoder.encode(nextString, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
    @Override
    public void onRefresh() {
        // Starts over from the first page; the current items are not cleared here but replaced
        // when the response arrives, since loadMore is false.
        nextString = "";
        loadMore = false;
        getMessageData();
    }
    @Override
    public void onLoadMore() {
        // Keeps the current nextString, so the request asks for the page after the last one
        // received.
        loadMore = true;
        getMessageData();
    }

    /**
     * Stops both the header and footer indicators, whichever gesture started the load, so neither
     * stays spinning.
     */
    private void completeLoad() {
        messageCenterMessageList.stopRefresh();
        messageCenterMessageList.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        Date updateTime = new Date(System.currentTimeMillis());
        formatter.format(updateTime);
    }
}
