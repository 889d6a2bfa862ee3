/*
 * Drives the code-entry step of phone sign-up or quick login: it shows the number the code went
 * to, lets the user request a new code, and submits the typed code. The "from" extra picks the
 * path. From the login screen the code goes to the quick-login endpoint and the returned account
 * is stored locally. From the phone screen it is verified and the user moves on to set a password.
 * The vcid of the latest code and the time it was requested are kept in shared preferences under
 * keys the phone screen also writes, so onResume can restart the 60-second resend countdown from
 * the stored time.
 */
package com.pelralia.peanutbaby.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.ActivityFactory;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 用于注册时输入验证码
 *
 */

public class RegisterCaptchaActivity extends BaseActivity {

	private final String TAG = "RegisterCaptchaActivity";

	private Context m_Context;

	private TextView registerCaptchaExplain,registerGetCaptchaResend;
	private EditText registerCaptchaEdit;
	private Button loginIn;
	/**
	 * phoneNumString comes from the "phone" extra and goes into the explanation text and every
	 * request; captchaString is set by clickNextStep just before a submission reads it.
	 */
	private String phoneNumString = "",captchaString;
	private String quickLoginUrlString;

	private Handler countDownHandler;
	private Runnable countDownRunnable;
	/**
	 * leftTime is one more than the seconds still to show, because the countdown runnable
	 * decrements before it writes the label.
	 */
	private int leftTime = 0;

	/**
	 * Holds the caller name from the "from" extra; clickGetCaptcha and clickNextStep compare it
	 * against screen names to choose the path.
	 */
	private String from = "";

	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_captcha);

		m_Context = this;
		phoneNumString = getIntent().getStringExtra("phone");
		from = getIntent().getStringExtra("from");

		initTitleBar();
		initView();
	}

	private void initTitleBar(){
		try {
			ImageButton title_btn_left 	    = (ImageButton) findViewById(R.id.title_btn_left);
			ImageButton title_btn_right 	= (ImageButton) findViewById(R.id.title_btn_right);
			ImageButton title_previous 	    = (ImageButton) findViewById(R.id.title_previous);
			ImageButton title_next 	        = (ImageButton) findViewById(R.id.title_next);
			TextView title_title 			= (TextView) findViewById(R.id.title_title);

			title_btn_left.setVisibility(View.VISIBLE);
			title_btn_right.setVisibility(View.INVISIBLE);
			title_previous.setVisibility(View.INVISIBLE);
			title_next.setVisibility(View.INVISIBLE);
			title_title.setVisibility(View.VISIBLE);

			title_title.setText(getString(R.string.register_get_captcha));
			BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);
			title_btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The back arrow asks for confirmation instead of leaving at once.
					finishThisActivity();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView(){
		registerCaptchaExplain = (TextView) findViewById(R.id.registerCaptchaExplain);
		registerCaptchaEdit = (EditText) findViewById(R.id.registerCaptchaEdit);
		registerGetCaptchaResend = (TextView) findViewById(R.id.registerGetCaptchaResend);
		loginIn = (Button) findViewById(R.id.loginIn);

		registerGetCaptchaResend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				clickGetCaptcha();
			}
		});

		loginIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickNextStep();
			}
		});

		// The phone number is spliced between two localized halves of the explanation sentence.
		registerCaptchaExplain.setText(getString(R.string.register_captcha_explain1) + phoneNumString + getString(R.string.register_captcha_explain2));
	}

	/********************************************* 重新获取验证码 ********************************************/
	private void clickGetCaptcha(){
		// The blocking GET runs on a worker thread, and its outcome reaches the UI only through
		// getCaptchaHandler messages.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// oldid sends the vcid stored by the previous request, or an empty string if
					// none is stored. The code is for the same use as the first one: quick login
					// when the login screen sent it, registration otherwise.
					String getCaptchaUrlString = ConstData.GetCaptchaURLHead+ CommonParam.commonParam()
							+"&type="+ URLEncoder.encode("mb", "UTF-8")
							+"&target="+URLEncoder.encode(phoneNumString, "UTF-8")
							+"&usefor="+URLEncoder.encode("LogInActivity".equals(from) ? "quicklogin" : "regist", "UTF-8")
							+"&oldid="+URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "vcidString", ""), "UTF-8");

					String jsonString = BasicTool.GETRequestForJson(BasicTool.getSidUrl(getCaptchaUrlString));

					// A reply of "-1" is handled as a failed request and reported as a network
					// error, the same way a thrown exception is below.
					if(jsonString.equals("-1")){
						getCaptchaHandler.sendEmptyMessage(-1);
					}
					else {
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

	/**
	 * Created during construction on the main thread with no looper given, so handleMessage runs
	 * on the UI thread, where toasts and countdown views may be touched.
	 */
	private Handler getCaptchaHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what){
				case 0:
					Bundle bundle = msg.getData();
					// what 0 carries the raw reply under "getCaptchaJsonString"; what -1 carries
					// nothing.
					dealCaptchaJsonString(bundle.get("getCaptchaJsonString").toString());
					break;

				case -1:
					Toast.makeText(m_Context, getString(R.string.toast_no_net),Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
			}
		}
	};

	private void dealCaptchaJsonString(String captchaJsonString){
		try {
			JSONObject json = new JSONObject(captchaJsonString);
			String resultString = json.getString("result");

			if(resultString.equals(ConstData.RightResult)){

				String vcidString = json.getJSONObject("data").getString("vcid");

				// The new vcid replaces the old one; the next resend sends it as oldid, and both
				// submissions send it as codeid.
				APP_Sharedpreference.saveSharedpreferences(m_Context, "vcidString", vcidString);

				long currentTime = System.currentTimeMillis();
				// The request time is stored so onResume can rebuild the countdown after the
				// screen comes back.
				APP_Sharedpreference.saveSharedpreferences(m_Context, "lastTime_GetCaptcha", currentTime+"");

				// 61 rather than 60, because the runnable decrements first, so the first label
				// shown reads 60s.
				leftTime = 61;
				// Removing pending ticks before posting keeps a single countdown chain, even if a
				// resend succeeds while one is still running.
				countDownHandler.removeCallbacks(countDownRunnable);
				countDownHandler.post(countDownRunnable);
			}
			else{
				// Any non-success result is passed, with its error code and message, to the shared
				// error handler.
				int errCode = json.getInt("errcode");
				String errMsg = json.getString("errmsg");
				BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/************************************* 下一步进行注册 ******************************************/
	private void clickNextStep(){
		captchaString = registerCaptchaEdit.getText().toString();
		// Only an empty field is rejected here; length and format are left to the server.
		if(captchaString.equals("")){
			Toast.makeText(m_Context, getString(R.string.toast_please_input_captcha),Toast.LENGTH_SHORT).show();
		}
		else{
			// From the login screen the code logs in; from RegisterPhoneActivity it is checked and
			// registration goes on to the password. Any other value leaves the button without effect.
			switch (from){
				case "LogInActivity":
					RegisterCaptchaActivity.this.completRegist();
					break;
				case "RegisterPhoneActivity":
					RegisterCaptchaActivity.this.verifyCaptcha();
					break;
			}
		}
	}

	/************************************** 完成注册 *****************************************/
	private void completRegist(){
		try {
			// If no vcid is stored, "0" is sent as codeid, while the other two requests fall back
			// to an empty string.
			quickLoginUrlString = ConstData.QuickLoginURLHead+ CommonParam.commonParam() +
					"&regstr="+ URLEncoder.encode(phoneNumString,"UTF-8") +
					"&codeid="+ URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "vcidString", "0"),"UTF-8") +
					"&code=" + URLEncoder.encode(captchaString,"UTF-8");

			String url = BasicTool.getSidUrl(quickLoginUrlString);

			// Volley calls both listeners on the main thread, so the success path can write
			// preferences, show toasts and finish directly.
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.i("QuicklyLogin", "quickLogin     "+ response.optString("result"));
							try {
								String resultString = response.getString("result");
								if(resultString.equals(ConstData.RightResult)) {
									JSONObject jsonData = response.getJSONObject("data");
									JSONObject userinfoJson = jsonData.getJSONObject("userinfo");
									// getString, getBoolean and getInt throw on a missing field;
									// the catch below then skips every later step, including
									// finish.
									UserBasicInfo.saveUserId(userinfoJson.getString("id"));

									boolean isAccountPaid = userinfoJson.getBoolean("account_paid");
									MyApplication.getInstance().setAccountPaid(isAccountPaid); //设置是否是付费用户

									// nickname and mobile are optional; a missing nickname is
									// replaced by the default string and a missing mobile by an
									// empty string.
									if (userinfoJson.has("nickname")) {
										UserBasicInfo.saveUserNickname(userinfoJson.getString("nickname"));
									} else {
										UserBasicInfo.saveUserNickname(getString(R.string.default_nickname));
									}

									UserBasicInfo.saveHeadUrl(userinfoJson.getString("head"));
									//快速登录没有这个帐户信息则赋值为""
									if (userinfoJson.has("mobile")) {
										UserBasicInfo.saveMobileNum(userinfoJson.getString("mobile"));
									} else {
										UserBasicInfo.saveMobileNum("");
									}

									if (userinfoJson.has("duedate")) {
										BasicTool.updateDueDateFromServer(m_Context,userinfoJson.getString("duedate"));
									} else {
										 //新用户第一次使用默认时间的处理
										MyApplication m_App=(MyApplication) getApplication();
										m_App.setMyDueDate(getString(R.string.default_due_date));
										m_App.setChangeDueDate(true);
										UserBasicInfo.saveDueDate(m_App.getMyDueDate());
									}

									UserBasicInfo.saveRegisterType(userinfoJson.getInt("regtype"));
									// Token and expiry are stored only when an access token is
									// returned, and only then are the login and the device details
									// recorded.
									if (jsonData.has("accesstoken")) {
										JSONObject accessTokenJson = jsonData.getJSONObject("accesstoken");
										Log.i("QuicklyLogin", "AccessToken received");
										APP_Sharedpreference.saveSharedpreferences(m_Context, "token", accessTokenJson.getString("token"));
										APP_Sharedpreference.saveSharedpreferences(m_Context, "expire", accessTokenJson.getInt("expire") + "");
										BasicTool.userLoginSuccessfully(m_Context, "quick");
										BasicTool.updateDeviceInformation(m_Context);
									}

									if (jsonData.has("points")) {
										String descriptionString = jsonData.getJSONObject("points").getString("description");
										showToast(descriptionString);
									}
									// MainActivity is opened only when no caller name was passed;
									// otherwise finishing returns to the screen underneath.
									if (TextUtils.isEmpty(from)) {
										MainActivity.intentTo(m_Context, 0);
									}
									finish();
								}else{
									int errCode = response.getInt("errcode");
									Log.e(TAG, "fail: "+ errCode);
									String errMsg = response.getString("errmsg");
									BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("Submit", error.getMessage(), error);
							showToast(getString(R.string.toast_no_net));
						}
					});
			// All submissions share this screen's RequestQueue.
			RequestQueue mQueue = getRequestQueue();
			mQueue.add(jsonObjectRequest);


		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/************************************** 校验验证码，再设置密码 *****************************************/
	private void verifyCaptcha(){
		try {
			// Verification always asks for the "regist" use, matching the code requested by the
			// phone screen.
			String verifyCaptchaUrlString = ConstData.VerifyCaptchaURLHead + CommonParam.commonParam()
					+ "&codeid=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "vcidString", ""), "UTF-8")
					+ "&code=" + URLEncoder.encode(captchaString, "UTF-8")
					+ "&usefor=" + URLEncoder.encode("regist", "UTF-8");
			getRequestQueue().add(new JsonObjectRequest(verifyCaptchaUrlString, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if (response.getString("result").equals(ConstData.RightResult)) {
									// RegisterSecretActivity closes this screen once registered
									android.content.Intent intent = new android.content.Intent(m_Context, RegisterSecretActivity.class);
									// Only the phone number is passed on; the next screen gets no
									// code or vcid through the intent.
									intent.putExtra("phone", phoneNumString);
									startActivity(intent);
								} else {
									BasicTool.dealErrorCodeInJson(m_Context, response.getInt("errcode"), response.getString("errmsg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							showToast(getString(R.string.toast_no_net));
						}
					}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*********************************************** 初始化验证码倒计时 **********************************************/
	private void initCaptchaCountDown(){
		// A new Handler and runnable are made on each resume; onPause has already removed the
		// ticks of the previous pair.
		countDownHandler = new Handler();
		countDownRunnable = new Runnable() {
			public void run() {
				// Each tick lowers leftTime by one, shows the seconds left and keeps the resend
				// label unclickable.
				if (leftTime > 0) {
					leftTime--;
					registerGetCaptchaResend.setText(leftTime + "s"+getString(R.string.register_captcha_already_sent));
					registerGetCaptchaResend.setClickable(false);

					// When the count reaches zero the resend label and its click are restored, and
					// no further tick is scheduled.
					if (leftTime <= 0) {
						registerGetCaptchaResend.setText(getString(R.string.register_captcha_resend));
						registerGetCaptchaResend.setClickable(true);
					}

					if (leftTime > 0) {
						countDownHandler.postDelayed(this, 1000);
					}
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("RegisterCaptchaActivity");
		ActivityFactory.registerCaptchaActivity = this;
		try {

			initCaptchaCountDown();

			// The default "0" gives an interval of many years, so no countdown starts when no code
			// has been requested.
			String lastTimeString_GetCaptcha = APP_Sharedpreference.getSharedpreferences(this, "lastTime_GetCaptcha", "0");
			long lastTime_GetCaptcha = Long.parseLong(lastTimeString_GetCaptcha);
			long currentTime = System.currentTimeMillis();
			long intervalTime_GetCaptcha = (currentTime - lastTime_GetCaptcha) / 1000;

			// The countdown is rebuilt only within 60 seconds of the last request; a negative
			// interval, where the clock is behind the stored time, is skipped. For example, 15 s
			// after the request the interval is 15, leftTime becomes 45 + 1 = 46, and the first
			// tick shows 45s.
			if ((intervalTime_GetCaptcha < 60) && (intervalTime_GetCaptcha >= 0)) {
				leftTime = (int) (60 - intervalTime_GetCaptcha);
				leftTime++;
				countDownHandler.post(countDownRunnable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("RegisterCaptchaActivity");
		// Ticks stop while the screen is hidden; onResume recomputes the remaining time from the
		// stored request time rather than from leftTime.
		countDownHandler.removeCallbacks(countDownRunnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityFactory.registerCaptchaActivity = null;
		if (requestQueue != null) {
			// Stopping the queue halts its dispatch threads; clearing the field means any later
			// getRequestQueue call builds a new queue.
			requestQueue.stop();
			requestQueue = null;
		}
	}

	/**
	 * The queue is created lazily on first use and reused for every submission until onDestroy.
	 */
	private RequestQueue getRequestQueue(){
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(m_Context);
		}
		return requestQueue;
	}

	private void finishThisActivity(){
		// The button built with register_captcha_alert_sure closes the screen; the one built with
		// register_captcha_alert_cancel only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(getString(R.string.register_captcha_alert_title))
				.setMessage(getString(R.string.register_captcha_alert_msg))
				.setNegativeButton(getString(R.string.register_captcha_alert_sure),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				})
				.setPositiveButton(getString(R.string.register_captcha_alert_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key super is not called, so leaving happens only through the dialog.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finishThisActivity();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
