/*
 * Shows the circles of one category as a list, fetched as JSON with Volley and drawn by
 * CircleAdapter. Each resume, and each tap on the no-network image, clears the shared item list
 * and requests it again. While the list is empty a loading panel stands in for it, and a failed or
 * rejected request swaps in the no-network panel. A local broadcast whose action ends in the
 * category id marks one row as joined and refreshes the adapter. The receiver lives from
 * onActivityCreated to onDestroyView, and onDestroy cancels the requests this fragment tagged and
 * stops the queue.
 */
package com.pelralia.peanutbaby.UI.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Data.CircleData;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.adapter.CircleAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleCategoryFragment extends Fragment {
    private final String TAG = "CircleCategoryFragment";

    /**
     * Bundle key under which callers pass the category id; that id then picks both the broadcast
     * action and the groupid URL parameter.
     */
    public static String CircleCategory = "CircleCategory";

    private Context m_Context;
    private View rootView;
    private BroadcastReceiver broadcastReceiver;
    private RequestQueue mQueue;
    private ListView circleCategoryList;
    private CircleAdapter circleCategoryAdapter;
    private String circleCategoryId = "b";
    /**
     * Shared by the adapter, the broadcast receiver and the network callbacks; an empty list is
     * how the code tells that nothing is on screen yet.
     */
    private ArrayList<CircleData> circleCategoryDataItems = new ArrayList<CircleData>();

    private LinearLayout noNetBack;
    private LinearLayout loadingBack;
    private ImageView noNetImage;
    private ImageView loadingImage;

    public CircleCategoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no argument bundle the id falls back to "b"; with one it takes whatever string is
        // stored under CircleCategory.
        circleCategoryId = getArguments() != null ? getArguments().getString(CircleCategory) : "b";
        m_Context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_circle_category, container, false);
        initNoNetAndLoadingView();
        circleCategoryList = (ListView) rootView.findViewById(R.id.circleCategoryList);
        circleCategoryDataItems.clear();
        // Built here so the receiver has an adapter to notify before any response; it is bound to
        // the ListView only when a response succeeds.
        circleCategoryAdapter = new CircleAdapter(m_Context, circleCategoryDataItems,true, circleCategoryId);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LocalBroadcastManager mLbm = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        // The action is per category, e.g. id "b" listens only for "Broadcast_JoinCircleb", so
        // fragments for other categories ignore it.
        intentFilter.addAction("Broadcast_JoinCircle" + circleCategoryId);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context mContext, Intent intent) {
                try {
                    int position = intent.getIntExtra("position", -1);
                    // Both the -1 default for a missing extra and an index past the end, e.g. 3 in
                    // a 3-item list, are dropped before get() could throw.
                    if (circleCategoryDataItems.size() > position && position >= 0) {
                        circleCategoryDataItems.get(position).setAdded(true);
                        if (circleCategoryAdapter != null) {
                            circleCategoryAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Paired with the unregister in onDestroyView, so each created view registers exactly one
        // receiver.
        mLbm.registerReceiver(broadcastReceiver, intentFilter);
    }
    /**
     * 初始化无网络和加载中的页面
     */
    private void initNoNetAndLoadingView() {
        try {
            noNetBack = (LinearLayout) rootView.findViewById(R.id.noNetBack);
            loadingBack = (LinearLayout) rootView.findViewById(R.id.loadingBack);
            noNetImage = (ImageView) rootView.findViewById(R.id.noNetImage);
            loadingImage = (ImageView) rootView.findViewById(R.id.loadingImage);
            BasicTool.showDrawablePic(noNetImage, R.drawable.no_net_image, false);
            BasicTool.showDrawablePic(loadingImage, R.drawable.loading_image, false);
            // Both panels start hidden; getCircleCategoryData decides which of list, loading panel
            // and no-network panel shows.
            noNetBack.setVisibility(View.GONE);
            loadingBack.setVisibility(View.GONE);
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
     * 点击无网络页面
     */
    private void clickNoNetImage(){
        // Clearing first makes the retry show the loading panel instead of keeping stale rows.
        circleCategoryDataItems.clear();
        getCircleCategoryData();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume; the cleared list makes the loading panel show until an answer
        // arrives.
        circleCategoryDataItems.clear();
        getCircleCategoryData();
    }
    /**
     * 获取具体的圈子内容
     */
    private void getCircleCategoryData() {
        try {
            // Both callers clear the list first, so on each fetch the loading panel replaces the
            // list.
            if (circleCategoryDataItems.size() <= 0) {
                circleCategoryList.setVisibility(View.GONE);
                noNetBack.setVisibility(View.GONE);
                loadingBack.setVisibility(View.VISIBLE);
            }
            // With a null body Volley's JsonObjectRequest sends a GET to the URL built by
            // getCircleCategoryDataUrl.
            getCircleCategoryDataRequest = new JsonObjectRequest(getCircleCategoryDataUrl(), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String result = response.getString("result");
                                // Any other result string is handled as a server error in the else
                                // branch.
                                if (result.equals(ConstData.RightResult)) {
                                    circleCategoryList.setVisibility(View.VISIBLE);
                                    noNetBack.setVisibility(View.GONE);
                                    loadingBack.setVisibility(View.GONE);
                                    JSONObject contentJson = response.getJSONObject("data");
                                    JSONArray itemJsonArray = contentJson.getJSONArray("list");
                                    // Cleared again because a resume and a tap can start
                                    // overlapping fetches; each response replaces the rows instead
                                    // of appending to earlier ones.
                                    circleCategoryDataItems.clear();
                                    for (int i = 0; i < itemJsonArray.length(); i++) {
                                        JSONObject itemJson = itemJsonArray.getJSONObject(i);
                                        CircleData circleData = new CircleData();
                                        circleData.setId(itemJson.getString("id"));
                                        circleData.setTitle(itemJson.getString("title"));
                                        circleData.setDesc(itemJson.getString("desc"));
                                        circleData.setImgurl(itemJson.getString("imgurl"));
                                        // A missing key throws here and ends parsing at that item.
                                        // The catch below shows the no-network view if none was added.
                                        circleData.setAdded(itemJson.getBoolean("added"));
                                        circleCategoryDataItems.add(circleData);
                                    }
                                    // A new adapter per response, stored in the field so the
                                    // broadcast receiver notifies the one actually attached.
                                    circleCategoryAdapter = new CircleAdapter(m_Context, circleCategoryDataItems, true, circleCategoryId);
                                    circleCategoryList.setAdapter(circleCategoryAdapter);
                                } else {
                                    // A reply lacking errcode or errmsg throws here and ends in
                                    // the catch below.
                                    int errCode = response.getInt("errcode");
                                    String errMsg = response.getString("errmsg");
                                    BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
                                    circleCategoryList.setVisibility(View.GONE);
                                    noNetBack.setVisibility(View.VISIBLE);
                                    loadingBack.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // This catch also covers a missing result or data key; the item
                                // list is still empty then, so the no-network panel appears.
                                if (circleCategoryDataItems.size() <= 0) {
                                    circleCategoryList.setVisibility(View.GONE);
                                    noNetBack.setVisibility(View.VISIBLE);
                                    loadingBack.setVisibility(View.GONE);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {//错误的时候执行的动作
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, error.getMessage(), error);
                    // Rows from an earlier successful fetch stay on screen; the toast is shown
                    // either way.
                    if (circleCategoryDataItems.size() <= 0) {
                        circleCategoryList.setVisibility(View.GONE);
                        noNetBack.setVisibility(View.VISIBLE);
                        loadingBack.setVisibility(View.GONE);
                    }
                    showToast(getString(R.string.toast_no_net));

                }
            });
            // One request queue is created on the first fetch and reused afterwards.
            if (mQueue == null) {
                mQueue = Volley.newRequestQueue(m_Context);
            }
            // The tag lets onDestroy cancel every request this fragment queued through
            // cancelAll(this).
            getCircleCategoryDataRequest.setTag(this);
            mQueue.add(getCircleCategoryDataRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Holds the request this instance issued last.
     */
    private JsonObjectRequest getCircleCategoryDataRequest;
    /**
     * 获得圈子内容地址
     */
    private String getCircleCategoryDataUrl() {
        String url = "";
        try {
            url = ConstData.CircleListURLHead + CommonParam.commonParam();
            // Token and user id are appended only when logged in; otherwise the URL carries the
            // common parameters and groupid alone.
            if (BasicTool.isLoginState(m_Context)) {
                url += "&access=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context,
                        "token", ""), "UTF-8") +
                        "&userid=" + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8");
            }
            // For id "b" the URL ends in "&groupid=b"; URLEncoder turns spaces into "+" and other
            // reserved characters into %XX escapes.
            url += "&groupid=" + URLEncoder.encode(circleCategoryId, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building returns "" rather than a partly built URL.
            url = "";
        }
        return url;
    }
    /**
     * 显示toast
     *
     * @param text toast显示的内容
     */
    private void showToast(String text) {
        Toast.makeText(m_Context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (broadcastReceiver != null) {
            // Nulling the field afterwards makes a second call skip the unregister.
            LocalBroadcastManager.getInstance(m_Context).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getCircleCategoryDataRequest != null) {
            // Cancels the request kept in the field; cancelAll(this) then covers any earlier
            // tagged requests still queued.
            getCircleCategoryDataRequest.cancel();
        }
        if (mQueue != null) {
            mQueue.cancelAll(this);
            // stop ends the queue's cache and network dispatch threads.
            mQueue.stop();
        }
    }
}
