/*
 * Runs the first step of password recovery: the user enters an 11-digit phone number, requests an
 * SMS code, then submits it. Each server call runs on its own background thread, which posts the
 * JSON reply or a -1 failure code to a Handler that handles it on the main thread. A successful
 * code request stores the returned code id and the request time in shared preferences. The later
 * verify call reads that id back, and onResume reads the time to restore the 60-second resend
 * countdown. Once the code is verified, the activity opens the reset-password screen with the
 * phone number and finishes.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.ActivityFactory;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 找回密码界面，输入绑定的手机号和验证码后进入重置密码页面
 */
public class FindSecretActivity extends BaseActivity {
    private final String TAG = "FindSecretActivity";

    private Context m_Context;

    private EditText findEnterPhoneNum;
    private EditText findEnterCaptcha;
    private Button findGetCaptcha;
    private Button findNextStepButton;

    ImageButton title_btn_left;
    ImageButton title_btn_right;
    ImageButton title_next;
    ImageButton title_previous;
    TextView title_title;

    /**
     * Set on the main thread just before a background thread starts, and read by that thread when
     * it builds the URL. It is also passed on to the next screen after verification.
     */
    private String phoneNumString;
    private String captchaString;

    /**
     * Seconds left before another code can be requested; 0 means the button is active. The
     * countdown runnable lowers it by one on each tick.
     */
    private int leftTime = 0;
    private Handler countDownHandler;
    private Runnable countDownRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_secret);
        m_Context = this;
        initTitleBar();
        initView();
        initCaptchaCountDown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟用的
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
        // Publishes this instance in a static field so other code can reach it; onDestroy sets it
        // back to null.
        ActivityFactory.findSecretActivity = this;

        try {
            // A missing timestamp defaults to "0", which gives a huge interval, so no countdown
            // starts.
            String lastTimeString_GetCaptcha = APP_Sharedpreference.getSharedpreferences(this, "lastTime_GetCaptcha", "0");
            long lastTime_GetCaptcha = Long.parseLong(lastTimeString_GetCaptcha);
            long currentTime = System.currentTimeMillis();//系统当前时间
            long intervalTime_GetCaptcha = (currentTime - lastTime_GetCaptcha) / 1000;
            // Example: a request 20 s ago gives an interval of 20, so leftTime = 40, then 41 after
            // the increment. The first tick lowers it at once and shows "(40)". A negative
            // interval, from a clock set back, is ignored.
            if (intervalTime_GetCaptcha < 60 && intervalTime_GetCaptcha >= 0) {
                leftTime = (int) (60 - intervalTime_GetCaptcha);
                leftTime++;
                // Removing first stops two copies of the runnable from ticking at once, which
                // would count down twice as fast.
                countDownHandler.removeCallbacks(countDownRunnable);
                countDownHandler.post(countDownRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟用的
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //友盟用的
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
        ActivityFactory.findSecretActivity = null;
        // Stops pending ticks so the runnable does not touch views after the activity is gone.
        countDownHandler.removeCallbacks(countDownRunnable);
    }

    private void initTitleBar() {
        try {
            title_btn_left = (ImageButton) this.findViewById(R.id.title_btn_left);
            title_btn_right = (ImageButton) this.findViewById(R.id.title_btn_right);
            title_previous = (ImageButton) this.findViewById(R.id.title_previous);
            title_next = (ImageButton) this.findViewById(R.id.title_next);
            title_title = (TextView) this.findViewById(R.id.title_title);

            title_btn_left.setVisibility(View.VISIBLE);
            title_btn_right.setVisibility(View.INVISIBLE);
            title_previous.setVisibility(View.INVISIBLE);
            title_next.setVisibility(View.INVISIBLE);
            title_title.setVisibility(View.VISIBLE);

            title_title.setText(getString(R.string.find_secret));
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

    private void initView() {
        findEnterPhoneNum = (EditText) findViewById(R.id.findEnterPhoneNum);
        findEnterCaptcha = (EditText) findViewById(R.id.findEnterCaptcha);
        findGetCaptcha = (Button) findViewById(R.id.findGetCaptcha);
        findNextStepButton = (Button) findViewById(R.id.findNextStepButton);

        findGetCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCaptcha();
            }
        });

        findNextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextStep();
            }
        });
    }

    private void initCaptchaCountDown() {
        countDownHandler = new Handler();
        // Each run lowers leftTime by one, shows the remaining seconds, and greys out and disables
        // the button. It reposts itself every 1000 ms until it reaches 0, then restores the
        // button. If leftTime is already 0 or less it does nothing and stops.
        countDownRunnable = new Runnable() {
            @Override
            public void run() {
                if (leftTime > 0) {
                    leftTime--;
                    findGetCaptcha.setText(getString(R.string.register_already_sent) + "(" + leftTime + ")");
                    findGetCaptcha.setBackgroundResource(R.drawable.fillet_btn_gray999_8px);
                    findGetCaptcha.setClickable(false);
                    // The last tick turns the button back into the clickable "get code" state.
                    if (leftTime <= 0) {
                        findGetCaptcha.setText(getString(R.string.register_get_captcha));
                        findGetCaptcha.setBackgroundResource(R.drawable.fillet_btn_red_8px);
                        findGetCaptcha.setClickable(true);
                    }
                    if (leftTime > 0) {
                        countDownHandler.postDelayed(this, 1000);
                    }
                }
            }
        };
    }

    private void getCaptcha() {
        phoneNumString = findEnterPhoneNum.getText().toString();
        // The only format check is a length of exactly 11 characters; the digits are not
        // validated.
        if (phoneNumString.equals("")) {
            showToast(getString(R.string.please_input_phone_num));
        } else if (phoneNumString.length() != 11) {
            showToast(getString(R.string.toast_wrong_phone_num));
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Every value is URL-encoded. oldid sends the code id from the previous
                        // request, or an empty string if none has been stored.
                        String getCaptchaUrlString = ConstData.GetCaptchaURLHead
                                + CommonParam.commonParam()
                                + "&type=" + URLEncoder.encode("mb", "UTF-8")
                                + "&target=" + URLEncoder.encode(phoneNumString, "UTF-8")
                                + "&usefor=" + URLEncoder.encode("resetpwd", "UTF-8")
                                + "&oldid=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "vcidString", ""), "UTF-8");
                        String jsonString = BasicTool.GETRequestForJson(getCaptchaUrlString);

                        // BasicTool.GETRequestForJson returns "-1" as its failure marker. That
                        // marker, like any exception below, ends up as a "no network" toast.
                        if (jsonString.equals("-1")) {
                            getCaptchaHandler.sendEmptyMessage(-1);
                        } else {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("getCaptchaJsonString", jsonString);
                            msg.setData(bundle);
                            msg.what = 0;
                            getCaptchaHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getCaptchaHandler.sendEmptyMessage(-1);
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views and show toasts.
     * Message codes: -1 means a failure, 0 means the raw JSON is carried in the bundle.
     */
    private Handler getCaptchaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1://出异常了
                    showToast(getString(R.string.toast_no_net));
                    break;
                case 0:
                    Bundle bundle = msg.getData();
                    dealCaptchaJsonString(bundle.get("getCaptchaJsonString").toString());
                    break;
            }
        }
    };

    private void dealCaptchaJsonString(String captchaJsonString) {
        try {
            JSONObject json = new JSONObject(captchaJsonString);
            String resultString = json.getString("result");
            if (resultString.equals(ConstData.RightResult)) {
                // This code id is needed later by goToNextStep, which sends it along with the
                // entered code. The next request also sends it as oldid.
                String vcidString = json.getJSONObject("data").getString("vcid");                 //vcid验证码id，后面验证时需要用，所以保存～

                APP_Sharedpreference.saveSharedpreferences(m_Context, "vcidString", vcidString);

                long currentTime = System.currentTimeMillis();
                // Stored in milliseconds so onResume can restore the countdown after the screen is
                // left and reopened.
                APP_Sharedpreference.saveSharedpreferences(m_Context, "lastTime_GetCaptcha", currentTime + "");

                // Set to 61 because the first tick decrements before displaying, so the button
                // first shows "(60)".
                leftTime = 61;
                countDownHandler.removeCallbacks(countDownRunnable);
                countDownHandler.post(countDownRunnable);
            } else {
                // Any result other than ConstData.RightResult is expected to carry errcode and
                // errmsg. If either is missing, the JSON exception is caught and only printed.
                int errCode = json.getInt("errcode");
                String errMsg = json.getString("errmsg");
                BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goToNextStep() {
        phoneNumString = findEnterPhoneNum.getText().toString();
        captchaString = findEnterCaptcha.getText().toString();
        // Checks run in order (empty phone, wrong length, empty code) and only the first failure
        // is shown as a toast.
        if (phoneNumString.equals("")) {
            showToast(getString(R.string.please_input_phone_num));
        } else if (phoneNumString.length() != 11) {
            showToast(getString(R.string.toast_wrong_phone_num));
        } else if (captchaString.equals("")) {
            showToast(getString(R.string.toast_please_input_captcha));
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // codeid comes from shared preferences, so it holds the id from the last
                        // successful code request, even one made in an earlier session.
                        String verifyCaptchaUrlStirng = ConstData.VerifyCaptchaURLHead
                                + CommonParam.commonParam()
                                + "&codeid=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "vcidString", ""), "UTF-8")
                                + "&code=" + URLEncoder.encode(captchaString, "UTF-8")
                                + "&usefor=" + URLEncoder.encode("resetpwd", "UTF-8");
                        String jsonString = BasicTool.GETRequestForJson(verifyCaptchaUrlStirng);

                        if (jsonString.equals("-1")) {
                            verifyCaptchaHandler.sendEmptyMessage(-1);
                        } else {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("verifyCaptchaJsonString", jsonString);
                            msg.setData(bundle);
                            msg.what = 0;
                            verifyCaptchaHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        verifyCaptchaHandler.sendEmptyMessage(-1);
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Uses the same message codes as getCaptchaHandler: -1 shows the no-network toast, and 0 hands
     * the JSON in the bundle to dealVerifyCaptchaJsonString.
     */
    private Handler verifyCaptchaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    showToast(getString(R.string.toast_no_net));
                    break;
                case 0:
                    Bundle bundle = msg.getData();
                    dealVerifyCaptchaJsonString(bundle.get("verifyCaptchaJsonString").toString());
                    break;
            }
        }
    };

    private void dealVerifyCaptchaJsonString(String verifyCaptchaJsonString) {
        try {
            JSONObject json = new JSONObject(verifyCaptchaJsonString);
            String resultString = json.getString("result");
            // Only a verified code moves on; the phone number read when the user tapped next is
            // passed to ResetSecretActivity.
            if (resultString.equals(ConstData.RightResult)) {
                Intent intent = new Intent(m_Context, ResetSecretActivity.class);
                intent.putExtra("phoneNumString", phoneNumString);
                startActivity(intent);
                // Finishing removes this screen, so going back from the reset screen does not
                // return here.
                finish();
            } else {
                int errCode = json.getInt("errcode");
                String errMsg = json.getString("errmsg");
                BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
            }
        } catch (Exception e) {
            // Parse errors are only printed, and the user sees no message.
            e.printStackTrace();
        }
    }
}
