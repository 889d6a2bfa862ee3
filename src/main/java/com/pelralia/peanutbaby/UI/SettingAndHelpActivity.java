/*
 * Settings-and-help screen with rows for help and about, plus a row and a logout button that
 * depend on the "initiativelyExit" preference. The value "true" is treated as logged out. Logout
 * goes: confirmation dialog, then changeLogData, which sets the flag to "true" at once and sends a
 * GET from a background thread. A reply other than "-1" is handed to logoutHandler on the UI
 * thread; on success it clears the user id and token and finishes. onResume rechecks the flag
 * every time the screen shows, so the rows follow a login made from here.
 */
package com.pelralia.peanutbaby.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.GetCommonUrlParam;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.Util.xinutil.ToastUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class SettingAndHelpActivity extends BaseActivity {
	
	ImageButton title_btn_left,title_btn_right,title_previous,title_next;
	TextView title_title;

	private final String TAG="SettingAndHelpActivity";
	private Context m_Context;
	
	/**
	 * The text and click target of the secret-or-login row are assigned in onResume, not in
	 * initView.
	 */
	private LinearLayout settingAndHelpSecretOrLoginBack,settingAndHelpHelpBack,settingAndHelpAboutUsBack;
	
	private ImageView settingAndHelpSecretOrLoginImage,settingAndHelpHelpImage,settingAndHelpAboutUsImage;
	
	private Button settingAndHelpLogOut;
	
	private TextView settingAndHelpSecretOrLoginText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_and_help);
		
		m_Context=this;
		
		initTitleBar();
		// Fields looked up here are used by onResume, which Android runs after onCreate.
		initView();
		
	}
	private void initTitleBar(){
		try{
		title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
		title_btn_right=(ImageButton)findViewById(R.id.title_btn_right);
		title_previous=(ImageButton)findViewById(R.id.title_previous);
		title_next=(ImageButton)findViewById(R.id.title_next);
		title_title = (TextView) findViewById(R.id.title_title);
		title_btn_left.setVisibility(ImageButton.VISIBLE);
		title_btn_right.setVisibility(ImageButton.INVISIBLE);
		title_previous.setVisibility(ImageButton.INVISIBLE);
		title_next.setVisibility(ImageButton.INVISIBLE);
		title_title.setVisibility(TextView.VISIBLE);
		title_title.setText(getString(R.string.setting_and_help));
		
		BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);
		title_btn_left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	private void initView(){
		try{
		settingAndHelpSecretOrLoginBack=(LinearLayout)findViewById(R.id.settingAndHelpSecretOrLoginBack);
		settingAndHelpHelpBack=(LinearLayout)findViewById(R.id.settingAndHelpHelpBack);
		settingAndHelpAboutUsBack=(LinearLayout)findViewById(R.id.settingAndHelpAboutUsBack);
		
		settingAndHelpSecretOrLoginImage=(ImageView)findViewById(R.id.settingAndHelpSecretOrLoginImage);
		settingAndHelpHelpImage=(ImageView)findViewById(R.id.settingAndHelpHelpImage);
		settingAndHelpAboutUsImage=(ImageView)findViewById(R.id.settingAndHelpAboutUsImage);
		
		settingAndHelpLogOut=(Button)findViewById(R.id.settingAndHelpLogOut);
		
		settingAndHelpSecretOrLoginText=(TextView)findViewById(R.id.settingAndHelpSecretOrLoginText);
		
		BasicTool.showDrawablePic(settingAndHelpSecretOrLoginImage, R.drawable.personal_right_arrow_small, false);
		BasicTool.showDrawablePic(settingAndHelpHelpImage, R.drawable.personal_right_arrow_small, false);
		BasicTool.showDrawablePic(settingAndHelpAboutUsImage, R.drawable.personal_right_arrow_small, false);
		
		settingAndHelpHelpBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(m_Context, HelpActivity.class);
				// The help URL joins the HTTPS server head, a fixed path, the app version, the OS
				// constant and entry=2. HelpActivity receives it as the "helpUrl" extra.
				i.putExtra("helpUrl", ConstData.ServerURLHead_Https+"/peanut/help_redirect.jsp?version="+GetCommonUrlParam.getAppVersionName()+"&os="+ConstData.APP_OS+"&entry=2");
				startActivity(i);
			}
		});
		
		settingAndHelpAboutUsBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity( new Intent(m_Context, AboutActivity.class) );
			}
		});
		
		// Same rule as in onResume: a missing key reads as "true", so the logout button starts
		// hidden.
		if(APP_Sharedpreference.getSharedpreferences(m_Context, "initiativelyExit", "true").equals("true")){
			settingAndHelpLogOut.setVisibility(View.GONE);
		}else{
			settingAndHelpLogOut.setVisibility(View.VISIBLE);
		}
		
		settingAndHelpLogOut.setOnClickListener(new View.OnClickListener() {
			
			@Override	
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(m_Context);
				builder.setTitle(getString(R.string.setting_and_help_log_out_alert_title));
				builder.setMessage(getString(R.string.setting_and_help_log_out_alert_text));
				builder.setNegativeButton(getString(R.string.setting_and_help_cancle), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// Only the positive button starts logout; the negative one just closes the dialog.
				builder.setPositiveButton(getString(R.string.setting_and_help_sure), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Returns quickly, because the network work runs on its own thread, so the
						// dialog closes without waiting.
						changeLogData();
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		
	}
	
	private void changeLogData(){
		// The flag is saved before the request. If the request throws or returns "-1", the local
		// state still reads as logged out, but the user id and token stay stored and the screen
		// stays open.
		APP_Sharedpreference.saveSharedpreferences(m_Context, "initiativelyExit", "true");
		//上传logoutStatus
		Thread logoutThread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
			    	// The token (empty if missing) and the user id are UTF-8 URL-encoded into the
			    	// query.
			    	String logoutUrlString = ConstData.UserLogoutURLHead+
			    			CommonParam.commonParam()+
							"&access="+URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token",""), "UTF-8")+
							"&userid="+URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8");
			    	String jsonString=BasicTool.GETRequestForJson(logoutUrlString);
			    	// Only a reply other than "-1" is passed on; failures and exceptions send no
			    	// message at all.
			    	if(!jsonString.equals("-1")){
			    		Message msg = new Message();  
						Bundle bundle = new Bundle();  
						bundle.putString("logoutJsonString",jsonString); 
						msg.setData(bundle); 
						msg.what=0;
						logoutHandler.sendMessage(msg);
			    	}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		logoutThread.start();
	}
	
	/**
	 * Only what == 0, sent by the logout thread with the reply text, is acted on.
	 */
	private Handler logoutHandler=new Handler()
	{
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				Bundle bundle=msg.getData();
				// Reads the reply back from the "logoutJsonString" key set by the logout thread.
				dealLogoutJsonString(bundle.get("logoutJsonString").toString());
				break;
			default:
				break;
			}
		}
	};
	
	private void dealLogoutJsonString(String logoutJsonString){
		try {
			JSONObject json=new JSONObject(logoutJsonString);
			String resultString=json.getString("result");
			// On a result equal to ConstData.RightResult, device info is updated first, then the
			// user id and token are cleared. Any other result shows a short toast. Both branches
			// finish the screen; a parse error is only printed and the screen stays open.
			if(resultString.equals(ConstData.RightResult)){
				BasicTool.updateDeviceInformation(m_Context);
			 	UserBasicInfo.saveUserId("");
		    	APP_Sharedpreference.saveSharedpreferences(m_Context, "token", "");
		    	finish();
			}else{
				ToastUtils.showShort("正常注销用户失败");
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A missing key reads as "true", so the logged-out layout is shown, as in onCreate.
		String initiativelyExitString=APP_Sharedpreference.getSharedpreferences(m_Context, "initiativelyExit", "true");
		if(initiativelyExitString.equals("true")){
			settingAndHelpLogOut.setVisibility(View.GONE);
			// With the flag "true", the logout button is hidden and this row offers login.
			settingAndHelpSecretOrLoginBack.setVisibility(View.VISIBLE);
			settingAndHelpSecretOrLoginText.setText(getString(R.string.setting_and_help_login));
			// The listener is replaced on every resume, so the row's action always matches the
			// flag read just above.
			settingAndHelpSecretOrLoginBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent(m_Context, LogInActivity.class);
					startActivity(i);
				}
			});
		}else{
			// The logged-in layout shows the logout button and turns the row into the password
			// entry point.
			settingAndHelpLogOut.setVisibility(View.VISIBLE);
			settingAndHelpSecretOrLoginBack.setVisibility(View.VISIBLE);
			settingAndHelpSecretOrLoginText.setText(getString(R.string.setting_and_help_set_secret));
			settingAndHelpSecretOrLoginBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 先取得新的验证码，再到 ResetSecretActivity 设置密码
					Intent i=new Intent(m_Context, FindSecretActivity.class);
					startActivity(i);
				}
			});
		}
	}

}
