/*
 * Runs the phone-number sign-up screen: a captcha request, a resend countdown, local password
 * checks and the register call. Button clicks are passed to listener objects that are given this
 * activity. requestCaptcha and attemptRegister check the input and start CaptchaRequestTask or
 * RegisterRequestTask on a new thread. onCaptchaResult and onRegisterResult take the server's JSON
 * text. A successful captcha reply stores its vcid and request time, which onResume reads back to
 * resume the countdown. A successful registration stores the user id and access token, then opens
 * MainActivity.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.ApiErrorUtils;
import com.pelralia.peanutbaby.Util.Constants;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.PrefUtils;

import java.io.InputStream;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// The activity itself, used by the analytics and ApiErrorUtils calls below.
		context =this;
		initTitleBar();
		initViews();
		// onResume posts countdownTask through handler, and both stay null until this call, so it
		// must run here in onCreate.
		initHandlers();
	}
	
	private void initTitleBar(){
		try {
			leftButton = (ImageButton) findViewById(R.id.title_btn_left);
			rightButton = (ImageButton) findViewById(R.id.title_btn_right);
			previousButton=(ImageButton)findViewById(R.id.title_previous);
			nextButton=(ImageButton)findViewById(R.id.title_next);
			titleView = (TextView) findViewById(R.id.title_title);
			
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.INVISIBLE);
			previousButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
			titleView.setVisibility(View.VISIBLE);
			
			titleView.setText(getString(R.string.register));

			// The back arrow is decoded from a raw resource; any failure in this method is caught
			// and printed, which can leave the title bar only partly set up.
			InputStream input=getResources().openRawResource(R.raw.back_button);
			leftButton.setImageBitmap(BitmapFactory.decodeStream(input));
			input.close();
			
			leftButton.setOnClickListener(new BackClickListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initViews(){
		captchaButton = (Button) this.findViewById(R.id.register_GetCaptcha);
		registerButton = (Button) this.findViewById(R.id.register_RegisterDone);
		phoneEdit = (EditText) findViewById(R.id.register_PhoneNum);
		captchaEdit = (EditText) findViewById(R.id.register_Captcha);
		secretEdit = (EditText) findViewById(R.id.register_SecretNum);
		secretAgainEdit = (EditText) findViewById(R.id.register_SecretNumAgain);
		
		captchaButton.setOnClickListener(new CaptchaClickListener(this));
		registerButton.setOnClickListener(new RegisterClickListener(this));
		
	}
	
	ImageButton previousButton,nextButton,rightButton,leftButton;
	TextView titleView;
	
	Button captchaButton,registerButton; 
	EditText phoneEdit,captchaEdit,secretEdit,secretAgainEdit;

	
	

	/**
	 * 获取验证码
	 */
	final void requestCaptcha() {
		// Only emptiness is checked here, so any non-empty text is sent as the phone number.
		String phoneNum = phoneEdit.getText().toString();

		if (phoneNum.equals("")) {
			Toast.makeText(this, getString(R.string.please_input_phone_num),
					Toast.LENGTH_SHORT).show();
		} else {
			// 友盟
						MobclickAgent.onEvent(context, "ClickCAPTCHA1");

			// The request runs off the main thread, and the task receives this activity and the
			// number.
			new Thread(new CaptchaRequestTask(this, phoneNum)).start();
		}
	}

	/**
	 * 获取验证码的响应
	 * 
	 * @param message
	 */
	final void onCaptchaResult(final String message) {
		try {
			JSONObject json = new JSONObject(message);
			if (json.getString("result").equals(Constants.RESULT_SUCCESS)) {
				// The vcid is kept under "vcidString", and the request time under
				// "lastTime_GetCaptcha" so that onResume can pick the countdown back up.
				PrefUtils.saveString(RegisterActivity.this, "vcidString", json.getJSONObject("data").getString("vcid"));
				PrefUtils.saveString(this, "lastTime_GetCaptcha", "" + System.currentTimeMillis());
				// 61 matches onResume, which computes 60 minus elapsed seconds plus one, giving 61
				// when no time has passed.
				countdownSeconds = 61;
				handler.post(countdownTask);
			} else {
				// A non-success result shows the server's errcode and errmsg; a missing field
				// throws, and the exception is only printed.
				ApiErrorUtils.showError(this, json.getInt("errcode"), json.getString("errmsg"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// ///////////////////////////////////////////////////
	// //////////////////////////////////////
	// 倒计时

	int countdownSeconds = 0;
	Handler handler;
	private Runnable countdownTask;
	private void initHandlers(){
		// The no-argument Handler binds to the looper of the thread calling onCreate, so
		// countdownTask runs on the main thread.
		handler = new Handler();
		countdownTask = new CountdownRunnable(this);
	}


	// //////////////////////////////////////////////////
	// //////////////////////////////////////
	// 注册

	/**
	 * 注册
	 */
	final void attemptRegister() {
		// Checks run in this order and show only the first problem found: phone, captcha, either
		// password field, password rules, then whether the two passwords match.
		String phoneNum = phoneEdit.getText().toString();
		String captcha = captchaEdit.getText().toString();
		String secret = secretEdit.getText().toString();
		String secretAgain = secretAgainEdit.getText().toString();

		if (phoneNum.equals("")) {
			showToast(getString(R.string.please_input_phone_num));
		} else if (captcha.equals("")) {
			showToast(getString(R.string.please_input_captcha));
		} else if (secret.equals("") || secretAgain.equals("")) {
			showToast(getString(R.string.please_input_secret));
		} else {
			if (!isValidPassword(secret) || !isValidPassword(secretAgain)) {
				showToast(getString(R.string.unreasonable_secret));
			} else if (!isSameText(secret, secretAgain)) {
				showToast(getString(R.string.inconformity_secret));
			} else {
				// Only input that passes every check reaches the network task, which gets the raw
				// password text.
				new Thread(new RegisterRequestTask(this,phoneNum,captcha,secret)).start();
			}
		}
	}

	

	/**
	 * Wraps the password as {"password": ...} and returns an empty string if building the JSON
	 * throws.
	 */
	final String buildPasswordJson(String password){
		String result="";
		try {
			JSONObject json=new JSONObject();
			json.put("password", password);
			result=json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	// ///////////////////////////////////////////////////
	// 密码是否合法的模块
	private boolean isValidPassword(final String str) {
		// Accepts 8 to 20 characters, each a letter, digit or listed symbol, with at least two of
		// those three kinds present. For example, "abc12345" passes; "abcdefgh" fails with one
		// kind; "abc 1234" fails at the space, where the loop stops.
		boolean result = false;
		if (str.length() >= 8 && str.length() <= 20) {
			boolean strRules = true;
			// Each flag is 0 or 1, so their sum counts the kinds present, not the characters.
			int digitContain = 0, letterContain = 0, specialSymbolContain = 0;
			String strLetter = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
			String strDigit = "0123456789";
			String strSpecialSymbol = "`~!@#$%^&*()_-+={}[]|\\:;\"\'<,>.?/";
			// 每一个字符都在可识别的字符范围内 且 至少两种字符
			for (int i = 0; i < str.length(); i++) {// 每一个字符都在可识别的字符范围内 且 至少两种字符
				if (strDigit.indexOf(str.charAt(i)) >= 0) {
					digitContain = 1;
					continue;
				} else if (strLetter.indexOf(str.charAt(i)) >= 0) {
					letterContain = 1;
					continue;
				} else if (strSpecialSymbol.indexOf(str.charAt(i)) >= 0) {
					specialSymbolContain = 1;
					continue;
				} else {
					strRules = false;
					break;
				}
			}

			if (strRules
					&& (digitContain + letterContain + specialSymbolContain >= 2)) {
				result = true;
			}
		}
		return result;
	}

	private boolean isSameText(final String str1, final String str2) {
		// Character-by-character equality; unequal lengths fail at once.
		boolean result = true;
		if (str1.length() != str2.length()) {
			result = false;
		} else {
			for (int i = 0; i < str1.length(); i++) {
				if (str1.charAt(i) != str2.charAt(i)) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	// //////////////////////////////////////////////////

	/**
	 * 注册的响应
	 * 
	 * @param message
	 *            JSON
	 */
	final void onRegisterResult(final String message) {
		// 响应中包含访问令牌，不记录内容
		Log.i("Register", "registJsonString received");
		// A missing field throws JSONException, which is only printed. Preferences saved before
		// that point stay saved, and MainActivity is not opened.
		try {
			JSONObject json=new JSONObject(message);
			if(json.getString("result").equals(Constants.RESULT_SUCCESS)){//注册成功
				//友盟统计
				MobclickAgent.onEvent(context, "SignSuccess");
				
				//保存基本信息
				JSONObject data=json.getJSONObject("data");
				PrefUtils.saveString(this, "userid", data.getString("userid"));
				
				//保存AccessToken
				JSONObject accesstoken=data.getJSONObject("accesstoken");
				PrefUtils.saveString(this, "token", accesstoken.getString("token"));
				// expire is read as an int and stored as its decimal string.
				PrefUtils.saveString(this, "expire", accesstoken.getInt("expire")+"");
				
				//Toast
				if(data.has("points")){
					// points is optional; when it is present, its description is shown as a toast.
					JSONObject points=data.getJSONObject("points");
					showToast(points.getString("description"));
				}
				
				//默认设置
				ApiErrorUtils.setDefaultSetting(context, "default");
				// Default settings are written and applied before MainActivity is started.
				ApiErrorUtils.applyDefaultSettings(context);
				
				Intent intent=new Intent(this, MainActivity.class);
				// Main_Personal_Tab_Position is passed as the "openTab" extra.
				intent.putExtra("openTab", MainActivity.Main_Personal_Tab_Position);
				startActivity(intent);			
				
				
			}else{//注册出错
				ApiErrorUtils.showError(this,  json.getInt("errcode"), json.getString("errmsg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("RegisterActivity");
		try {
			// A missing time defaults to "0", giving a huge duration and no countdown; non-numeric
			// text throws and is caught.
			long lastTime = Long.parseLong(PrefUtils.getString(this, "lastTime_GetCaptcha", "0"));
			long currentTime = System.currentTimeMillis();
			// For example, a captcha requested 15 s ago gives countdownSeconds 60 - 15 + 1 = 46; a
			// negative duration from a clock set back is skipped.
			long duration = (currentTime - lastTime) / 1000;
			if (duration < 60 && duration >= 0) {
				countdownSeconds = (int) (60 - duration);
				countdownSeconds++;
				handler.post(countdownTask);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("RegisterActivity");

	}

	/**
	 * Both are created when the activity object is constructed, and each is given this activity.
	 */
	Handler captchaHandler = new CaptchaHandler(this);
	Handler registerHandler = new RegisterHandler(this);

	protected final void showToast(final String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
}
