/*
 * Changes the account password after validating three input fields. The old and new passwords are
 * passed through Password.preEncrypt and posted as a JSON body on a worker thread, while the token
 * and user id travel URL-encoded in the query. The reply is handed to a Handler and parsed there.
 * A successful reply carries a fresh user id and access token with its expiry, which replace the
 * stored ones before the screen closes.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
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
import com.pelralia.libcore.user.Password;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.UserBasicInfo;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ChangeSecretActivity extends BaseActivity
{
	/**
	 * Also passed as the page name to the analytics agent in onResume and onPause.
	 */
	private final String TAG = "ChangeSecretActivity";
	private Context m_Context;
	private EditText changeEnterCurrentSecret;
	private EditText changeEnterNewSecret;
	private EditText changeEnterNewSecretAgain;
	private Button changeDone;
	private String currentSecretString;
	private String newSecretString;
	private String newSecretStringAgain;

	ImageButton title_btn_left,title_btn_right,title_previous,title_next;
	TextView title_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_secret);
		
		m_Context = this;
		
		initTitleBar();
		initView();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
	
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
    		

			title_title.setText(getString(R.string.change_secret));
			BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);
			
			title_btn_left.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					finish();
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
		changeEnterCurrentSecret = (EditText) findViewById(R.id.changeEnterCurrentSecret);
		changeEnterNewSecret = (EditText) findViewById(R.id.changeEnterNewSecret);
		changeEnterNewSecretAgain = (EditText) findViewById(R.id.changeEnterNewSecretAgain);
		changeDone = (Button) findViewById(R.id.changeDone);
		changeDone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clickChangeDone();
			}
		});
	}
	
	/**
	 * The checks run in order and only the first failing one shows a toast. For example, a valid
	 * current password with an empty confirmation field stops at the "enter new secret" check,
	 * before the format and match checks run.
	 */
	private void clickChangeDone()
	{
		currentSecretString = changeEnterCurrentSecret.getText().toString();
		newSecretString = changeEnterNewSecret.getText().toString();
		newSecretStringAgain = changeEnterNewSecretAgain.getText().toString();
		
		if (currentSecretString.equals(""))
		{
			showToast(getString(R.string.toast_enter_current_secret));
		}
		else if (!BasicTool.reasonableSecret(currentSecretString))
		{
			showToast(getString(R.string.toast_wrong_current_secret));
		}
		else if (newSecretString.equals("") || newSecretStringAgain.equals(""))
		{
			showToast(getString(R.string.toast_enter_new_secret));
		}
		else if (!BasicTool.reasonableSecret(newSecretString) || !BasicTool.reasonableSecret(newSecretStringAgain))
		{
			showToast(getString(R.string.toast_wrong_new_secret));
		}
		else if (!sameSecret(newSecretString, newSecretStringAgain))
		{
			showToast(getString(R.string.toast_inconformity_new_secret));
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
			        	String changeSecretUrlString = ConstData.ChangeSecretURLHead +
			        			CommonParam.commonParam() +
			        			"&access=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), "UTF-8") +
			        			"&userid=" + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8");
			        	// Only the current and new passwords are sent; the repeated entry is used
			        	// only for the local match check.
			        	String jsonString = BasicTool.POSTRequestForJson(changeSecretUrlString, getSecretJsonString(Password.preEncrypt(currentSecretString), Password.preEncrypt(newSecretString)));
			        	// A reply of "-1" is treated as a network failure, the same as an
			        	// exception thrown during the request.
			        	if (jsonString.equals("-1"))
			        	{
			        		changeSecretHandler.sendEmptyMessage(-1);
			        	}
			        	else
			        	{
			        		Message msg = new Message();
			        		Bundle bundle = new Bundle();
			        		bundle.putString("changeSecretJsonString", jsonString);
			        		msg.setData(bundle);
			        		msg.what = 0;
			        		changeSecretHandler.sendMessage(msg);
			        	}
			        }
			        catch (Exception e)
			        {
			        	e.printStackTrace();
			        	changeSecretHandler.sendEmptyMessage(-1);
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
	private Handler changeSecretHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					Bundle bundle = msg.getData();
					String changeSecretJsonString = bundle.get("changeSecretJsonString").toString();
					dealChangeSecretJsonString(changeSecretJsonString);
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
	 * On success, replaces the stored user id, token and expiry, then closes. Error replies go to
	 * the shared error handler. A reply that cannot be parsed also shows the no-network toast.
	 */
	private void dealChangeSecretJsonString(String changeSecretJsonString)
	{
		try
		{
			JSONObject json = new JSONObject(changeSecretJsonString);
			String resultString = json.getString("result");
			if (resultString.equals(ConstData.RightResult))
			{
				JSONObject jsonData = json.getJSONObject("data");
				UserBasicInfo.saveUserId(jsonData.getString("userid"));

				JSONObject accesstokenObject = jsonData.getJSONObject("accesstoken");
				APP_Sharedpreference.saveSharedpreferences(m_Context, "token", accesstokenObject.getString("token"));
				// expire is read as an int and stored as its decimal string, since the preference
				// helper takes strings.
				APP_Sharedpreference.saveSharedpreferences(m_Context, "expire", accesstokenObject.getInt("expire")+"");
				
				finish();
			}
			else
			{
				//deal with error
				int errCode = json.getInt("errcode");
				String errMsg = json.getString("errmsg");
				
				BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showToast(getString(R.string.toast_no_net));
		}
	}
	
	/**
	 * Builds {"old_password": ..., "new_password": ...}; if building fails, it returns an empty
	 * string and the request body is empty.
	 */
	private String getSecretJsonString(String oldSecret, String newSecret)
	{
		String jsonString = "";
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("old_password", oldSecret);
			jsonObject.put("new_password", newSecret);
			jsonString = jsonObject.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return jsonString;
	}
	
	/**
	 * Compares character by character: "abc" against "abd" returns false at index 2, and strings
	 * of different lengths return false without looping.
	 */
	private boolean sameSecret(String secret_one, String secret_two)
	{
		boolean res = false;
		if (secret_one.length() == secret_two.length())
		{
			for (int i = 0; i < secret_one.length(); i++)
			{
				if (secret_one.charAt(i) != secret_two.charAt(i))
				{
					return res;
				}
			}
			res = true;
		}
		return res;
	}
}
