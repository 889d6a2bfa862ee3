/*
 * Loads a list of delivery-package entries from the server and shows them in a RecyclerView.
 * onCreate reads the due date from the application object, builds the request URL, and starts a
 * GET with tag 0 before the views are set up. When the response comes back, onSuccessResponse
 * parses the JSON into packageList maps and only then attaches the adapter. On failure a
 * no-network panel is shown, and tapping it sends the same request again. Tapping a row parses
 * that entry's stored cmd JSON and passes it to CMDUtil.
 */
package com.pelralia.peanutbaby.UI.hometools;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.UI.loadingview.LoadingView;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CMDUtil;
import com.pelralia.peanutbaby.Util.CalculateDays;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.RoundImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DeliveryPackage 待产包
 */

public class DeliveryPackage extends BaseActivity implements View.OnClickListener, WebResponse {
    private ImageView back_btn, search_btn, message_btn;
    private TextView title_text;
    private XRecyclerView xRecyclerView;
    private MyAdapter myAdapter;
    private LoadingView loadingView;
    private LinearLayout noNetLayout;
    private String deliveryPackageUrl;
    /**
     * Number computed from the due date and sent as the predict_today_date_left query parameter.
     */
    private int predict_days_left;
    /**
     * One map per entry with the keys id, title, imgUrl, desc and cmd, in server order; cmd holds
     * the raw JSON text of the command.
     */
    private List<Map<String, String>> packageList;
    private MyApplication m_App;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initData, which reads the due date from it.
        m_App = (MyApplication)getApplication();
        setContentView(R.layout.acticity_enc_detail);
        initData();
        initView();
    }

    private void initData() {
        packageList = new ArrayList<>();
        // CalculateDays.caculate turns the stored due date into the number used in the URL.
        predict_days_left = CalculateDays.caculate(m_App.getMyDueDate());
        deliveryPackageUrl = ConstData.DeliveryPackage + CommonParam.commonParam()
                + "&status=pregnant&predict_today_date_left=" + predict_days_left;
        // Tag 0 is the request code that onSuccessResponse accepts; the URL is kept so the retry
        // panel can send the same request again.
        OkHttpUtils.getInstance().getStringWithGet(this, deliveryPackageUrl, 0);
    }

    private void initView() {
        xRecyclerView = (XRecyclerView) findViewById(R.id.qa_list);
        search_btn = (ImageView) findViewById(R.id.search_btn);
        search_btn.setVisibility(View.GONE);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        message_btn = (ImageView) findViewById(R.id.message_btn);
        message_btn.setVisibility(View.GONE);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("待产包");
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        noNetLayout = (LinearLayout) findViewById(R.id.noNetBack);
        noNetLayout.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(linearLayoutManager);
        // Pull-to-refresh and load-more are both off, so the list comes only from the one request
        // and its retries.
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setLoadingMoreEnabled(false);
        // The adapter is created here but attached only after a successful response has filled
        // packageList.
        myAdapter = new MyAdapter();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.noNetBack:
                // Sends the same URL again and shows the loader; the response handlers hide it
                // once more.
                OkHttpUtils.getInstance().getStringWithGet(this, deliveryPackageUrl, 0);
                loadingView.setVisibility(View.VISIBLE);
                break;
            case R.id.back_btn:
                finish();
                break;
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements View.OnClickListener {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_delivery_package_item, null);
            // One listener, the adapter itself, serves every row and finds the entry through the
            // view's tag.
            view.setOnClickListener(this);
            ItemViewHolder itemViewHolder = new ItemViewHolder(view);
            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The bound position is stored on the view so onClick can look up the entry in
            // packageList.
            holder.itemView.setTag(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.item1_title.setText(packageList.get(position).get("title"));
            itemViewHolder.item1_des.setText(packageList.get(position).get("desc"));
            BasicTool.showInternetPic(itemViewHolder.item1_img, packageList.get(position).get("imgUrl"), R.drawable.load_pic_small, R.drawable.load_pic_small);
        }

        @Override
        public int getItemCount() {
            return packageList.size();
        }

        @Override
        public void onClick(View view) {
            try {
                // The cmd string is turned back into a JSONObject here; if it does not parse, the
                // exception is printed and nothing else happens.
                JSONObject cmdJson = new JSONObject(packageList.get((int) view.getTag()).get("cmd"));
                CMDUtil.cmdUtil(DeliveryPackage.this, cmdJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView item1_title, item1_des;
            private RoundImageView item1_img;

            public ItemViewHolder(View itemView) {
                super(itemView);
                item1_title = (TextView) itemView.findViewById(R.id.item1_title);
                item1_des = (TextView) itemView.findViewById(R.id.item1_des);
                item1_img = (RoundImageView) itemView.findViewById(R.id.item1_img);
            }
        }
    }

    @Override
    public void onSuccessResponse(Call call, String resultBean, int tag) throws IOException {
        // Only responses with tag 0 are handled; any other tag is ignored.
        if (tag == 0) {
            loadingView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(resultBean);
                // A result other than ok is passed to BasicTool with the server's errcode and
                // errmsg, and the list is left as it was.
                if (jsonObject.getString("result").equals("ok")) {
                    JSONArray packageArray = jsonObject.getJSONObject("data").getJSONArray("deliveryPackageList");
                    for (int i = 0; i < packageArray.length(); i++) {
                        JSONObject packageObject = (JSONObject) packageArray.get(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("id", packageObject.getString("id"));
                        map.put("title", packageObject.getString("title"));
                        map.put("imgUrl", packageObject.getString("imgUrl"));
                        map.put("desc", packageObject.getString("desc"));
                        // cmd is stored with toString so any JSON value fits in the String map and
                        // can be parsed again on click.
                        map.put("cmd", packageObject.get("cmd").toString());
                        packageList.add(map);
                    }
                    // Attaching the adapter after the loop makes the RecyclerView read the full
                    // list once.
                    xRecyclerView.setAdapter(myAdapter);
                } else {
                    BasicTool.dealErrorCodeInJson(this, jsonObject.getInt("errcode"), jsonObject.getString("errmsg"));
                }
            } catch (JSONException e) {
                // A parse error partway through leaves the entries added so far in packageList,
                // but the adapter is not attached, so nothing shows.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailResponse(Call call, IOException e, int requestCode) {
        // requestCode is not checked, so any failed request shows the no-network panel, whose
        // click sends the request again.
        loadingView.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
    }
}
