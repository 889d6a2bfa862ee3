/*
 * Shows the content for one topic id (setTag) as a two-column grid made of a focus item, then
 * image points, then normal points. onCreate reads the topic id from the arguments, and
 * onCreateView computes the days left (never below zero), sends the request and puts an adapter on
 * the empty lists that initData creates. On an "ok" reply it adds one focus entry (cmd and image
 * URL) to topList, takes the image and normal point lists from the reply and hands all three lists
 * to the adapter. onItemClick maps a flat grid position back into those three lists, then runs the
 * focus cmd or opens EncDetailActivity with the item's id and name.
 */
package com.pelralia.peanutbaby.UI.encyclopedia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.taobao.applink.util.TBAppLinkUtil;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Bean.EncyclopediaKnowLedgeBean;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.loadingview.LoadingView;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CMDUtil;
import com.pelralia.peanutbaby.Util.CalculateDays;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.adapter.EncRiightWithImgAdapter;
import com.pelralia.peanutbaby.adapter.RecyclerItemClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class EncRightFragment extends Fragment implements WebResponse, RecyclerItemClickListener {

    /**
     * Focus entries stored as maps with the keys "cmd" and "imgUrl"; each "ok" reply appends one.
     */
    private List<Map<String, String>> topList;
    private List<EncyclopediaKnowLedgeBean.DataBean.ImgPointBean> centerList;
    private List<EncyclopediaKnowLedgeBean.DataBean.NormalPointBean> bottomList;
    /**
     * Same query as the topic list, but it ends with topicId in place of periodId.
     */
    private String KnowLedegUrl;
    private EncRiightWithImgAdapter encRiightWithImgAdapter;
    
    private RecyclerView right_with_img;
    private LoadingView loadingView;
    private MyApplication m_App;
    private int predict_days_left;

    private int setTag;

    public EncRightFragment(int setTag) {
        this.setTag = setTag;
        Bundle arguments = new Bundle();
        arguments.putInt("setTag", setTag);
        setArguments(arguments);
    }

    public EncRightFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the id back from the arguments so that a fragment re-created through the
        // no-argument constructor still gets its topic id.
        setTag = getArguments().getInt("setTag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enccontent, container, false);
        m_App = (MyApplication) TBAppLinkUtil.getApplication();

        right_with_img = (RecyclerView) view.findViewById(R.id.right_with_img);
        loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        // This local spinner is hidden again before onCreateView returns; the host's indicator is
        // driven only by the broadcasts.
        loadingView.setVisibility(View.VISIBLE);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        right_with_img.setLayoutManager(gridLayoutManager);

        
        // initData must run before the adapter is built, since it creates the three lists the
        // adapter constructor takes.
        initData();
        Intent showLoadingView = new Intent("ShowLoadingView");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.sendBroadcast(showLoadingView);
        // The adapter starts with empty lists, and onSuccessResponse passes the filled ones
        // through setData.
        encRiightWithImgAdapter = new EncRiightWithImgAdapter(topList, centerList, bottomList);
        encRiightWithImgAdapter.setOnRecyclerClickListener(this);
        right_with_img.setAdapter(encRiightWithImgAdapter);
        loadingView.setVisibility(View.GONE);
        return view;
    }

    private void initData() {
        int daysLeft = CalculateDays.caculate(m_App.getMyDueDate());
        daysLeft = (daysLeft>0? daysLeft : 0);
        predict_days_left =  daysLeft;
        // Example: 40 days left and topic 15 append "&predict_today_date_left=40&topicId=15" after
        // the status parameter.
        KnowLedegUrl = ConstData.EncyclopediaKnowledgeList + CommonParam.commonParam() + "&status=pregnant&predict_today_date_left=" + predict_days_left+"&topicId="+setTag;
        OkHttpUtils.getInstance().getStringWithGet(this, KnowLedegUrl, 0);
        topList = new ArrayList<>();
        centerList = new ArrayList<>();
        bottomList = new ArrayList<>();
    }


    @Override
    public void onSuccessResponse(Call call, String resultBean, int tag) throws IOException {
        if (!isAdded()) {
            return;
        }
        Intent finishShowLoadingView = new Intent("FinishShowLoadingView");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.sendBroadcast(finishShowLoadingView);


        Gson gson = new Gson();
        switch (tag) {
            case 0:
                EncyclopediaKnowLedgeBean encyclopediaKnowLedgeBean = gson.fromJson(resultBean, EncyclopediaKnowLedgeBean.class);
                if (encyclopediaKnowLedgeBean.getResult().equals("ok")) {
                    // cmd is read from the raw text with org.json as a string; it stays null, and
                    // is stored as null, when data, focus_map or cmd is missing or of the wrong
                    // type.
                    String cmd = null;
                    try {
                        JSONObject jsonObject = new JSONObject(resultBean);
                        cmd = jsonObject.getJSONObject("data").getJSONObject("focus_map").getString("cmd");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Map<String, String> topMap = new HashMap<>();
                    topMap.put("cmd", cmd);
                    topMap.put("imgUrl", encyclopediaKnowLedgeBean.getData().getFocus_map().getImg());
                    // The entry is appended, not replaced, so topList grows by one with each "ok"
                    // reply.
                    topList.add(topMap);


                    // The fields are replaced with the reply's lists so that onItemClick indexes
                    // the same lists the adapter shows.
                    centerList = encyclopediaKnowLedgeBean.getData().getImg_point();
                    bottomList = encyclopediaKnowLedgeBean.getData().getNormal_point();

                    encRiightWithImgAdapter.setData(topList, centerList, bottomList);
                    encRiightWithImgAdapter.notifyDataSetChanged();

                } else {
                    // On a non-ok result the error goes to the shared handler and the grid stays
                    // empty.
                    BasicTool.dealErrorCodeInJson(getContext(), encyclopediaKnowLedgeBean.getErrcode(), encyclopediaKnowLedgeBean.getErrmsg());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailResponse(Call call, IOException e, int requestCode) {
        if (!isAdded()) {
            return;
        }
        Intent finishShowLoadingView = new Intent("FinishShowLoadingView");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.sendBroadcast(finishShowLoadingView);

        // There is no retry; the host is told to show its no-network view.
        Intent showNoNetViewIntent = new Intent("ShowNoNetView");
        LocalBroadcastManager localBroadcastManager1 = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager1.sendBroadcast(showNoNetViewIntent);

    }

    @Override
    public void onItemClick(View view, int postion) {
        // positions run through the top focus item, then image points, then normal points
        if (postion < topList.size()) {
            try {
                // The stored cmd string must itself be a JSON object. A missing cmd opens
                // nothing; a parse failure is only logged, and nothing opens.
                if (topList.get(postion).get("cmd") != null) {
                    CMDUtil.cmdUtil(getContext(), new JSONObject(topList.get(postion).get("cmd")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (postion - topList.size() < centerList.size()) {
            // Example: with one focus entry and four image points, position 0 runs the cmd,
            // positions 1 to 4 open image points 0 to 3, and position 5 opens normal point 0.
            Intent intent1 = new Intent(getContext(), EncDetailActivity.class);
            intent1.putExtra("encId", centerList.get(postion - topList.size()).getId());
            intent1.putExtra("encTitle", centerList.get(postion - topList.size()).getName());
            startActivity(intent1);
        } else {
            // Any remaining position indexes bottomList once the sizes of both earlier lists are
            // subtracted.
            Intent intent2 = new Intent(getContext(), EncDetailActivity.class);
            intent2.putExtra("encId", bottomList.get(postion - topList.size() - centerList.size()).getId());
            intent2.putExtra("encTitle", bottomList.get(postion - topList.size() - centerList.size()).getName());
            startActivity(intent2);

        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the host's loading indicator if the view is removed before a reply comes back.
        Intent finishShowLoadingView = new Intent("FinishShowLoadingView");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.sendBroadcast(finishShowLoadingView);
    }
}
