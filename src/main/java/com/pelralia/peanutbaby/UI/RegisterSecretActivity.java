/*
 * Collects a password for the phone number passed in the launching intent, checks it locally and
 * posts it to a registration endpoint. onCreate builds the layout and reads the number, and then
 * wires the title bar and the form. The title-bar back arrow and the hardware back key both go
 * through one confirmation dialog. A show/hide toggle flips a shared flag that picks both the icon
 * and the field's masking. On a success result the returned user id, token and expiry are stored,
 * login routines run, and the earlier registration screens close along with this one; other
 * results go to a shared error-code handler.
 */
package com.pelralia.peanutbaby.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.libcore.user.Password;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.ActivityFactory;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterSecretActivity extends Activity {
    private final String TAG = "RegisterSecretActivity";
    private ImageView registerSecretImageIcon;
    private ImageView registerSecretSecretVisible;
    private EditText registerSecretSetSecret;
    private Button registerSecretDoneButton;
    private Context m_Context;
    /**
     * Starts false to match the hidden-state icon drawn in initView; the toggle listener is the
     * only code that changes it.
     */
    private boolean secretVisible = false;
    /**
     * Replaced in onCreate by the "phone" extra. If that extra is absent this becomes null, the
     * encode call in completeRegister then throws, and that method's catch means no request is
     * sent.
     */
    private String phoneNumString = "";
    /**
     * Stays null until the first valid submit creates it; onDestroy stops it only if it exists.
     */
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup shares one try, so an exception at any step skips the remaining steps and only
        // prints a stack trace, leaving the screen partly wired.
        try {
            setContentView(R.layout.activity_register_secret);
            m_Context = this;
            Intent intentFromRegisterCaptchaActivity = this.getIntent();
            phoneNumString = intentFromRegisterCaptchaActivity.getStringExtra("phone");
            initTitleBar();
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 主要负责初始化该Activity中的titlebar
     */
    private void initTitleBar(){
        try {
            ImageButton title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
            ImageButton title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
            ImageButton title_previous = (ImageButton) findViewById(R.id.title_previous);
            ImageButton title_next = (ImageButton) findViewById(R.id.title_next);
            TextView title_title = (TextView) findViewById(R.id.title_title);

            // Only the back arrow and the title are shown. INVISIBLE, unlike GONE, keeps the
            // hidden buttons' space in the layout.
            title_btn_left.setVisibility(View.VISIBLE);
            title_btn_right.setVisibility(View.INVISIBLE);
            title_previous.setVisibility(View.INVISIBLE);
            title_next.setVisibility(View.INVISIBLE);
            title_title.setVisibility(View.VISIBLE);

            title_title.setText(getString(R.string.register_secret_title));

            BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);

            // The arrow does not finish directly; it opens the same confirmation dialog as the
            // hardware back key.
            title_btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishThisActivity();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化页面中的各个view
     */
    private void initView() {

        registerSecretSetSecret = (EditText) findViewById(R.id.registerSecretSetSecret);
        registerSecretSecretVisible = (ImageView) findViewById(R.id.registerSecretSecretVisible);
        registerSecretDoneButton = (Button) findViewById(R.id.registerSecretDoneButton);
        registerSecretImageIcon = (ImageView) findViewById(R.id.registerSecretImageIcon);

        BasicTool.showDrawablePic(registerSecretSecretVisible, R.drawable.secret_invisible, false);
        BasicTool.showDrawablePic(registerSecretImageIcon, R.drawable.register_secret_image_icon, false);

        registerSecretDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeRegister();
            }
        });

        registerSecretSecretVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When visible, HideReturnsTransformationMethod shows the plain characters;
                // otherwise PasswordTransformationMethod masks them. The flag, the icon and the
                // transformation change together so they stay in step.
                if (secretVisible) {
                    secretVisible = false;
                    BasicTool.showDrawablePic(registerSecretSecretVisible, R.drawable.secret_invisible, false);
                    registerSecretSetSecret.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    secretVisible = true;
                    BasicTool.showDrawablePic(registerSecretSecretVisible, R.drawable.secret_visible, false);
                    registerSecretSetSecret.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                registerSecretSetSecret.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = registerSecretSetSecret.getText();
                // The guard skips moving the cursor if the field's text is not Spannable, since
                // Selection works only on Spannable text.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
    }

    /**
     * Checks run in a fixed order: empty, shorter than ConstData.checkSecret_MinLength, then
     * BasicTool.reasonableSecret. The first failure shows its toast and returns before any URL or
     * request is built.
     */
    private void completeRegister() {
        String secretString = registerSecretSetSecret.getText().toString();
        if (secretString.equals("")) {
            showToast(getString(R.string.please_input_secret));
            return;
        }
        if (secretString.length() < ConstData.checkSecret_MinLength) {
            showToast(getString(R.string.toast_secret_too_short));
            return;
        }
        if (!BasicTool.reasonableSecret(secretString)) {
            showToast(getString(R.string.toast_wrong_format_secret));
            return;
        }

        try {
            // The query is the head and the common parameters, then type=mb, then the
            // UTF-8-encoded phone, so a value such as "+12 345" is sent as "%2B12+345". The
            // checked encoding exception falls to the outer catch.
            String registUrlString = ConstData.UserRegistURLHead + CommonParam.commonParam() + "&type=" + URLEncoder.encode("mb", "UTF-8") + "&regstr=" + URLEncoder.encode(phoneNumString, "UTF-8");

            Map<String, String> param = new HashMap<String, String>();
            // The body holds a single key, and its value is whatever Password.preEncrypt returns
            // for the typed text, not the typed text itself.
            param.put("password", Password.preEncrypt(secretString));
            JSONObject postObject = new JSONObject(param);

            // The same postObject serves twice: its string form goes to
            // BasicTool.getSidUrlWithBody to build the request URL, and the object itself is the
            // POST body.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, BasicTool.getSidUrlWithBody(registUrlString, postObject.toString()), postObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A "result" equal to ConstData.RightResult is success; any other value
                        // takes the errcode/errmsg branch. A missing key throws JSONException,
                        // which the catch below only prints, so the user sees nothing.
                        String resultString = response.getString("result");
                        if (resultString.equals(ConstData.RightResult)) {
                            MobclickAgent.onEvent(m_Context, "SignSuccess");
                            JSONObject jsonData = response.getJSONObject("data");
                            String userid = jsonData.getString("userid");
                            UserBasicInfo.saveUserId(userid);
                            JSONObject accesstokenObject = jsonData.getJSONObject("accesstoken");
                            String token = accesstokenObject.getString("token");
                            APP_Sharedpreference.saveSharedpreferences(m_Context, "token", token);
                            int expire = accesstokenObject.getInt("expire");
                            // Both values are stored as strings, so an expire of 3600 is saved as
                            // "3600".
                            APP_Sharedpreference.saveSharedpreferences(m_Context, "expire", expire + "");
                            // "points" is optional; when present, its description is shown as a
                            // toast.
                            if (jsonData.has("points")) {
                                JSONObject pointObject = jsonData.getJSONObject("points");
                                String descriptionString = pointObject.getString("description");
                                showToast(descriptionString);
                            }
                            BasicTool.userLoginSuccessfully(m_Context, "default");
                            BasicTool.updateDeviceInformation(m_Context);
                            // Each earlier screen of the flow held in ActivityFactory is finished
                            // if its reference is non-null, and then this activity finishes. After
                            // that, back no longer returns into the registration steps.
                            if (ActivityFactory.logInActivity != null) {
                                (ActivityFactory.logInActivity).finish();
                            }
                            if(ActivityFactory.registerPhoneActivity != null){
                                (ActivityFactory.registerPhoneActivity).finish();
                            }
                            if(ActivityFactory.registerCaptchaActivity != null){
                                (ActivityFactory.registerCaptchaActivity).finish();
                            }
                            finish();
                        } else {
                            int errCode = response.getInt("errcode");
                            String errMsg = response.getString("errmsg");
                            BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any Volley failure is logged and shown as the no-network toast. Nothing is
                    // retried, and the form stays as it was.
                    Log.e("RegisterSecret", error.getMessage(), error);
                    showToast(getString(R.string.toast_no_net));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            // The queue is built once and each submit sends a new request.
            if (mQueue == null) {
                mQueue = Volley.newRequestQueue(m_Context);
            }
            // Each valid tap of the done button adds one more request to the shared queue.
            mQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToast(String str) {
        // A short toast tied to the activity context.
        Toast.makeText(m_Context, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * 在关闭该Activity之前，弹出对话框，让用户确认是否立即退出。
     */
    private void finishThisActivity() {
        // The negative button dismisses the dialog and finishes the activity. The positive button
        // only dismisses it, so the user stays on the form.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
        builder.setTitle(getString(R.string.register_secret_alert_title));
        builder.setMessage(getString(R.string.register_secret_alert_msg));
        builder.setNegativeButton(getString(R.string.register_secret_alert_sure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setPositiveButton(getString(R.string.register_secret_alert_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 在这让Activity响应返回键。
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, super is skipped and the dialog is shown instead. All other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finishThisActivity();
        }
        else{
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause, which ends the same named analytics page so page time is counted
        // only while the activity is in the foreground.
        MobclickAgent.onResume(this);
        // 页面开始-手动埋点
        MobclickAgent.onPageStart("RegisterSecretActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // 页面结束-手动埋点
        MobclickAgent.onPageEnd("RegisterSecretActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatching, but only if a submit ever created it.
        if (mQueue != null) {
            mQueue.stop();
        }
    }
}
