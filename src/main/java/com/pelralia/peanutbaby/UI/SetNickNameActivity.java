/*
 * Lets the user change their nickname. onCreate reads the stored nickname into the edit box, then
 * shows either the edit panel or the no-network panel, depending on whether an active network is
 * reported. Pressing done validates the text, then sends it from a background thread. The result
 * comes back to the UI thread through updateNicknameHandler. On a success result the new name is
 * saved through UserBasicInfo and PersonalSettingActivity, and the activity finishes. The field
 * newName is shared by the click path, the worker thread and the response handler.
 */
package com.pelralia.peanutbaby.UI;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.UserBasicInfo;

import java.net.URLEncoder;

import org.json.JSONObject;

public class SetNickNameActivity extends BaseActivity{
	
	ImageButton title_btn_left,title_btn_right,title_previous,title_next;
	TextView title_title;
	
	private final String TAG="SetNickNameActivity";
	private Context m_Context;
	
	private LinearLayout nicknameContentBack,nicknameNoNetBack;
	private EditText nicknameEditName;
	private Button nicknameSetNicknameDoneButton;
	private ImageView nicknameNoNetImage;
	
	/**
	 * Nickname read from preferences at creation; it only seeds the edit box.
	 */
	private String nowName;
	
	/**
	 * Set by checkNewNickname before updateNickname starts the worker thread, and read again by
	 * that thread and after a success response.
	 */
	private String newName;
	
	private ProgressDialog waitingDialog;
	
	/**
	 * Builds an explicit intent for this screen with no extras; intentTo starts it from the given
	 * context.
	 */
	public static Intent newIntent(Context packageContext){
		Intent i =new Intent(packageContext, SetNickNameActivity.class);
		return i;
	}

	public static void intentTo(Context packageContext) {
		packageContext.startActivity(newIntent(packageContext));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_nick_name);
		
		
		m_Context=this;
		
		// If the preference key is missing, the default_nickname string is shown.
		nowName=APP_Sharedpreference.getSharedpreferences(m_Context, "userInfo_NickName", getString(R.string.default_nickname));
		
		waitingDialog = new ProgressDialog(m_Context);
		waitingDialog.setMessage(getString(R.string.nickname_changing));
		
		initTitleBar();
		// initView has to run before checkNet, because checkNet uses the two panel fields that
		// initView looks up.
		initView();		
		checkNet();
	}
	
	/**
	 * Hides both panels, then shows exactly one. The choice rests only on whether
	 * getActiveNetworkInfo returns null, so it can be rerun safely from the reload tap.
	 */
	private void checkNet(){
		nicknameContentBack.setVisibility(View.GONE);
		nicknameNoNetBack.setVisibility(View.GONE);
		ConnectivityManager connectivityManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo=connectivityManager.getActiveNetworkInfo();
		if(activeNetInfo==null){
			nicknameContentBack.setVisibility(View.GONE);
			nicknameNoNetBack.setVisibility(View.VISIBLE);
		}else{
			nicknameContentBack.setVisibility(View.VISIBLE);
			nicknameNoNetBack.setVisibility(View.GONE);
		}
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
		title_title.setText(getString(R.string.nickname_title));
		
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
		nicknameContentBack=(LinearLayout)findViewById(R.id.nicknameContentBack);
		nicknameNoNetBack=(LinearLayout)findViewById(R.id.nicknameNoNetBack);
		nicknameEditName=(EditText)findViewById(R.id.nicknameEditName);
		nicknameSetNicknameDoneButton=(Button)findViewById(R.id.nicknameSetNicknameDoneButton);
		nicknameNoNetImage=(ImageView)findViewById(R.id.nicknameNoNetImage);
		
		// Both panels start hidden until checkNet picks one, just after initView in onCreate.
		nicknameContentBack.setVisibility(View.GONE);
		nicknameNoNetBack.setVisibility(View.GONE);
		
		BasicTool.showDrawablePic(nicknameNoNetImage, R.drawable.no_net_image, false);
		
		nicknameEditName.setText(nowName);
		
		nicknameSetNicknameDoneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkNewNickname();
			}
		});
		
		// Tapping the no-network image reruns checkNet, which can reveal the edit panel once a
		// network appears.
		nicknameNoNetImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickReloadButton();
			}
		});
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	private void clickReloadButton(){
		checkNet();
	}
	
	private void checkNewNickname(){
		// Checks run in order: empty, then length, then each character. The first failure shows
		// its toast and stops, so no request is sent.
		newName=nicknameEditName.getText().toString();
		if(newName.equals("")){
			showToast(getString(R.string.please_input_nickname));
		}else{
			// Length counts UTF-16 chars: an 8-char name passes and a 9-char name such as
			// "abcdefghi" is rejected.
			if(newName.length()>8){
				showToast(getString(R.string.nickname_more_than_eight));
			}else{
				for(int i=0;i<newName.length();i++){
					char thisChar=newName.charAt(i);
					// A single character that fails noEmojiCharacter rejects the whole name.
					if(!BasicTool.noEmojiCharacter(thisChar)){
						showToast(getString(R.string.nickname_has_special_char));
						return;
					}
				}
				updateNickname();
			}
		}
	}
	
	private void updateNickname(){
		// Each path through run ends with one message to updateNicknameHandler, which dismisses
		// this dialog.
		waitingDialog.show();
		
		Thread getNicknameThread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The query carries the common params, a fixed status value, the stored token
					// (empty if missing) and the user id, both UTF-8 URL-encoded.
					String changeNicknameUrlString = ConstData.ChangeUserInfoURLHead +
							CommonParam.commonParam()+
							"&status=pregnant"+
							"&access="+URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), "UTF-8")+
							"&userid="+URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8");
					// The same {"nickname": newName} body goes both to getSidUrlWithBody, to build
					// the request URL, and into the POST itself. A reply of "-1" is treated as
					// failure.
					String jsonString=BasicTool.POSTRequestForJson(BasicTool.getSidUrlWithBody(changeNicknameUrlString, getNicknameJsonString(newName)),getNicknameJsonString(newName));
					if(jsonString.equals("-1")){
						updateNicknameHandler.sendEmptyMessage(-1);
					}else{
						// The reply travels in the Bundle under "updateNicknameJsonString", the
						// key the handler reads back.
						Message msg=new Message();
						Bundle bundle=new Bundle();
						bundle.putString("updateNicknameJsonString", jsonString);
						msg.setData(bundle);
						msg.what=0;
						updateNicknameHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					updateNicknameHandler.sendEmptyMessage(-1);
				}
			}
		});
		getNicknameThread.start();
	}
	
	// what: -1 = request failed, 0 = response received
	private Handler updateNicknameHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {			
			// Dismissed before the switch, so the dialog closes whatever the outcome, including
			// unknown what values.
			waitingDialog.dismiss();
			switch (msg.what) {
			case -1:
				showToast(getString(R.string.toast_no_net));
				// On failure the no-network toast shows at once, and the change-failed toast
				// follows 1.5 s later through showToastHandler.
				showToastHandler.sendEmptyMessageDelayed(0, 1500);
				break;
			case 0:
				Bundle bundle=msg.getData();
				dealUpdateNicknameJsonString(bundle.getString("updateNicknameJsonString"));
				break;
			default:
				break;
			}
			
			
		}
	};
	
	/**
	 * Ignores msg.what: any message it gets shows the change-failed toast.
	 */
	private Handler showToastHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			showToast(getString(R.string.nickname_change_fail));
		}
	};
	
	/**
	 * If result equals ConstData.RightResult, an optional data.points.description is shown as a
	 * toast, then the name is saved and the screen finishes. Any other result passes errcode and
	 * errmsg to dealErrorCodeInJson and keeps the screen open. A parse error is only printed.
	 */
	private void dealUpdateNicknameJsonString(String updateNicknameJsonString){
		try {
			JSONObject json=new JSONObject(updateNicknameJsonString);
			String resultString=json.getString("result");
			if(resultString.equals(ConstData.RightResult)){
				JSONObject jsonData=json.getJSONObject("data");
				if(jsonData.has("points")){
					JSONObject jsonPoints=jsonData.getJSONObject("points");
					String descriptionString=jsonPoints.getString("description");
					showToast(descriptionString);
				}
				// newName still holds the validated text here, since the worker thread only reads
				// it.
				UserBasicInfo.saveUserNickname(newName);
				PersonalSettingActivity.setUserName(newName);
				finish();
			}else{
				int errCode=json.getInt("errcode");
				String errMsg=json.getString("errmsg");
				BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the JSON text {"nickname": ...}, or an empty string if building the object throws.
	 */
	private String getNicknameJsonString(String nickname){
		try {
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("nickname", nickname);
			return jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

}
