/*
 * First sign-up step: it takes a phone number, asks the server to send a registration code, and on
 * success opens the code-entry screen. The request runs on a worker thread and hands its result to
 * a main-thread Handler, which parses the JSON. On success the vcid and the request time are
 * stored in shared preferences under the keys the code-entry screen reads for its countdown and
 * for submitting the code.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
 * 用于注册输入手机号码
 */

public class RegisterPhoneActivity extends BaseActivity {

	/**
	 * Besides tagging, this value is sent as the "from" extra, where it must equal the case the
	 * code-entry screen checks before verifying a code.
	 */
	private final String TAG = "RegisterPhoneActivity";

	private Context m_Context;

	private EditText registerPhoneNumEdit;
	private Button registerPhoneGetCaptcha;
	private String phoneNumString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_phone);

		m_Context = this;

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

			title_title.setText(getString(R.string.register_phone_title));
			BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);
			title_btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Unlike the code-entry screen, the back arrow here leaves without asking.
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView(){
		registerPhoneNumEdit = (EditText) findViewById(R.id.registerPhoneNumEdit);
		registerPhoneGetCaptcha = (Button) findViewById(R.id.registerPhoneGetCaptcha);

		ImageView registerPhoneImage = (ImageView) findViewById(R.id.registerPhoneImage);
		BasicTool.showDrawablePic(registerPhoneImage, R.drawable.register_phone_icon, false);

		registerPhoneGetCaptcha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickGetCaptcha();
			}
		});
	}

	/********************************************* 点击获取验证码 ********************************************/
	private void clickGetCaptcha(){
		phoneNumString = registerPhoneNumEdit.getText().toString();
		if(phoneNumString.equals("")){
			Toast.makeText(this, getString(R.string.please_input_phone_num), Toast.LENGTH_SHORT).show();
		}
		else if(phoneNumString.length() != 11){
			Toast.makeText(this, getString(R.string.toast_wrong_phone_num_reinput), Toast.LENGTH_SHORT).show();
		}
		else{
			// The analytics event is logged before the request, so it counts attempts, not codes
			// sent.
			MobclickAgent.onEvent(m_Context, "ClickCAPTCHA1");

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String getCaptchaUrlString = ConstData.GetCaptchaURLHead+CommonParam.commonParam()
								+"&type="+ URLEncoder.encode("mb", "UTF-8")
								+"&target="+URLEncoder.encode(phoneNumString, "UTF-8")
								+"&usefor="+URLEncoder.encode("regist", "UTF-8")
								+"&oldid="+URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "vcidString", ""), "UTF-8");

						String jsonString = BasicTool.GETRequestForJson(getCaptchaUrlString);

						// A reply of "-1" and any thrown exception both end as the no-network
						// toast.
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
	}


	/**
	 * Created on the main thread during construction, so parsing the reply and starting the next
	 * activity happen on the UI thread.
	 */
	private Handler getCaptchaHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what){
				case 0:
					Bundle bundle = msg.getData();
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

				APP_Sharedpreference.saveSharedpreferences(m_Context, "vcidString", vcidString);

				long currentTime = System.currentTimeMillis();
				// The code-entry screen reads this time in onResume. Opened within the first
				// second, the interval is 0, leftTime is 61, and the countdown starts at 60s.
				APP_Sharedpreference.saveSharedpreferences(m_Context, "lastTime_GetCaptcha", currentTime+"");

				Toast.makeText(m_Context, getString(R.string.toast_send_succeed),Toast.LENGTH_SHORT).show();

				Intent intent = new Intent(m_Context, RegisterCaptchaActivity.class);
				// "from" tells the captcha screen to continue with registration.
				intent.putExtra("phone",phoneNumString);
				// TAG's value, "RegisterPhoneActivity", sends the next screen down the
				// verify-then-set-password path.
				intent.putExtra("from", TAG);
				startActivity(intent);
			}
			else{
				// A failed result hands its error code and message to the shared handler, and the
				// user stays on this screen.
				int errCode = json.getInt("errcode");
				String errMsg = json.getString("errmsg");
				BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("RegisterPhoneActivity");
		// The static reference is set on every resume and cleared in onDestroy.
		ActivityFactory.registerPhoneActivity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("RegisterPhoneActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityFactory.registerPhoneActivity = null;
	}
}
