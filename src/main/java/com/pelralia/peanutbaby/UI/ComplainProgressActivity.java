/*
 * Shows the processing status of one complaint, identified by the "cstid" extra, together with its
 * handling history. Each onResume and each tap on the no-network image call getComplainDetail,
 * which shows the loading pane and fetches the data in a background thread.
 * getComplainDetailHandler hands the response to dealGetComplainDetailJsonString on the UI thread.
 * That method either fills the fields and history list through refreshData or switches to the
 * no-network pane. Each change of state shows one of the loading, no-network and content panes and
 * hides the other two.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.NotScrollListview;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.adapter.DealProgressAdapter;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplainProgressActivity extends BaseActivity {
    private final String TAG = "ComplainProgressActivity";
    ImageButton title_btn_left, title_btn_right, title_previous, title_next;
    TextView title_title;

    private Context m_Context;
    /**
     * Holds the cstid extra and is used as the cstid query parameter of the detail request.
     */
    private String orderIdString = "";
    /**
     * Complaint time in milliseconds, converted from the seconds value in the response.
     */
    private long timestampMilli = 0;
    /**
     * Server status code. refreshData maps 0, 10, 20, 30, 40 and 50 to display strings.
     */
    private int status = 0;
    private String statusString = "";
    private String complainReason = "";
    private boolean applyRefun = false;
    private String userPhone = "";

    private ScrollView progressComplainProgressBack;
    private TextView progressDealStatus;                            //当前处理状态
    private TextView progressFeedbackContent;                       //反馈内容
    private TextView progressConnectPhone;                          //手机号码
    private TextView progressApplyRefund;                           //申请退款
    private NotScrollListview progressdealComplainDetail;                 //处理详情

    private LinearLayout noNetBack, loadingBack;
    private ImageView noNetImage, loadingImage;

    /**
     * One map per history entry, with keys timestamp, status, title and desc, handed to
     * DealProgressAdapter. It is cleared before each refill.
     */
    private ArrayList<HashMap<String, Object>> complainHistory = new ArrayList<>();
    //listView 适配器
    private DealProgressAdapter dealProgressAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_progress);

        m_Context = this;

        orderIdString = getIntent().getStringExtra("cstid");

        initTitleBar();
        initNoNetAndLoadingView();

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("ComplainProgressActivity");

        // Fetching here rather than in onCreate reloads the data every time the screen returns to
        // the foreground.
        getComplainDetail();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("ComplainProgressActivity");
    }

    private void initTitleBar() {
        try {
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
            title_title.setText(getString(R.string.progress_title));
            BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);
            title_btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initNoNetAndLoadingView() {
        try {
            noNetBack = (LinearLayout) findViewById(R.id.noNetBack);
            loadingBack = (LinearLayout) findViewById(R.id.loadingBack);

            noNetImage = (ImageView) findViewById(R.id.noNetImage);
            loadingImage = (ImageView) findViewById(R.id.loadingImage);

            BasicTool.showDrawablePic(noNetImage, R.drawable.no_net_image, false);
            BasicTool.showDrawablePic(loadingImage, R.drawable.loading_image, false);

            // Both overlay panes start hidden, and getComplainDetail decides which one shows.
            noNetBack.setVisibility(View.GONE);
            loadingBack.setVisibility(View.GONE);

            // Tapping the no-network image retries the same request.
            noNetImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickReloadButton();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        progressComplainProgressBack = (ScrollView) findViewById(R.id.progressComplainProgressBack);
        progressDealStatus = (TextView) findViewById(R.id.progressDealStatus);
        progressFeedbackContent = (TextView) findViewById(R.id.progressFeedbackContent);
        progressConnectPhone = (TextView) findViewById(R.id.progressConnectPhone);
        progressApplyRefund = (TextView) findViewById(R.id.progressApplyRefund);


        progressdealComplainDetail = (NotScrollListview) findViewById(R.id.progressdealComplainDetail);
    }

    private void clickReloadButton(){
        getComplainDetail();
    }

    private void getComplainDetail() {
        // The content pane is hidden while loading, so stale data is not shown during a reload.
        loadingBack.setVisibility(View.VISIBLE);
        noNetBack.setVisibility(View.GONE);
        progressComplainProgressBack.setVisibility(View.GONE);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Query values are URL-encoded as UTF-8, and the token defaults to an empty
                    // string. history=true requests the handling history along with the complaint
                    // info.
                    String complainProgressUrlString = ConstData.ComplainProgressURLHead +
                            CommonParam.commonParam() +
                            "&access=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), "UTF-8") +
                            "&userid=" + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8") +
                            "&cstid=" + URLEncoder.encode(orderIdString, "UTF-8") +
                            "&history=" + URLEncoder.encode("true", "UTF-8");

                    String jsonString = BasicTool.GETRequestForJson(complainProgressUrlString);
                    // A response of "-1" is treated as a network failure, as is any exception
                    // thrown while building the URL or making the request.
                    if (jsonString.equals("-1")) {
                        getComplainDetailHandler.sendEmptyMessage(-1);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("getComplainDetailJsonString", jsonString);
                        msg.setData(bundle);
                        msg.what = 0;
                        getComplainDetailHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getComplainDetailHandler.sendEmptyMessage(-1);
                }
            }
        });
        thread.start();
    }

    /**
     * Bound to the main thread because it is created during activity construction. A what of -1
     * shows the no-network pane with a toast; a what of 0 carries the response under
     * getComplainDetailJsonString.
     */
    private Handler getComplainDetailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    loadingBack.setVisibility(View.GONE);
                    noNetBack.setVisibility(View.VISIBLE);
                    progressComplainProgressBack.setVisibility(View.GONE);
                    showToast(getString(R.string.toast_no_net));
                    break;
                case 0:
                    Bundle bundle = msg.getData();
                    dealGetComplainDetailJsonString(bundle.get("getComplainDetailJsonString").toString());
                    break;
            }
        }
    };

    private void dealGetComplainDetailJsonString(String getComplainDetailJsonString) {
        try {
            JSONObject json = new JSONObject(getComplainDetailJsonString);
            String resultString = json.getString("result");
            // Only the RightResult value counts as success. The content pane is shown before the
            // fields are parsed, and a parsing exception afterwards switches back to the
            // no-network pane.
            if (resultString.equals(ConstData.RightResult)) {
                loadingBack.setVisibility(View.GONE);
                noNetBack.setVisibility(View.GONE);
                progressComplainProgressBack.setVisibility(View.VISIBLE);

                JSONObject jsonData = json.getJSONObject("data");

                JSONObject complainInfoObject = jsonData.getJSONObject("complaininfo");
                // The server time is in seconds; for example, 1500 becomes 1500000 ms.
                timestampMilli = complainInfoObject.getLong("timestamp") * 1000;
                status = complainInfoObject.getInt("status");
                if(complainInfoObject.has("reason")){
                    // The reason is optional and URL-decoded, so a "+" becomes a space. When the
                    // key is absent, the reason is reset to empty so no value from an earlier load
                    // remains.
                    complainReason = URLDecoder.decode(complainInfoObject.getString("reason"), "UTF-8");
                }else {
                    complainReason = "";
                }
                // refund and phone are required. A missing key throws into the catch below, which
                // shows the no-network pane.
                applyRefun = complainInfoObject.getBoolean("refund");
                userPhone = complainInfoObject.getString("phone");

                JSONArray historyJsonArray = jsonData.getJSONArray("history");
                // Clearing first keeps a reload from appending a second copy of the history.
                complainHistory.clear();
                for(int i = 0; i < historyJsonArray.length(); i++){
                    JSONObject historyItem = historyJsonArray.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<>();
                    // History timestamps are stored as received, without the
                    // seconds-to-milliseconds conversion applied to the complaint time. A missing
                    // key in any item throws and sends the whole load into the no-network pane.
                    map.put("timestamp", historyItem.getLong("timestamp"));
                    map.put("status", historyItem.getInt("status"));
                    map.put("title", historyItem.getString("title"));
                    map.put("desc", historyItem.getString("desc"));
                    complainHistory.add(map);
                }

                // Runs only after every field and every history entry has parsed.
                refreshData();
            } else {
                // A non-success result shows the no-network pane and passes errcode and errmsg to
                // dealErrorCodeInJson.
                loadingBack.setVisibility(View.GONE);
                noNetBack.setVisibility(View.VISIBLE);
                progressComplainProgressBack.setVisibility(View.GONE);
                int errCode = json.getInt("errcode");
                String errMsg = json.getString("errmsg");
                BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadingBack.setVisibility(View.GONE);
            noNetBack.setVisibility(View.VISIBLE);
            progressComplainProgressBack.setVisibility(View.GONE);
        }
    }

    private void refreshData() {
        // Codes outside the six cases leave statusString unchanged, so it keeps the previous
        // load's text, or stays empty on the first load. For example, status 25 shows whatever
        // text was there before.
        switch (status) {
            case 0:
                statusString = getString(R.string.progress_status_name_0);
                break;
            case 10:
                statusString = getString(R.string.progress_status_name_10);
                break;
            case 20:
                statusString = getString(R.string.progress_status_name_20);
                break;
            case 30:
                statusString = getString(R.string.progress_status_name_30);
                break;
            case 40:
                statusString = getString(R.string.progress_status_name_40);
                break;
            case 50:
                statusString = getString(R.string.progress_status_name_50);
                break;
        }

        progressDealStatus.setText(statusString);
        progressFeedbackContent.setText(complainReason);
        progressConnectPhone.setText(userPhone);

        // The refund line shows the yes or no string according to the boolean read from the
        // response.
        if(applyRefun){
            progressApplyRefund.setText(getString(R.string.progress_apply_refund_yes));
        }else {
            progressApplyRefund.setText(getString(R.string.progress_apply_refund_no));
        }

        // A new adapter is built on every refresh over the same list instance and replaces the
        // previous one.
        dealProgressAdapter = new DealProgressAdapter(m_Context, complainHistory);
        progressdealComplainDetail.setAdapter(dealProgressAdapter);
    }
}
