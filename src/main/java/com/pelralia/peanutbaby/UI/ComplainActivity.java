/*
 * Shows a complaint form for the record whose id arrives as the "cstid" intent extra, checks the
 * complaint text and contact phone, and submits them from a background thread. onCreate first uses
 * the startup data to decide whether a customer service number is shown, then initTitleBar and
 * initView bind the views and listeners. clickApplyRefund flips the refund flag, which both the
 * submit request and an analytics event read. The worker thread reports back through
 * complainSubmitHandler on the UI thread. On success that handler opens ComplainProgressActivity
 * with the same cstid and closes this screen.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.startup.StartupData;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class ComplainActivity extends BaseActivity {
    private final String TAG = "ComplainActivity";
    ImageButton title_btn_left, title_btn_right, title_previous, title_next;
    TextView title_title;

    private Context m_Context;
    private String complainString;
    private String userPhoneString;

    private EditText complainComplainEditText;
    private EditText complainConnectPhone;                          //手机号码
    private ImageView complainApplyRefundImage;                     //申请退款
    private TextView complainApplyRefundText;                     //申请退款
    private TextView complainCustomerServiceText;                   //联系客服
    private Button complainSubmitButton;                            //提交
    private LinearLayout complainApplyRefundBack;

    /**
     * Id of the record being complained about, read from the launching intent. It is sent as the
     * cstid query parameter and passed on to the progress screen after a successful submit.
     */
    private String cstidString;

    /**
     * Set once in onCreate and read by initView. It is true only when startup data loaded, the
     * service is not disabled with "0", and a non-empty service number exists.
     */
    private boolean showCustomerServiceView = false;
    private String serviceNum = "";

    /**
     * Refund toggle state. It is false until the user taps the refund row, and clickApplyRefund
     * inverts it on each tap.
     */
    private boolean applyRefund = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);

        m_Context = this;

        MyApplication m_App = (MyApplication) getApplication();
        // Every branch that cannot supply a usable number leaves the customer service line hidden;
        // only the path with a non-empty service_number turns it on.
        if (m_App.isGetStartupDataSuccessfully()){
            StartupData startupData = m_App.getStartupData();
            // A service_enabled value of "0" disables the line; any other value falls through to
            // the number check.
            if(startupData.getShareTxt().getService_enabled().equals("0")){
                showCustomerServiceView = false;
            }else {
                serviceNum = startupData.getShareTxt().getService_number();
                if(serviceNum == null || serviceNum.equals("")){
                    showCustomerServiceView = false;
                }else {
                    showCustomerServiceView = true;
                }
            }
        }else {
            showCustomerServiceView = false;
        }



        // Read before initView so the value is already in place when the submit thread builds its
        // URL.
        cstidString = getIntent().getStringExtra("cstid");

        // Both calls read views from the layout set above, and initView also relies on
        // showCustomerServiceView having been decided earlier in onCreate.
        initTitleBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session and page tracking are paired: onResume/onPageStart here match onPause/onPageEnd
        // below under the same page name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("ComplainActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("ComplainActivity");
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
            title_title.setText(getString(R.string.complain_title));
            BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);
            // The back arrow and the hardware back key both go through finishThisActivity, so the
            // same analytics event is recorded either way.
            title_btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishThisActivity();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        try {
            complainComplainEditText = (EditText) findViewById(R.id.complainComplainEditText);
            complainConnectPhone = (EditText) findViewById(R.id.complainConnectPhone);
            complainApplyRefundImage = (ImageView) findViewById(R.id.complainApplyRefundImage);
            complainApplyRefundText = (TextView) findViewById(R.id.complainApplyRefundText);
            complainCustomerServiceText = (TextView) findViewById(R.id.complainCustomerServiceText);
            complainSubmitButton = (Button) findViewById(R.id.complainSubmitButton);
            complainApplyRefundBack = (LinearLayout) findViewById(R.id.complainApplyRefundBack);

            // The refund row starts with the unselected icon, matching applyRefund's initial
            // false.
            BasicTool.showDrawablePic(complainApplyRefundImage, R.drawable.recharge_unselect, false);

            complainComplainEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning true only for Enter key events marks them handled, so a pressed
                    // Enter does not get the editor's default handling. IME actions that arrive
                    // with a null event return false and proceed normally.
                    return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                }
            });

            // The phone field is prefilled with the stored mobile number, and the user can still
            // edit it before submitting.
            complainConnectPhone.setText(UserBasicInfo.getMobileNum());

            complainApplyRefundBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickApplyRefund();
                }
            });

            complainSubmitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickSubmitButton();
                }
            });

            if(showCustomerServiceView){
                complainCustomerServiceText.setVisibility(View.VISIBLE);
                // serviceNum is non-empty here, because showCustomerServiceView became true only
                // when it was.
                complainCustomerServiceText.setText(getString(R.string.complain_customer_service_text) + serviceNum);
            }else {
                complainCustomerServiceText.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clickApplyRefund() {
        try {
            // The flag and its visuals change together, so red text with the selected icon always
            // means applyRefund is true.
            if(applyRefund){
                applyRefund = false;
                complainApplyRefundText.setTextColor(getResources().getColor(R.color.text_gray));
                BasicTool.showDrawablePic(complainApplyRefundImage, R.drawable.recharge_unselect, false);
            }else {
                applyRefund = true;
                complainApplyRefundText.setTextColor(getResources().getColor(R.color.standard_red));
                BasicTool.showDrawablePic(complainApplyRefundImage, R.drawable.recharge_select, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clickSubmitButton() {
        complainString = complainComplainEditText.getText().toString();
        userPhoneString = complainConnectPhone.getText().toString();

        // The complaint must have at least 10 characters. A 9-character complaint gets the "more
        // than ten" toast and nothing is sent. The empty-string test is already covered by the
        // length check.
        if (!complainString.equals("") && complainString.length() >= 10) {
            if(userPhoneString.equals("")){
                showToast(getString(R.string.complain_need_phone));
            }else {
                // The phone is checked only for length: exactly 11 characters passes. A
                // 10-character entry is rejected, and any 11-character string is accepted.
                if(userPhoneString.length() != 11){
                    showToast(getString(R.string.toast_wrong_phone_num));
                }else {
                    MobclickAgent.onEvent(m_Context, "ClickSubmitComplain");

                    // The refund choice is reported as a Status attribute, using the localized
                    // selected or unselected string, before the request starts.
                    HashMap<String, String> map = new HashMap<>();
                    if(applyRefund){
                        map.put("Status", getString(R.string.event_selected));
                    }else {
                        map.put("Status", getString(R.string.event_unselected));
                    }
                    MobclickAgent.onEvent(m_Context, "ApplyRefund", map);

                    // Network work runs off the UI thread. The result comes back only through
                    // complainSubmitHandler, which is the part that touches views.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Each query value is URL-encoded as UTF-8. The token falls back
                                // to an empty string when none is stored, and refund is sent as
                                // the text "true" or "false".
                                String complainSubmitUrlString = ConstData.ComplainURLHead +
                                        CommonParam.commonParam() +//公共参数
                                        "&access=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), "UTF-8") +//项目URL编码
                                        "&userid=" + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8") +
                                        "&cstid=" + URLEncoder.encode(cstidString, "UTF-8") +
                                        "&phone=" + URLEncoder.encode(userPhoneString, "UTF-8") +
                                        "&refund=" + URLEncoder.encode(applyRefund + "", "UTF-8");

                                // The JSON body {"reason": complaint text} is built twice: once to
                                // derive the URL through getSidUrlWithBody and once as the POST
                                // body, so both use the same string. A response of "-1" is treated
                                // like a network failure.
                                String jsonString = BasicTool.POSTRequestForJson(BasicTool.getSidUrlWithBody(complainSubmitUrlString, getComplainJsonString()), getComplainJsonString());

                                if (jsonString.equals("-1")) {
                                    complainSubmitHandler.sendEmptyMessage(-1);
                                } else {
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("complainSubmitJsonString", jsonString);
                                    msg.setData(bundle);
                                    msg.what = 0;
                                    complainSubmitHandler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                // Any exception, including an encoding or request failure, is
                                // reported as message -1, so the user still sees the no-network
                                // toast.
                                e.printStackTrace();
                                complainSubmitHandler.sendEmptyMessage(-1);
                            }
                        }
                    });
                    thread.start();
                }
            }
        } else {
            showToast(getString(R.string.complain_text_more_than_ten));
        }
    }

    /**
     * Wraps complainString as {"reason": ...}. If building the JSON fails, an empty string is
     * returned instead.
     */
    private String getComplainJsonString() {
        String jsonString = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("reason", complainString);
            jsonString = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * This field is created during activity construction on the main thread, so handleMessage runs
     * on the UI thread. A what of -1 means failure; a what of 0 carries the response text under
     * complainSubmitJsonString.
     */
    private Handler complainSubmitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    showToast(getString(R.string.toast_no_net));
                    break;
                case 0:
                    Bundle bundle = msg.getData();
                    dealComplainSubmitJsonString(bundle.get("complainSubmitJsonString").toString());
                    break;
            }
        }
    };

    private void dealComplainSubmitJsonString(String complainSubmitJsonString) {
        try {
            JSONObject json = new JSONObject(complainSubmitJsonString);
            String resultString = json.getString("result");
            // Only the RightResult value counts as success. The progress screen then opens for the
            // same cstid, and this form finishes so Back does not return to it. Any other result
            // passes errcode and errmsg to dealErrorCodeInJson, while a missing key or malformed
            // JSON lands in the catch with no toast.
            if (resultString.equals(ConstData.RightResult)) {
                MobclickAgent.onEvent(m_Context, "ComplainSuccess");
                showToast(getString(R.string.complain_apply_succeed));
                Intent intent = new Intent(m_Context, ComplainProgressActivity.class);
                intent.putExtra("cstid", cstidString);
                startActivity(intent);
                finish();
            } else {
                int errCode = json.getInt("errcode");
                String errMsg = json.getString("errmsg");
                BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void finishThisActivity() {
        MobclickAgent.onEvent(m_Context, "ClickComplainBack");
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here: finishThisActivity logs the event and finishes, then false
        // is returned instead of calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisActivity();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
