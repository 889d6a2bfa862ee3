/*
 * Runs the login screen, which offers three routes: request a phone captcha and hand off to the
 * captcha screen, log in with phone and password, or authorize with WeChat and then log in to the
 * server. Each network call runs on a plain background thread. It then posts a Message to a
 * main-thread Handler: what 0 carries the response JSON in a Bundle, and what -1 means a "-1"
 * reply or an exception. When "result" is successful, the parse methods store the token, expiry,
 * user id, nickname, avatar, phone, registration type and due date, then call
 * BasicTool.userLoginSuccessfully and finish. The fields phoneNumString, accessToken and userId
 * are written on the UI thread before a worker thread started afterwards reads them.
 */
package com.pelralia.peanutbaby.UI;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.libcore.user.Password;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.ActivityFactory;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.Util.xinutil.DateUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class LogInActivity extends BaseActivity {

    private final String TAG = LogInActivity.class.getSimpleName();
    //控件
    ImageButton title_btn_left;
    ImageButton title_btn_right;
    ImageButton title_previous;
    ImageButton title_next;
    TextView title_title;
    ImageView loginImage;
    ImageView logIn_Wechat_LogIn;
    Button logIn_LogIn_Button;
    private EditText logIn_PhoneNum;
    ImageView logInPhoneNumImage;
    private EditText logIn_Secret;
    ImageView logInSecretImage;
    private TextView forget_pwd;
    private TextView login_use_pwd;
    private LinearLayout otherMethodLoginLayout;
    private RelativeLayout InputPwdLayout;

    /**
     * Created in onCreate with the loading message and used only by the WeChat route, which shows
     * it while authorizing and logging in.
     */
    private ProgressDialog waitingDialog;
    /**
     * Always this activity; worker threads and handlers use it as their Context for preferences
     * and toasts.
     */
    private Context m_Context;

    /**
     * Re-read from the phone field on every button click, before the worker thread starts, so the
     * thread builds its URL from the value that was just validated.
     */
    private String phoneNumString;
    private String secretString;

    /**
     * Set only when a password login succeeds; updateDueDate reads both this and userId, so it may
     * only be started after they are assigned.
     */
    private String accessToken;
    private String userId;

    /**
     * False at start, which matches the captcha-request listener installed in initView; the
     * login_use_pwd toggle flips it and swaps the button's listener to match.
     */
    private boolean isUsePwd;

    /**
     * Plain explicit intent with no extras; intentTo starts it from any Context.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, LogInActivity.class);
    }

    public static void intentTo(Context context) {
        context.startActivity(newIntent(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initTitleBar and initView, because both look up views
        // with findViewById.
        setContentView(R.layout.activity_log_in);
        m_Context = this;
        waitingDialog = new ProgressDialog(m_Context);
        waitingDialog.setMessage(getString(R.string.wait_loading));

        initTitleBar();//初始化标题
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session and page timing are started here and closed in onPause, so each
        // visible period is counted once.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("LogInActivity");
        // Publishes the live instance through a static field on every resume; onDestroy clears it
        // so the reference does not outlive the activity.
        ActivityFactory.logInActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("LogInActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityFactory.logInActivity = null;
    }

    /**
     * 初始化标题
     */
    private void initTitleBar() {
        // Any lookup or cast failure is printed and skips the rest of the title setup, leaving the
        // screen without a working back button.
        try {
            title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
            title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
            title_previous = (ImageButton) findViewById(R.id.title_previous);
            title_next = (ImageButton) findViewById(R.id.title_next);
            title_title = (TextView) findViewById(R.id.title_title);

            // Only the back button and the title are shown; the other three title controls stay
            // invisible but keep their space.
            title_btn_left.setVisibility(View.VISIBLE);
            title_btn_right.setVisibility(View.INVISIBLE);
            title_previous.setVisibility(View.INVISIBLE);
            title_next.setVisibility(View.INVISIBLE);
            title_title.setVisibility(View.VISIBLE);

            title_title.setText(getString(R.string.fast_regist_and_log_in));

            BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);

            title_btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back just closes the screen; no login state has been written at this point.
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        try {
            logIn_Wechat_LogIn = (ImageView) findViewById(R.id.logIn_Wechat_LogIn);
            loginImage = (ImageView) findViewById(R.id.loginImage);
            logIn_LogIn_Button = (Button) findViewById(R.id.logIn_LogIn_Button);
            logIn_PhoneNum = (EditText) findViewById(R.id.logIn_PhoneNum);
            logIn_Secret = (EditText) findViewById(R.id.logIn_Secret);
            login_use_pwd = (TextView) findViewById(R.id.login_use_pwd);
            InputPwdLayout = (RelativeLayout) findViewById(R.id.InputPwdLayout);
            otherMethodLoginLayout = (LinearLayout) findViewById(R.id.otherMethodLoginLayout);
            forget_pwd = (TextView) findViewById(R.id.forget_pwd);
            forget_pwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickForgetSecret();
                }
            });

            // Default mode: the main button requests an SMS captcha instead of logging in with a
            // password.
            logIn_LogIn_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickGetCaptcha();
                }
            });

            // IsOldApp returns true, so the WeChat entry and the other-methods row are always
            // wired and made visible.
            if (IsOldApp()) {
                //有微信登录入口
                logIn_Wechat_LogIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickWechatLogin();
                    }
                });
                logIn_Wechat_LogIn.setVisibility(View.VISIBLE);
                otherMethodLoginLayout.setVisibility(View.VISIBLE);
                BasicTool.showDrawablePic(logIn_Wechat_LogIn, R.drawable.login_weixin, false);
            }

            login_use_pwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the mode and replaces the main button's listener, so the
                    // button's action always matches the visible fields. For example, the first
                    // tap shows the password row and the forget link and routes the button to
                    // clickLoginButton; a second tap hides them and routes it back to
                    // clickGetCaptcha.
                    if (!isUsePwd) {
                        isUsePwd = true;
                        forget_pwd.setVisibility(View.VISIBLE);
                        InputPwdLayout.setVisibility(View.VISIBLE);
                        logIn_LogIn_Button.setText(getString(R.string.log_in));
                        login_use_pwd.setText("获取验证码登录");
                        logIn_LogIn_Button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickLoginButton();
                            }
                        });
                    } else {
                        isUsePwd = false;
                        forget_pwd.setVisibility(View.GONE);
                        InputPwdLayout.setVisibility(View.GONE);
                        login_use_pwd.setText(getString(R.string.log_in_use_password));
                        logIn_LogIn_Button.setText(getString(R.string.register_get_captcha));
                        logIn_LogIn_Button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickGetCaptcha();
                            }
                        });
                    }
                }
            });

            BasicTool.showDrawablePic(loginImage, R.drawable.login_icon, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否为老版本，老版本登录界面有微信登录入口
     */
    private boolean IsOldApp() {
        // Constant true, so the WeChat branch in initView always runs.
        return true;
    }

    /**
     * 点击获取验证码
     */
    private void clickGetCaptcha() {
        // Only emptiness and a length of exactly 11 characters are checked. For example, a
        // 10-character entry gets the wrong-number toast and no request is sent.
        phoneNumString = logIn_PhoneNum.getText().toString();
        if (phoneNumString.equals("")) {
            showToast(getString(R.string.login_please_enter_phone_num));
        } else if (phoneNumString.length() != 11) {
            showToast(getString(R.string.login_wrong_phone_num));
        } else {
            MobclickAgent.onEvent(m_Context, "ClickCAPTCHA1");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Every value is URL-encoded. The oldid parameter carries the vcid saved
                        // by the last successful request, or "" on the first one.
                        String getCaptchaUrlString = ConstData.GetCaptchaURLHead
                                + CommonParam.commonParam()
                                + "&type=" + URLEncoder.encode("mb", "UTF-8")
                                + "&target=" + URLEncoder.encode(phoneNumString, "UTF-8")
                                + "&usefor=" + URLEncoder.encode("quicklogin", "UTF-8")
                                + "&oldid=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "vcidString", ""), "UTF-8");
                        // A reply of exactly "-1" is treated as a network failure, the same as an
                        // exception thrown on this thread.
                        String jsonString = BasicTool.GETRequestForJson(BasicTool.getSidUrl(getCaptchaUrlString));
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
     * Created during field initialization, which happens on the main thread, so handleMessage and
     * the UI work it triggers run on the main thread.
     */
    private Handler getCaptchaHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    dealCaptchaJsonString(bundle.get("getCaptchaJsonString").toString());
                    break;
                case -1:
                    Toast.makeText(m_Context, getString(R.string.toast_no_net), Toast.LENGTH_SHORT).show();

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 点击获取验证码之后对获取到的内容进行处理
     *
     * @param captchaJsonString 获取到的内容
     */
    private void dealCaptchaJsonString(String captchaJsonString) {
        try {
            JSONObject json = new JSONObject(captchaJsonString);
            // Any result other than ConstData.RightResult is treated as an error and is handed to
            // BasicTool.dealErrorCodeInJson with errcode and errmsg.
            String resultString = json.getString("result");
            if (resultString.equals(ConstData.RightResult)) {
                JSONObject dataObject = json.getJSONObject("data");
                String vcidString = dataObject.getString("vcid");
                // The saved vcid is sent back as oldid on the next captcha request.
                APP_Sharedpreference.saveSharedpreferences(m_Context, "vcidString", vcidString);//将验证码请求序列号保存
                long currentTime = System.currentTimeMillis();
                // Stored as the decimal string of epoch milliseconds.
                APP_Sharedpreference.saveSharedpreferences(m_Context, "lastTime_GetCaptcha", currentTime + "");//保存上一次获取验证码的时间
                Toast.makeText(m_Context, getString(R.string.toast_send_succeed), Toast.LENGTH_SHORT).show();

                // Passes the validated phone number and this class's simple name as "from", then
                // finishes, so Back from the captcha screen does not return here.
                Intent intent = new Intent(m_Context, RegisterCaptchaActivity.class);
                intent.putExtra("phone", phoneNumString);
                intent.putExtra("from", this.getClass().getSimpleName());
                startActivity(intent);
                finish();
            } else {
                // If errcode or errmsg is missing, getInt or getString throws, and the catch below
                // only prints it, so the user sees nothing.
                int errCode = json.getInt("errcode");
                String errMsg = json.getString("errmsg");
                //有错误码，对错误码进行处理
                BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 普通方法登录
     */
    private void clickLoginButton() {
        // Checks run in order: empty phone, phone length other than 11, empty password, then
        // BasicTool.reasonableSecret. The first check that fails shows its toast and sends no
        // request.
        phoneNumString = logIn_PhoneNum.getText().toString();
        secretString = logIn_Secret.getText().toString();
        if (phoneNumString.equals("")) {
            showToast(getString(R.string.login_please_enter_phone_num));
        } else if (phoneNumString.length() != 11) {
            showToast(getString(R.string.login_wrong_phone_num));
        } else if (secretString.equals("")) {
            showToast(getString(R.string.login_please_enter_secret));
        } else if (!BasicTool.reasonableSecret(secretString)) {
            showToast(getString(R.string.login_wrong_secret));
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the phone number goes into the URL, as userstr; the password
                        // travels in the POST body.
                        String defaultLoginUrlString = ConstData.DefaultLoginURLHead
                                + CommonParam.commonParam()
                                + "&userstr=" + URLEncoder.encode(phoneNumString, "UTF-8");
                        // The password is passed through Password.preEncrypt and wrapped as
                        // {"password": ...}. That same body is used both to build the sid URL and
                        // as the request body, and it is computed twice.
                        String jsonString = BasicTool.POSTRequestForJson(BasicTool.getSidUrlWithBody(defaultLoginUrlString, getSecretJsonString(Password.preEncrypt(secretString))), getSecretJsonString(Password.preEncrypt(secretString)));
                        if (jsonString.equals("-1")) {
                            defaultLoginHandler.sendEmptyMessage(-1);
                        } else {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("defaultLoginJsonString", jsonString);
                            msg.setData(bundle);
                            msg.what = 0;
                            defaultLoginHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        defaultLoginHandler.sendEmptyMessage(-1);
                    }
                }
            });
            thread.start();

        }
    }

    private Handler defaultLoginHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    // Unlike the other handlers, this one reads the payload with getString, so a
                    // missing key passes null on and fails inside the JSON parse, where it is
                    // caught.
                    dealDefaultLoginJsonString(bundle.getString("defaultLoginJsonString"));
                    break;
                case -1:
                    showToast(getString(R.string.toast_no_net));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 处理手机登录请求结果
     */
    private void dealDefaultLoginJsonString(String defaultLoginJsonString) {
        try {
            JSONObject json = new JSONObject(defaultLoginJsonString);
            String resultString = json.getString("result");
            if (resultString.equals(ConstData.RightResult)) {
                JSONObject jsonData = json.getJSONObject("data");
                // The keys id, account_paid, head and regtype are read with throwing getters. If
                // any is missing, the catch stops the whole method before the token is saved. The
                // nickname and mobile keys fall back to defaults.
                JSONObject userinfoJson = jsonData.getJSONObject("userinfo");

                //获得并保存user_id
                userId = userinfoJson.getString("id");
                UserBasicInfo.saveUserId(userId);

                //保存user_paid
                boolean isAccountPaid = userinfoJson.getBoolean("account_paid");
                MyApplication.getInstance().setAccountPaid(isAccountPaid);

                //获取并保存昵称
                if (userinfoJson.has("nickname")) {
                    UserBasicInfo.saveUserNickname(userinfoJson.getString("nickname"));
                } else {
                    UserBasicInfo.saveUserNickname(getString(R.string.default_nickname));
                }

                //头像
                String headUrl = userinfoJson.getString("head");
                UserBasicInfo.saveHeadUrl(headUrl);

                //电话
                if (userinfoJson.has("mobile")) {
                    UserBasicInfo.saveMobileNum(userinfoJson.getString("mobile"));
                } else {
                    UserBasicInfo.saveMobileNum("");
                }

                //注册方式
                UserBasicInfo.saveRegisterType(userinfoJson.getInt("regtype"));

                // The token is stored under "token" and its expiry under "expire", as a string
                // built from the integer.
                JSONObject accessTokenJson = jsonData.getJSONObject("accesstoken");
                accessToken = accessTokenJson.getString("token");
                //将token标记和有效期保存起来
                APP_Sharedpreference.saveSharedpreferences(m_Context,
                        "token", accessToken);
                APP_Sharedpreference.saveSharedpreferences(m_Context,
                        "expire", accessTokenJson.getInt("expire") + "");

                //duedate
                if (userinfoJson.has("duedate")) {
                    BasicTool.updateDueDateFromServer(m_Context, userinfoJson.getString("duedate"));
                } else {
                    MyApplication m_App = (MyApplication) getApplication();
                    // DateUtil.getNowDate is expected in the R.string.date_format pattern. It is
                    // parsed with that pattern and re-formatted as yyyy-MM-dd for the server,
                    // while the app keeps the original string.
                    String nowDate = DateUtil.getNowDate();
                    m_App.setMyDueDate(nowDate);
                    SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.date_format));
                    Date date = formatter.parse(nowDate);
                    SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
                    String updateDueDateStringForServer = formatter1.format(date);
                    //如果没有预产期，则需要将默认的预产期提交到服务器
                    updateDueDate(updateDueDateStringForServer);
                    // Flags that the due date was set locally, then persists the same string that
                    // was just placed in the application object.
                    m_App.setChangeDueDate(true);
                    UserBasicInfo.saveDueDate(m_App.getMyDueDate());
                }

                //进入首页
                BasicTool.userLoginSuccessfully(m_Context, "default");
                BasicTool.updateDeviceInformation(m_Context);

                // The optional points block only produces a toast with its description.
                if (jsonData.has("points")) {
                    JSONObject pointsObject = jsonData.getJSONObject("points");
                    String descriptionString = pointsObject.getString("description");
                    showToast(descriptionString);
                }
                // Closes the login screen after the success steps; the error branch leaves it open
                // for another try.
                finish();
            } else {
                //请求失败
                int errCode = json.getInt("errcode");
                String errMsg = json.getString("errmsg");
                BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 服务器没有预产期时，将预产期提交到服务器
     */
    private void updateDueDate(final String updateDueDateStringForServer) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Status pregnant, the access token and the user id go in the query string;
                    // the body is {"duedate": "yyyy-MM-dd"} from getDueDateJsonString.
                    String updateDueDateUrlString = ConstData.ChangeUserInfoURLHead + CommonParam.commonParam()
                            + "&status=pregnant&access=" + URLEncoder.encode(accessToken, "UTF-8") + "&userid=" + URLEncoder.encode(userId, "UTF-8");
                    String jsonString = BasicTool.POSTRequestForJson(updateDueDateUrlString, getDueDateJsonString(updateDueDateStringForServer));
                    if (jsonString.equals("-1")) {
                        updateDueDateHandler.sendEmptyMessage(-1);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("updateDueDateJsonString", jsonString);
                        msg.setData(bundle);
                        msg.what = 0;
                        updateDueDateHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    updateDueDateHandler.sendEmptyMessage(-1);
                }
            }
        });
        thread.start();
    }

    /**
     * Only the -1 case has a visible effect, a no-network toast; a successful reply is not parsed.
     */
    private Handler updateDueDateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    break;
                case -1:
                    showToast(getString(R.string.toast_no_net));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns "" if building the JSON throws, so the POST then goes out with an empty body.
     */
    private String getDueDateJsonString(String updateDueDateStringForServer) {
        String resultString = "";
        try {
            JSONObject json = new JSONObject();
            json.put("duedate", updateDueDateStringForServer);
            resultString = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultString;
    }

    /**
     * 获取密码的json表达形式
     *
     * @param secretContent 具体密码
     * @return json表达形式
     */
    private String getSecretJsonString(String secretContent) {
        // Builds {"password": secretContent}, or returns "" if JSONObject.put throws.
        String jsonString = "";
        try {
            JSONObject json = new JSONObject();
            json.put("password", secretContent);
            jsonString = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Starts WeChat authorization through the social SDK. The result reaches umAuthListener only
     * because onActivityResult forwards it to UMShareAPI.
     */
    private void clickWechatLogin() {
        MobclickAgent.onEvent(m_Context, "ClickWeiXinSign");
        waitingDialog.show();

        //调用友盟授权
        UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, umAuthListener);
    }

    /**
     * 友盟登录回调
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            // Shows the waiting dialog for the whole authorization step; each outcome below closes
            // it.
            SocializeUtils.safeShowDialog(waitingDialog);

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            // Authorization alone does not provide the profile, so the dialog is closed and
            // getPlatformInfo is asked for the user's WeChat details.
            SocializeUtils.safeCloseDialog(waitingDialog);
            UMShareAPI.get(LogInActivity.this).getPlatformInfo(LogInActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    // A null profile map just closes the dialog, with no message and no server
                    // call.
                    if (map != null) {
                        StringBuilder sb = new StringBuilder();
                        Set<String> keys = map.keySet();
                        // Copies name, unionid, openid and iconurl into preferences under wx_
                        // keys. Other keys are only appended to the local StringBuilder.
                        for (String key : keys) {
                            String value = map.get(key).toString();
                            sb.append(key + "=" + value + "\r\n");
                            if (key.equals("name")) {
                                APP_Sharedpreference.saveSharedpreferences(LogInActivity.this, "wx_name", value);
                            }
                            if (key.equals("unionid")) {
                                APP_Sharedpreference.saveSharedpreferences(LogInActivity.this, "wx_unionid", value);
                            }
                            if (key.equals("openid")) {
                                APP_Sharedpreference.saveSharedpreferences(LogInActivity.this, "wx_openid", value);
                            }

                            if (key.equals("iconurl")) {
                                APP_Sharedpreference.saveSharedpreferences(LogInActivity.this, "wx_imageUrl", value);
                            }
                        }

                        String phoneNum = UserBasicInfo.getMobileNum();
                        //调用自己的登录方法
                        logInByWechat();
                    } else {
                        waitingDialog.dismiss();
                    }

                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    // A profile-fetch error or cancel closes the dialog and shows a long toast; an
                    // error toast includes the throwable's message.
                    SocializeUtils.safeCloseDialog(waitingDialog);
                    Toast.makeText(LogInActivity.this, "失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    SocializeUtils.safeCloseDialog(waitingDialog);
                    Toast.makeText(LogInActivity.this, "取消了", Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Authorization errors and cancels only close the dialog and log; the user gets no
            // toast on this path.
            SocializeUtils.safeCloseDialog(waitingDialog);
            Log.i("LoginActivity", "失败了 " + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(waitingDialog);
            Log.i("LoginActivity", "取消了");
        }
    };

    /**
     * 通过微信登录
     */
    private void logInByWechat() {
        // Shown again for the server call; wxLogInHandler dismisses it before handling either
        // outcome.
        waitingDialog.show();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String wxNamePre = APP_Sharedpreference.getSharedpreferences(
                            m_Context, "wx_name", "");
                    // The name and avatar URL are Base64-encoded with NO_WRAP from the
                    // platform-default bytes, then URL-encoded. For example, "Ann" becomes "QW5u"
                    // and "Al" becomes "QWw=", which is sent as "QWw%3D". The unionid goes as
                    // pltid.
                    String wxName = android.util.Base64.encodeToString(wxNamePre.getBytes(), Base64.NO_WRAP);
                    String wxHeadUrlPre = APP_Sharedpreference.getSharedpreferences(
                            m_Context, "wx_imageUrl", "");
                    String wxHeadUrl = android.util.Base64.encodeToString(wxHeadUrlPre.getBytes(), Base64.NO_WRAP);
                    //微信登录的URL
                    String wxLogInUrlString = ConstData.OtherLogInURLHead + CommonParam.commonParam() + "&type=" + URLEncoder.encode("weixin", "UTF-8")
                            + "&pltid=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(
                            m_Context, "wx_unionid", ""), "UTF-8")
                            + "&pltname=" + URLEncoder.encode(wxName, "UTF-8")
                            + "&plthead=" + URLEncoder.encode(wxHeadUrl, "UTF-8");
                    String jsonString = BasicTool.GETRequestForJson(BasicTool.getSidUrl(wxLogInUrlString));
                    if (jsonString.equals("-1")) {
                        wxLogInHandler.sendEmptyMessage(-1);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("wxLogInJsonString", jsonString);
                        msg.setData(bundle);
                        msg.what = 0;
                        wxLogInHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    wxLogInHandler.sendEmptyMessage(-1);
                }
            }
        });
        thread.start();
    }

    private Handler wxLogInHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Dismissing before the switch ensures the dialog closes whether the request succeeded
            // or failed.
            waitingDialog.dismiss();
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    dealWxLogInJsonString(bundle.get("wxLogInJsonString").toString());
                    break;
                case -1:
                    showToast(getString(R.string.toast_no_net));

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 处理微信登录返回结果
     *
     * @param wxLogInJsonString 微信登录返回的结果
     */
    private void dealWxLogInJsonString(String wxLogInJsonString) {
        try {
            JSONObject json = new JSONObject(wxLogInJsonString);
            String resultString = json.getString("result");
            // Records the success event before any field is read, so the event is logged even if
            // parsing fails further down.
            if (resultString.equals(ConstData.RightResult)) {
                MobclickAgent.onEvent(m_Context, "WeiXinSignSuccess");
                JSONObject dataObject = json.getJSONObject("data");
                // The token and expiry are stored before userinfo is parsed, so they stay saved
                // even if a required userinfo field later throws.
                JSONObject accessTokenJson = dataObject.getJSONObject("accesstoken");
                //将token标记和有效期保存起来
                APP_Sharedpreference.saveSharedpreferences(m_Context,
                        "token", accessTokenJson.getString("token"));
                APP_Sharedpreference.saveSharedpreferences(m_Context,
                        "expire", accessTokenJson.getInt("expire") + "");
                JSONObject remoteUserInfo = dataObject.getJSONObject("userinfo");
                //获取并保存userId
                UserBasicInfo.saveUserId(remoteUserInfo.getString("id"));

                //保存user_paid
                boolean isAccountPaid = remoteUserInfo.getBoolean("account_paid");
                MyApplication.getInstance().setAccountPaid(isAccountPaid);

                //获取并保存昵称
                if (remoteUserInfo.has("nickname")) {
                    UserBasicInfo.saveUserNickname(remoteUserInfo.getString("nickname"));
                } else {
                    UserBasicInfo.saveUserNickname(getString(R.string.default_nickname));
                }

                //头像
                String headUrl = remoteUserInfo.getString("head");
                UserBasicInfo.saveHeadUrl(headUrl);

                //电话
                String userMobileString = "";
                // With no mobile number, the bind-phone screen is started, "" is saved as the
                // number, and the rest of the login still runs, including finish.
                if (remoteUserInfo.has("mobile")) {
                    userMobileString = remoteUserInfo.getString("mobile");
                } else {
                    //没有手机号，需要到绑定手机页面进行绑定
                    Intent intent = new Intent(this, BindMobileActivity.class);
                    startActivity(intent);
                }
                UserBasicInfo.saveMobileNum(userMobileString);

                //duedate
                if (remoteUserInfo.has("duedate")) {
                    BasicTool.updateDueDateFromServer(m_Context, remoteUserInfo.getString("duedate"));
                } else {
                    MyApplication m_App = (MyApplication) getApplication();
                    m_App.setMyDueDate(getString(R.string.default_due_date));
                    m_App.setChangeDueDate(true);
                    UserBasicInfo.saveDueDate(m_App.getMyDueDate());
                }

                //注册方式
                UserBasicInfo.saveRegisterType(remoteUserInfo.getInt("regtype"));

                //进入首页
                BasicTool.userLoginSuccessfully(m_Context, "weixin");
                BasicTool.updateDeviceInformation(m_Context);

                if (dataObject.has("points")) {
                    JSONObject pointsObject = dataObject.getJSONObject("points");
                    String descriptionString = pointsObject.getString("description");
                    showToast(descriptionString);
                }
                finish();
            } else {
                //有错误码，对错误码进行处理
                int errCode = json.getInt("errcode");
                String errMsg = json.getString("errmsg");
                BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the password-recovery screen and keeps this one in the back stack, so Back returns
     * here.
     */
    private void clickForgetSecret() {
        Intent intent = new Intent(m_Context, FindSecretActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to UMShareAPI; without this the WeChat authorization callback
        // never reaches umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
