/*
 * Lets the user set a new password for a phone number and, once the server accepts it, signs them
 * in and closes the earlier login and password-recovery screens. A click on the done button
 * validates both fields on the UI thread, then a worker thread posts the new password and passes
 * the server reply back through resetSecretHandler. The handler parses the reply on the thread
 * that created it, saves the user id and access token, and closes the screens. Leaving by the
 * title back button or the hardware back key always goes through a confirmation dialog.
 */
package com.pelralia.peanutbaby.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.libcore.user.Password;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.ActivityFactory;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.UserBasicInfo;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ResetSecretActivity extends BaseActivity {
    private final String TAG = "ResetSecretActivity";
    private Context m_Context;

    private EditText resetSecretEdit;
    private EditText resetSecretAgainEdit;
    private Button resetDone;
    private String newSecretString;
    private String newSecretStringAgain;

    /**
     * Phone number sent with the reset request, taken from the starting intent or from the stored
     * user info.
     */
    private String phoneNumString;

    // 共通Title
    ImageButton title_btn_left;

    ImageButton title_btn_right;

    ImageButton title_previous;

    ImageButton title_next;

    TextView title_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_secret);
        m_Context = this;

        // Callers may pass the number explicitly; when the extra is absent, the number already
        // held in UserBasicInfo is used.
        phoneNumString = getIntent().getStringExtra("phoneNumString");
        if (phoneNumString == null) {
            phoneNumString = UserBasicInfo.getMobileNum();
        }

        // The title bar must be set up after setContentView, because findViewById only finds views
        // in the inflated layout.
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        try {
            // 共通Title
            title_btn_left = (ImageButton)findViewById(R.id.title_btn_left);

            title_btn_right = (ImageButton)findViewById(R.id.title_btn_right);

            title_previous = (ImageButton)findViewById(R.id.title_previous);

            title_next = (ImageButton)findViewById(R.id.title_next);

            title_title = (TextView)findViewById(R.id.title_title);

            title_btn_left.setVisibility(View.VISIBLE);
            title_btn_right.setVisibility(View.INVISIBLE);
            title_previous.setVisibility(View.INVISIBLE);
            title_next.setVisibility(View.INVISIBLE);
            title_title.setVisibility(View.VISIBLE);

            title_title.setText(getString(R.string.reset_secret));
            BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);

            title_btn_left.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finishThisActivity();
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        resetSecretEdit = (EditText)findViewById(R.id.resetSecretEdit);
        resetSecretAgainEdit = (EditText)findViewById(R.id.resetSecretAgainEdit);
        resetDone = (Button) findViewById(R.id.resetDone);
        resetDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickResetDone();
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: new password empty, confirmation
     * empty, either one fails BasicTool.reasonableSecret, then the two differ. Only one toast is
     * shown per click, and the network thread starts only when all four checks pass.
     */
    private void clickResetDone() {
        newSecretString = resetSecretEdit.getText().toString();
        newSecretStringAgain = resetSecretAgainEdit.getText().toString();

        if (newSecretString.equals("")) {
            showToast(getString(R.string.please_input_secret));
        } else if (newSecretStringAgain.equals("")) {
            showToast(getString(R.string.please_input_secret_again));
        } else {
            if (BasicTool.reasonableSecret(newSecretString) && BasicTool.reasonableSecret(newSecretStringAgain)) {
                if (sameSecret(newSecretString, newSecretStringAgain)) {
                    // 发送修改密码请求
                    Thread resetNewSecretThread = new Thread(new Runnable(){
                        @Override
                        public void run() {
                            try {
                                // Phone and codeid are URL-encoded as UTF-8 so special characters
                                // survive in the query string; codeid is read from the shared
                                // preference "vcidString", which falls back to the default passed
                                // here when the key has never been written.
                                String resetSecretUrlString = ConstData.ResetSecretURLHead + CommonParam.commonParam() + "&phone=" + URLEncoder.encode(phoneNumString, "UTF-8")
                                        + "&codeid=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "vcidString", ""), "UTF-8");
                                // The same JSON body, holding the pre-encrypted new password, is
                                // built twice: once to derive the signed URL and once as the POST
                                // body.
                                String resetSecretJsonString = BasicTool.POSTRequestForJson(BasicTool.getSidUrlWithBody(resetSecretUrlString, getSecretJsonString(Password.preEncrypt(newSecretString)))
                                        , getSecretJsonString(Password.preEncrypt(newSecretString)));

                                // BasicTool.POSTRequestForJson signals failure with the string
                                // "-1", which is reported the same way as a thrown exception.
                                if (resetSecretJsonString.equals("-1")) {
                                    resetSecretHandler.sendEmptyMessage(-1);
                                } else {
                                    Message msg = new Message();
                                    Bundle data = new Bundle();
                                    data.putString("resetSecretJsonString", resetSecretJsonString);
                                    msg.setData(data);
                                    msg.what = 0;
                                    resetSecretHandler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                resetSecretHandler.sendEmptyMessage(-1);
                            }
                        }
                    });
                    resetNewSecretThread.start();
                } else {
                    showToast(getString(R.string.inconformity_secret));
                }
            } else {
                showToast(getString(R.string.unreasonable_secret));
            }
        }
    }

    // 获取密码json串
    private String getSecretJsonString(String secretContent) {
        JSONObject jsonObject = null;
        String secretJsonString = "";

        try {
            jsonObject = new JSONObject();
            jsonObject.put("new_password", secretContent);

            secretJsonString = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return secretJsonString;
    }

    // 处理修改密码json串
    private void dealResetSecretJsonString(String resetSecretJsonString) {
        try {
            JSONObject jsonObject = new JSONObject(resetSecretJsonString);
            String resultString = jsonObject.getString("result");
            if (resultString.equals(ConstData.RightResult)) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                String userId = dataObject.getString("userid");
                JSONObject accesstokenObject = dataObject.getJSONObject("accesstoken");
                String token = accesstokenObject.getString("token");
                int expire = accesstokenObject.getInt("expire");
                UserBasicInfo.saveUserId(userId);
                APP_Sharedpreference.saveSharedpreferences(m_Context, "token", token);
                APP_Sharedpreference.saveSharedpreferences(m_Context, "expire", "" + expire);
                BasicTool.userLoginSuccessfully(m_Context, "default");
                // 结束重置密码 输入手机
                if (ActivityFactory.logInActivity != null) {
                    ActivityFactory.logInActivity.finish();
                }
                if (ActivityFactory.findSecretActivity != null) {
                    ActivityFactory.findSecretActivity.finish();
                }

                showToast(getString(R.string.reset_password_success));

                finish();
            } else {
                // 出错代码
                int errCode = jsonObject.getInt("errcode");

                // 出错信息
                String errMsg = jsonObject.getString("errmsg");

                BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.toast_no_net));
        }
    }

    /**
     * Compares the two strings one character at a time. For example, "abc" and "abd" have the same
     * length but differ at index 2, giving false; "ab" and "abc" give false at once because their
     * lengths differ.
     */
    private boolean sameSecret(String secret_one, String secret_two) {
        boolean flag = false;

        if (secret_one.length() == secret_two.length()) {
            flag = true;
            for (int i = 0; i < secret_one.length(); i++) {
                if (secret_one.charAt(i) != secret_two.charAt(i)) {
                    flag = false;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * A message with what -1 shows the no-network toast; what 0 carries the raw reply under
     * "resetSecretJsonString". Any other code is ignored.
     */
    private Handler resetSecretHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    showToast(getString(R.string.toast_no_net));
                    break;
                case 0:
                    Bundle data = msg.getData();
                    dealResetSecretJsonString(data.get("resetSecretJsonString").toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Confirmation before leaving. Confirming stores "initiativelyExit" as "true" and closes the
     * login, password-recovery and reset screens together. Cancelling only dismisses the dialog,
     * so the user stays on the reset screen.
     */
    private void finishThisActivity() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
        builder.setTitle(getString(R.string.reset_alert_title));
        builder.setMessage(getString(R.string.reset_alert_text));

        builder.setPositiveButton(getString(R.string.reset_alert_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                APP_Sharedpreference.saveSharedpreferences(m_Context, "initiativelyExit", "true");
                dialog.dismiss();
                // 结束主动登录 输入手机
                if (ActivityFactory.logInActivity != null) {
                    ActivityFactory.logInActivity.finish();
                }

                if (ActivityFactory.findSecretActivity != null) {
                    ActivityFactory.findSecretActivity.finish();
                }

                finish();
            }
        });

        builder.setNegativeButton(getString(R.string.reset_alert_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the confirmation dialog and skips super.onKeyDown, so back never
        // closes this screen directly. All other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisActivity();

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-start and page-end analytics calls share TAG and are made in onResume and onPause,
        // so every page start is matched by an end.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }
}
