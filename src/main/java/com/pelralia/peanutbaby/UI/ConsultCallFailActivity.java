/*
 * Shows the details of a failed consultation call for the order whose id arrives in the "orderId"
 * intent extra, and lets the user redial or cancel it. Each onResume fetches the order record on a
 * worker thread and posts the reply to a main-thread Handler, which parses it into fields that
 * refreshData renders. The numeric status (4, 5 or 6) decides which buttons and which cost label
 * appear. Redial and cancel use the same thread-then-Handler pattern, and a successful cancel
 * reloads the record. The loading, no-network and content panels are toggled so that one of them
 * shows at a time.
 */
package com.pelralia.peanutbaby.UI;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.ActivityFactory;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.UserBasicInfo;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 通话失败界面
 */
public class ConsultCallFailActivity extends BaseActivity {

    private final String TAG = ConsultCallFailActivity.class.getSimpleName();
    ImageButton title_btn_left;

    ImageButton title_btn_right;
    ImageButton title_previous;
    ImageButton title_next;
    TextView title_title;

    private LinearLayout failNoNetBack;
    private LinearLayout failLoadingBack;
    private ImageView failNoNetImage;
    private ImageView failLoadingImage;

    private ImageView failRedPhoneIcon;
    private TextView failDoctorsBusyText;
    private TextView failOrderTimeText;
    private TextView failAppointTimeText;
    private TextView failAppointCostText;
    private Button failCallAgain;
    private Button failCancelOrder;
    private ScrollView failConsultFailBack;
    private TextView failAppointCost;
    /**
     * Shared by the redial and cancel requests: it is shown when a request starts and dismissed on
     * each outcome path, including parse failures routed back through the handlers as what=-1.
     */
    private ProgressDialog waitingDialog;
    /**
     * Used as the id in the detail request, as cstid for redial and cancel, and as the prefix of
     * shared-preference keys. If the extra is missing it is null, URLEncoder.encode throws
     * NullPointerException, and the catch in getData shows the no-network panel.
     */
    private String orderId = "";
    /**
     * Holds milliseconds: the server sends seconds, and dealGetDataJsonString multiplies by 1000
     * before storing.
     */
    private long timestampMilli = 0;
    private long callstartMilli = 0;
    private String couponString = "";
    private String userPhone = "";
    /**
     * Wait and appointment minutes from the last successful fetch; redial sends them back to the
     * server unchanged.
     */
    private int waitMinuteInt = 0;
    private int appointDurationMin = 0;
    /**
     * Built by string concatenation from a double, so a server value of 30 is stored as "30.0" and
     * is trimmed by removeExcessZero only when shown.
     */
    String precost = "";
    /**
     * Stays 0 until the first successful fetch, and both refreshData and clickCallAgain act only
     * on 4, 5 or 6. A tap before the data loads therefore does nothing.
     */
    int status = 0;
    private String shortdescString = "";
    /**
     * Boxed and null until a fetch succeeds; refreshData reads it only when status is 5.
     */
    private Double actcost;
    private Context m_Context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_call_fail);
        // Registered so that other code can reach this page through ActivityFactory; onDestroy
        // clears the reference again.
        ActivityFactory.consultCallFailActivity = this;
        BasicTool.destroyOtherConsultStatePage(2);
        m_Context = this;

        orderId = getIntent().getStringExtra("orderId");
        // Created once and reused by every request so that show and dismiss always act on the same
        // dialog.
        waitingDialog = new ProgressDialog(m_Context);
        waitingDialog.setMessage(getString(R.string.wait_loading));

        // All three init methods must run before getData, because getData and its handler change
        // the panels and text views these methods look up.
        initTitleBar();
        initNoNetAndLoadingView();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("ConsultCallFailActivity");

        MyApplication m_App = (MyApplication) getApplication();
        // Records this order as the one currently on screen. onPause clears it to "", so the value
        // holds only while the page is in the foreground.
        m_App.setCheckingOrderIdString(orderId);

        // Runs on every resume, not only on creation, so coming back from another screen shows the
        // order's current status.
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("ConsultCallFailActivity");
        ((MyApplication) getApplication())
                .setCheckingOrderIdString("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityFactory.consultCallFailActivity = null;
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
            title_title.setText(getString(R.string.consult_fail_title));
            // The left button is the only visible title button, and it leads through
            // finishThisActivity so that it logs the same analytics event as the hardware back
            // key.
            BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button,
                    false);
            title_btn_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    finishThisActivity();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initNoNetAndLoadingView() {
        try {
            failNoNetBack = (LinearLayout) findViewById(R.id.failNoNetBack);
            failLoadingBack = (LinearLayout) findViewById(R.id.failLoadingBack);

            failNoNetImage = (ImageView) findViewById(R.id.failNoNetImage);
            failLoadingImage = (ImageView) findViewById(R.id.failLoadingImage);

            BasicTool.showDrawablePic(failNoNetImage, R.drawable.no_net_image,
                    false);
            BasicTool.showDrawablePic(failLoadingImage, R.drawable.loading_image,
                    false);

            // Both panels start hidden; getData decides what shows. Tapping the no-network image
            // calls getData again as a retry.
            failNoNetBack.setVisibility(View.GONE);
            failLoadingBack.setVisibility(View.GONE);
            failNoNetImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickReloadButton();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clickReloadButton() {
        getData();
    }

    /**
     * *******************获取数据开始*****************
     */
    private void getData() {
        // The loading panel is shown on the main thread before the request starts, because the
        // worker thread must not touch views.
        failLoadingBack.setVisibility(View.VISIBLE);
        failNoNetBack.setVisibility(View.GONE);
        failConsultFailBack.setVisibility(View.GONE);

        // Network I/O runs off the main thread. Results come back only through getDataHandler,
        // which runs on the main looper.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each value is URL-encoded as UTF-8, so a "+" in the token is sent as "%2B".
                    // A missing token is read as "".
                    String getDataUrlString = ConstData.ConsultRecordDetailURLHead
                            + CommonParam.commonParam() + "&access="
                            + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), "UTF-8")
                            + "&userid=" + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")
                            + "&id=" + URLEncoder.encode(orderId, "UTF-8");

                    String jsonString = BasicTool.GETRequestForJson(getDataUrlString);
                    // "-1" is the failure value returned by GETRequestForJson; it is mapped to
                    // message what=-1, the same code used for exceptions.
                    if (jsonString.equals("-1")) {
                        getDataHandler.sendEmptyMessage(-1);
                    } else {
                        // The response body travels in a Bundle under "getDataJsonString", with
                        // what=0 marking success.
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("getDataJsonString", jsonString);
                        msg.setData(bundle);
                        msg.what = 0;
                        getDataHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a null orderId or userId during encoding, is
                    // handled as a network failure.
                    getDataHandler.sendEmptyMessage(-1);
                }
            }
        });
        thread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler getDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    Bundle bundle = msg.getData();
                    dealGetDataJsonString(bundle.get("getDataJsonString").toString());
                }
                break;
                case -1: {
                    failLoadingBack.setVisibility(View.GONE);
                    failNoNetBack.setVisibility(View.VISIBLE);
                    failConsultFailBack.setVisibility(View.GONE);
                    showToast(getString(R.string.toast_no_net));
                }
                break;
            }
        }
    };

    /**
     * Parses the record fetched by getData. getLong, getInt and getString throw when a field is
     * missing; that exception lands in the catch, which shows the no-network panel without a
     * toast. A non-success result also shows the no-network panel and passes errcode and errmsg to
     * dealErrorCodeInJson.
     */
    private void dealGetDataJsonString(String getDataJsonString) {
        try {
            JSONObject json = new JSONObject(getDataJsonString);
            String resultString = json.getString("result");
            if (resultString.equals(ConstData.RightResult)) {
                failLoadingBack.setVisibility(View.GONE);
                failNoNetBack.setVisibility(View.GONE);
                failConsultFailBack.setVisibility(View.VISIBLE);

                JSONObject consultInfoObject = json.getJSONObject("data").getJSONObject("consultinfo");
                // For example, a timestamp of 1500000000 seconds becomes 1500000000000 ms for
                // Date.
                timestampMilli = consultInfoObject.getLong("timestamp") * 1000;
                callstartMilli = consultInfoObject.getLong("callstart") * 1000;
                appointDurationMin = consultInfoObject.getInt("duedur");
                precost = "" + consultInfoObject.getDouble("precost");
                status = consultInfoObject.getInt("status");
                // Coupon is optional and is reset to "" when absent, so a value from an earlier
                // reload does not carry over into a later redial.
                if (consultInfoObject.has("coupon")) {
                    couponString = consultInfoObject.getString("coupon");
                }else {
                    couponString = "";
                }
                userPhone = consultInfoObject.getString("phone");
                waitMinuteInt = consultInfoObject.getInt("waitdur");

                actcost = consultInfoObject.getDouble("actcost");
                shortdescString = consultInfoObject.getString("desc");
                // Called only after every field above has parsed, so the view never mixes old and
                // new values from one reply.
                refreshData();
            } else {
                failLoadingBack.setVisibility(View.GONE);
                failNoNetBack.setVisibility(View.VISIBLE);
                failConsultFailBack.setVisibility(View.GONE);

                int errCode = json.getInt("errcode");
                String errMsg = json.getString("errmsg");
                BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            failLoadingBack.setVisibility(View.GONE);
            failNoNetBack.setVisibility(View.VISIBLE);
            failConsultFailBack.setVisibility(View.GONE);
        }
    }

    private void refreshData() {
        Date callDate = new Date(timestampMilli);
        // Uses the device's default time zone and locale, and seconds are dropped, so 10:40:59
        // shows as 10:40.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String callTimeString = formatter.format(callDate);
        failOrderTimeText.setText(callTimeString);
        // For example, a duedur of 15 shows as "15" followed by the minute unit string.
        failAppointTimeText.setText(appointDurationMin + getString(R.string.unit_minute));
        // The layout's default busy text is replaced only when the server sends a non-empty desc.
        if (!shortdescString.equals("")) {
            failDoctorsBusyText.setText(shortdescString);
        }

        // Status 4 shows both buttons and the expected cost from precost. Statuses 5 and 6 hide
        // cancel. Status 5 labels the cost as actual, and status 6 keeps the expected label. Any
        // other status leaves buttons and cost as the layout or an earlier refresh left them.
        if (status == 4) {
            failCallAgain.setVisibility(View.VISIBLE);
            failCancelOrder.setVisibility(View.VISIBLE);
            failAppointCost.setText(getString(R.string.fail_expected_cost));
            failAppointCostText.setText(BasicTool.removeExcessZero(precost) + getString(R.string.unit_money));
        } else if (status == 5) {
            failCallAgain.setVisibility(View.VISIBLE);
            failCancelOrder.setVisibility(View.GONE);
            failAppointCost.setText(getString(R.string.fail_actual_cost));
            // actcost is rounded by keepTwoDecimal, turned into a string, and trimmed by
            // removeExcessZero before the money unit is appended.
            failAppointCostText.setText(BasicTool.removeExcessZero("" + BasicTool.keepTwoDecimal(actcost)) + getString(R.string.unit_money));
        } else if (status == 6) {
            failCallAgain.setVisibility(View.VISIBLE);
            failCancelOrder.setVisibility(View.GONE);
            failAppointCost.setText(getString(R.string.fail_expected_cost));
            failAppointCostText.setText(BasicTool.removeExcessZero(precost) + getString(R.string.unit_money));
        }
    }

    private void initView() {
        try {
            failRedPhoneIcon = (ImageView) findViewById(R.id.failRedPhoneIcon);
            failDoctorsBusyText = (TextView) findViewById(R.id.failDoctorsBusyText);
            failOrderTimeText = (TextView) findViewById(R.id.failOrderTimeText);
            failAppointTimeText = (TextView) findViewById(R.id.failAppointTimeText);
            failAppointCostText = (TextView) findViewById(R.id.failAppointCostText);
            failCallAgain = (Button) findViewById(R.id.failCallAgain);
            failCancelOrder = (Button) findViewById(R.id.failCancelOrder);
            failConsultFailBack = (ScrollView) findViewById(R.id.failConsultFailBack);
            failAppointCost = (TextView) findViewById(R.id.failAppointCost);

            // Looks up the content views and attaches the redial and cancel listeners; errors are
            // printed and the remaining steps are skipped.
            BasicTool.showDrawablePic(failRedPhoneIcon, R.drawable.phone_red, false);
            failCallAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickCallAgain();
                }
            });
            failCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickCancelOrder();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With status 4 the same order is redialed through the server while this page stays open. With
     * status 5 or 6 no request is made; the user is sent to SubmitOrderActivity instead.
     */
    private void clickCallAgain() {
        if (status == 4) {
            HashMap<String, String> map = new HashMap<>();
            map.put("Channel", getString(R.string.event_wait_fail_page));
            MobclickAgent.onEvent(m_Context, "ClickDialAgain", map);
            // Before the request, the per-order keys are reset: for orderId "123", "123TimerStart"
            // is set to "0" and "123fiveMinutesComplete" to "false".
            String timeKey = orderId + "TimerStart";
            APP_Sharedpreference.saveSharedpreferences(m_Context, timeKey, "0");
            APP_Sharedpreference.saveSharedpreferences(m_Context, orderId + "fiveMinutesComplete", "false");
            waitingDialog.show();

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Reuses the duration, phone, coupon and wait values from the last fetch,
                        // and adds redial=true and cstid=orderId. The price parameter comes from
                        // the literal 3.0 passed through keepTwoDecimal and removeExcessZero, not
                        // from precost.
                        String submitOrderUrlString = ConstData.SubmitOrderURLHead
                                + CommonParam.commonParam() + "&access="
                                + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), "UTF-8")
                                + "&userid=" + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")
                                + "&dur=" + URLEncoder.encode(appointDurationMin + "", "UTF-8")
                                + "&price=" + URLEncoder.encode(BasicTool.removeExcessZero("" + BasicTool.keepTwoDecimal(3.0)), "UTF-8")
                                + "&phone=" + URLEncoder.encode(userPhone, "UTF-8")
                                + "&coupon=" + URLEncoder.encode(couponString, "UTF-8")
                                + "&wait=" + URLEncoder.encode(waitMinuteInt + "", "UTF-8")
                                + "&redial=" + URLEncoder.encode("true","UTF-8")
                                + "&cstid=" + URLEncoder.encode(orderId,"UTF-8");
                        // The URL is passed through BasicTool.getSidUrl before sending, as the
                        // cancel request is; the detail fetch in getData is not.
                        String jsonString = BasicTool.GETRequestForJson(BasicTool.getSidUrl(submitOrderUrlString));

                        if (jsonString.equals("-1")) {
                            submitOrderHandler.sendEmptyMessage(-1);
                        } else {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("submitOrderJsonString", jsonString);
                            msg.setData(bundle);
                            msg.what = 0;
                            submitOrderHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        submitOrderHandler.sendEmptyMessage(-1);
                    }
                }
            });
            thread.start();
        } else if (status == 5 || status == 6) {
            showToast(getString(R.string.consult_fail_toast));
            HashMap<String, String> map = new HashMap<>();
            map.put("Channel",getString(R.string.event_fail_page));
            MobclickAgent.onEvent(m_Context,"ClickDialAgain",map);
            // Opens the order form with redial false and an empty cstid, so it carries no link to
            // this order.
            Intent intent = new Intent(m_Context, SubmitOrderActivity.class);
            intent.putExtra("redial",false);
            intent.putExtra("cstid","");
            startActivity(intent);
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler submitOrderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    Bundle bundle = msg.getData();
                    dealSubmitOrderJsonString(bundle.get("submitOrderJsonString").toString());
                }
                break;
                case -1: {
                    showToast(getString(R.string.toast_no_net));
                    waitingDialog.dismiss();
                }
                break;
            }
        }
    };

    /**
     * On success, a consultinfo block means the redial created an order. Its id is saved as
     * "unstableOrderId" with "newestUnstable" set to "true", checkNewestStatus is called, and
     * ConsultWaitActivity opens with that id. A tips block with msg is shown as a toast instead.
     * If neither is present, nothing more is shown after the dialog closes.
     */
    private void dealSubmitOrderJsonString(String submitOrderJsonString) {
        try {
            JSONObject json = new JSONObject(submitOrderJsonString);
            String resultString = json.getString("result");
            if (resultString.equals(ConstData.RightResult)) {
                waitingDialog.dismiss();
                JSONObject jsonData = json.getJSONObject("data");
                if (jsonData.has("consultinfo")) {
                    String idString = jsonData.getJSONObject("consultinfo").getString("id");
                    APP_Sharedpreference.saveSharedpreferences(m_Context, "newestUnstable", "true");
                    APP_Sharedpreference.saveSharedpreferences(m_Context, "unstableOrderId", idString);

                    MyApplication m_App = (MyApplication) getApplication();
                    m_App.checkNewestStatus();
                    Intent intent = new Intent(m_Context, ConsultWaitActivity.class);
                    intent.putExtra("orderId", idString);
                    startActivity(intent);
                } else if (jsonData.has("tips")) {
                    JSONObject tipsJson = jsonData.getJSONObject("tips");
                    if (tipsJson.has("msg")) {
                        String text = tipsJson.getString("msg");
                        showToast(text);
                    }
                }
            } else {
                waitingDialog.dismiss();
                int errCode = json.getInt("errcode");
                String errMsg = json.getString("errmsg");
                BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A reply that fails to parse is handled as a network failure, which also dismisses
            // the dialog.
            submitOrderHandler.sendEmptyMessage(-1);
        }
    }

    /**
     * No status check is made here; refreshData shows the cancel button only when status is 4.
     */
    private void clickCancelOrder() {
        MobclickAgent.onEvent(m_Context, "ClickCancelOrder");
        waitingDialog.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String cancelOrderUrlString = ConstData.CancelOrderURLHead
                            + CommonParam.commonParam() + "&access="
                            + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), "UTF-8")
                            + "&userid=" + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")
                            + "&cstid=" + URLEncoder.encode(orderId, "UTF-8");

                    String jsonString = BasicTool.GETRequestForJson(BasicTool.getSidUrl(cancelOrderUrlString));
                    if (jsonString.equals("-1")) {
                        cancelOrderHandler.sendEmptyMessage(-1);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("cancelOrderJsonString", jsonString);
                        msg.setData(bundle);
                        msg.what = 0;
                        cancelOrderHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelOrderHandler.sendEmptyMessage(-1);
                }
            }
        });
        thread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler cancelOrderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    Bundle bundle = msg.getData();
                    dealCancelOrderJsonString(bundle.get("cancelOrderJsonString").toString());
                }
                break;
                case -1: {
                    waitingDialog.dismiss();
                    showToast(getString(R.string.toast_no_net));
                }
                break;
            }
        }
    };

    private void dealCancelOrderJsonString(String cancelOrderJsonString) {
        try {
            JSONObject json = new JSONObject(cancelOrderJsonString);
            String resultString = json.getString("result");
            if (resultString.equals(ConstData.RightResult)) {
                waitingDialog.dismiss();
                // After a successful cancel the record is fetched again, so refreshData can show
                // the new status. If that status is 5 or 6, the cancel button is hidden.
                getData();
            } else {
                waitingDialog.dismiss();
                int errCode = json.getInt("errcode");
                String errMsg = json.getString("errmsg");
                BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure is sent through the handler as -1, which dismisses the dialog and
            // shows the no-network toast.
            cancelOrderHandler.sendEmptyMessage(-1);
        }
    }

    /**
     * *******************按键*****************
     */
    private void finishThisActivity() {
        // Logs the ClickDetailsBack event with this page's channel before finishing. Both the
        // title back button and the hardware back key go through this method.
        HashMap<String, String> map = new HashMap<>();
        map.put("Channel", getString(R.string.event_order_fail));
        MobclickAgent.onEvent(m_Context, "ClickDetailsBack", map);

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the page through finishThisActivity and still returns false; all
        // other keys go to the superclass.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisActivity();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
