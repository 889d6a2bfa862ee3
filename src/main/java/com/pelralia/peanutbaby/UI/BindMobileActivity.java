/*
 * Lets the user bind a mobile number in two network steps: first request a captcha for an
 * 11-character number, then submit the number with the captcha. Each request runs on a new worker
 * thread and posts either the JSON reply or a -1 failure code to a Handler, whose parser updates
 * preferences and the UI. The captcha id (vcidString) and the send time (lastTime_GetCaptcha) are
 * kept in shared preferences. The bind request reuses that id, and a resumed screen uses the time
 * to continue the 60-second resend countdown. Leaving through the title button or the back key
 * asks for confirmation first.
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
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.UserBasicInfo;

import java.net.URLEncoder;

import org.json.JSONObject;

public class BindMobileActivity extends BaseActivity
{
	/**
	 * Also passed as the page name to the analytics agent in onResume and onPause.
	 */
	private final String TAG = "BindMobileActivity";
	private Context m_Context;
	private EditText bindEnterPhoneNum;
	private EditText bindEnterCaptcha;
	private Button bindGetCaptcha;
	private Button bindNextStepButton;
	private String phoneNumString;
	private String captchaString;
	
	private Handler countDownHandler;
	private Runnable countDownRunnable;
	/**
	 * Seconds still shown on the captcha button, plus one pending decrement, because the runnable
	 * decrements before it displays the value.
	 */
	private int leftTime = 0;
	
	private String from = "";
	
	ImageButton title_btn_left,title_btn_right,title_previous,title_next;
	TextView title_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_mobile);
		
		m_Context = this;
		
		// initCaptchaCountDown must run before onResume, because onResume may post
		// countDownRunnable through countDownHandler.
		initTitleBar();
		initView();
		initCaptchaCountDown();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
		
		try
		{
			// The default "0" means no earlier request, so the interval comes out huge and no
			// countdown starts; a value that cannot be parsed is caught below.
			String lastTimeString_GetCaptcha = APP_Sharedpreference.getSharedpreferences(this, "lastTime_GetCaptcha","0");
			long lastTime_GetCaptcha = Long.parseLong(lastTimeString_GetCaptcha);
			long currentTime = System.currentTimeMillis();
			// Whole seconds since the last captcha request; for example, 15.9 s elapsed gives 15,
			// so leftTime becomes 45 + 1 = 46 and the button first shows (45).
			long intervalTime_GetCaptcha = (currentTime - lastTime_GetCaptcha) / 1000;
			// A negative interval, from a send time later than the current clock, skips the
			// countdown.
			if (intervalTime_GetCaptcha < 60 && intervalTime_GetCaptcha >= 0)
			{
				//set count down
				leftTime = (int)(60 - intervalTime_GetCaptcha);
				//one extra, the runnable decrements before showing
				leftTime++;
				//start count down
				countDownHandler.removeCallbacks(countDownRunnable);
				countDownHandler.post(countDownRunnable);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
	
	@Override
	protected void onDestroy()
	{
		// Drops any pending tick so the runnable does not touch the button after the activity is
		// gone.
		countDownHandler.removeCallbacks(countDownRunnable);
		super.onDestroy();
	}
	
	/**
	 * Shows only the back button and the title; the back button goes through the confirmation
	 * dialog instead of finishing directly.
	 */
	private void initTitleBar()
	{
		try
    	{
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
    		

			title_title.setText(getString(R.string.bind_mobile));
			BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);
			
			title_btn_left.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					finishThisActivity();
				}
			});
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
	}
	
	private void initView()
	{
		bindEnterPhoneNum = (EditText) findViewById(R.id.bindEnterPhoneNum);
		bindEnterCaptcha = (EditText) findViewById(R.id.bindEnterCaptcha);
		bindGetCaptcha = (Button) findViewById(R.id.bindGetCaptcha);
		bindNextStepButton = (Button) findViewById(R.id.bindNextStepButton);
		bindGetCaptcha.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getCaptcha();
			}
		});
		bindNextStepButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goToNextStep();
			}
		});
	}
	
	//get captcha
	private void getCaptcha()
	{
		// Checks only that the number is non-empty and exactly 11 characters long; the characters
		// themselves are not checked.
		phoneNumString = bindEnterPhoneNum.getText().toString();
		if (phoneNumString.equals(""))
		{
			showToast(getString(R.string.please_input_phone_num));
		}
		else if (phoneNumString.length() != 11)
		{
			showToast(getString(R.string.toast_wrong_phone_num));
		}
		else
		{
			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// oldid sends the captcha id from the previous successful request, or an
						// empty value if there was none.
						String getCaptchaUrlString = ConstData.GetCaptchaURLHead +
								CommonParam.commonParam() +
								"&type=" + URLEncoder.encode("mb", "UTF-8") +
								"&target=" + URLEncoder.encode(phoneNumString, "UTF-8") +
								"&usefor=" + URLEncoder.encode("bindph", "UTF-8") +
								"&oldid=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "vcidString", ""), "UTF-8");
						// A reply of "-1" is treated as a network failure, the same as an
						// exception thrown while building or sending the request.
						String jsonString = BasicTool.GETRequestForJson(BasicTool.getSidUrl(getCaptchaUrlString));
						if (jsonString.equals("-1"))
						{
							getCaptchaHandler.sendEmptyMessage(-1);
						}
						else
						{
							Message msg = new Message();
							Bundle bundle = new Bundle();
							// The key must match the one read in getCaptchaHandler, or the handler
							// gets a null and throws.
							bundle.putString("getCaptchaJsonString", jsonString);
							msg.setData(bundle);
							msg.what = 0;
							getCaptchaHandler.sendMessage(msg);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						getCaptchaHandler.sendEmptyMessage(-1);
					}
				}
			});
			thread.start();
		}
	}
    
    /**
     * Handles results on the thread that created the activity: what 0 carries the JSON to parse,
     * and what -1 shows the no-network toast.
     */
    private Handler getCaptchaHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		switch (msg.what)
			{
				case 0:
					Bundle bundle = msg.getData();
			        String getCaptchaJsonString = bundle.get("getCaptchaJsonString").toString();
					dealCaptchaJsonString(getCaptchaJsonString);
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
     * On success, stores the new captcha id and send time and starts the countdown. On failure,
     * errcode 30001 opens showChangePhoneDialog and every other code goes to
     * BasicTool.dealErrorCodeInJson. A malformed reply is only logged, with no toast.
     */
    private void dealCaptchaJsonString(String captchaJsonString)
    {
    	try
		{
    		JSONObject json = new JSONObject(captchaJsonString);
    		String resultString = json.getString("result");
			if (resultString.equals(ConstData.RightResult))
			{
				JSONObject jsonData = json.getJSONObject("data");
				String vcidString = jsonData.getString("vcid");
				
				APP_Sharedpreference.saveSharedpreferences(m_Context, "vcidString", vcidString);
				
				long currentTime = System.currentTimeMillis();
				// Stored as a string of milliseconds, the form that onResume parses back.
				APP_Sharedpreference.saveSharedpreferences(m_Context, "lastTime_GetCaptcha", ""+currentTime);
				
				// Set to 61 because the first tick decrements before it shows the value, so the
				// button starts at (60).
				leftTime = 61;
				countDownHandler.removeCallbacks(countDownRunnable);
				countDownHandler.post(countDownRunnable);
			}
			else
			{
				//deal with error
				int errCode = json.getInt("errcode");
				String errMsg = json.getString("errmsg");
				
				if (30001 == errCode)
				{
					showChangePhoneDialog();
				}
				else
				{
					BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
				}
			}
		}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    private void initCaptchaCountDown()
    {
    	//count down
    	countDownHandler = new Handler();
    	countDownRunnable = new Runnable()
    	{
    		@Override
			public void run()
			{
				// Each tick disables the button and shows the remaining seconds, then reschedules
				// itself one second later while time remains. At zero it re-enables the button and
				// stops.
				if (leftTime > 0)
				{
					leftTime--;
					bindGetCaptcha.setText(getString(R.string.register_already_sent) + "(" + leftTime + ")");
					bindGetCaptcha.setBackgroundResource(R.drawable.fillet_btn_gray999_8px);
					bindGetCaptcha.setClickable(false);
					
					// With leftTime 1, the tick decrements it to 0, writes "(0)", and immediately
					// replaces that with the get-captcha label and the red background.
					if (leftTime <= 0)
					{
						bindGetCaptcha.setText(getString(R.string.register_get_captcha));
						bindGetCaptcha.setBackgroundResource(R.drawable.fillet_btn_red_8px);
						bindGetCaptcha.setClickable(true);
					}
					
					if (leftTime > 0)
					{
						countDownHandler.postDelayed(this, 1000);
					}
				}
			}
    	};
    }
    
    private void goToNextStep()
    {
    	// Runs the same phone checks as getCaptcha, plus a non-empty captcha.
    	phoneNumString = bindEnterPhoneNum.getText().toString();
    	captchaString = bindEnterCaptcha.getText().toString();
    	
    	if (phoneNumString.equals(""))
		{
			showToast(getString(R.string.please_input_phone_num));
		}
		else if (phoneNumString.length() != 11)
		{
			showToast(getString(R.string.toast_wrong_phone_num));
		}
		else if (captchaString.equals(""))
		{
			showToast(getString(R.string.toast_please_input_captcha));
		}
		else
		{
			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try 
					{
						// codeid is the vcid saved by dealCaptchaJsonString, so the captcha must
						// have been requested successfully at some point for this to be non-empty.
						String bindPhoneUrlStirng = ConstData.BindPhoneURLHead +
								CommonParam.commonParam() +
								"&access=" + APP_Sharedpreference.getSharedpreferences(m_Context, "token", "") +
								"&userid=" + UserBasicInfo.getUserId() +
								"&ph=" + URLEncoder.encode(phoneNumString, "UTF-8") +
								"&codeid=" + APP_Sharedpreference.getSharedpreferences(m_Context, "vcidString", "") + 
								"&code=" + URLEncoder.encode(captchaString, "UTF-8");
						String sidUrl = BasicTool.getSidUrl(bindPhoneUrlStirng);
						String jsonString = BasicTool.GETRequestForJson(sidUrl);
						if (jsonString.equals("-1"))
						{
							bindPhoneHandler.sendEmptyMessage(-1);
						}
						else
						{
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("bindPhoneJsonString", jsonString);
							msg.setData(bundle);
							msg.what = 0;
							bindPhoneHandler.sendMessage(msg);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						bindPhoneHandler.sendEmptyMessage(-1);
					}
				}
			});
			thread.start();
		}
    }
    
    /**
     * On failure (-1), the stored mobile number is cleared before the no-network toast is shown.
     */
    private Handler bindPhoneHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		switch (msg.what)
			{
				case 0:
					Bundle bundle = msg.getData();
			        String bindPhoneJsonString = bundle.get("bindPhoneJsonString").toString();
					dealBindPhoneJsonString(bindPhoneJsonString);
					break;
				case -1:
					UserBasicInfo.saveMobileNum("");
					showToast(getString(R.string.toast_no_net));
					break;
				default:
					break;
			}
    	}
    };
    
    /**
     * Success saves the entered number, closes the screen and shows a toast. Any error reply
     * clears the stored number, then routes 30001 to the dialog and other codes to the shared
     * error handler.
     */
    private void dealBindPhoneJsonString(String bindPhoneJsonString)
    {
    	try
		{
    		JSONObject json = new JSONObject(bindPhoneJsonString);
    		String resultString = json.getString("result");
			if (resultString.equals(ConstData.RightResult))
			{
				UserBasicInfo.saveMobileNum(phoneNumString);
				finish();
				showToast(getString(R.string.bind_bind_successfully));
			}
			else
			{
				UserBasicInfo.saveMobileNum("");
				int errCode = json.getInt("errcode");
				String errMsg = json.getString("errmsg");
				
				if (30001 == errCode)
				{
					showChangePhoneDialog();
				}
				else
				{
					BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
				}
			}
		}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * The negative button closes the activity. The positive button only dismisses the dialog,
     * leaving the user on this screen to enter a different number.
     */
    private void showChangePhoneDialog()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(getString(R.string.bind_mobile));
		builder.setMessage(getString(R.string.error_30001));
		builder.setNegativeButton(getString(R.string.bind_login_current_phone), new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				finish();
			}
		});
		builder.setPositiveButton(getString(R.string.bind_change_phone), new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				//no operation
			}
		});
		builder.show();
    }
    
    private void finishThisActivity()
    {
    	// Only the positive button finishes the activity; the negative button dismisses the dialog
    	// and stays.
    	AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(getString(R.string.bind_can_not_regist_title));
		builder.setMessage(getString(R.string.bind_can_not_regist_text));
		builder.setPositiveButton(getString(R.string.bind_can_not_regist_sure), new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(getString(R.string.bind_can_not_regist_cancle), new android.content.DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean res = true;
    	// For the back key, super.onKeyDown is not called, so the activity's default back handling
    	// is skipped and closing happens only through the dialog.
    	if (KeyEvent.KEYCODE_BACK == keyCode)
    	{
    		finishThisActivity();
    		res = false;
    	}
    	else
    	{
    		res = super.onKeyDown(keyCode, event);
    	}
    	return res;
    }
}
