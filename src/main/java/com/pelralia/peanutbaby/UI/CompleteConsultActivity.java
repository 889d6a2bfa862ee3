/*
 * Shows the summary of one finished consultation, identified by the "orderId" intent extra, and
 * lets the user fetch and play its call recording. Each onResume starts a background request for
 * the consultation detail, and getDataHandler passes the JSON reply back on the main thread to
 * dealGetDataJsonString. That method stores the fields, and refreshData then fills the views and
 * rebinds the buttons from them. A second path covers the recording: downloadRecording runs the
 * download on a worker thread and reports through sendDownloadProgressMessage to
 * downloadProgressHandler. The handler switches between three panels: download, downloading and
 * play. While the activity exists it registers itself in ActivityFactory, and while it is resumed
 * it publishes its order id to the application object.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.ActivityFactory;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.FileSaveUtilWithProgress;
import com.pelralia.peanutbaby.Util.GetCommonUrlParam;
import com.pelralia.peanutbaby.Util.HttpDownloadUtilWithProgress;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.RoundProgressBar;
import com.pelralia.peanutbaby.Util.UserBasicInfo;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class CompleteConsultActivity extends BaseActivity{

	//***************************************variables
	@SuppressWarnings("unused")
	private final String TAG = "CompleteConsultActivity";
	/**
	 * Set to this activity in onCreate and used as the Context for intents, shared preferences and
	 * analytics calls made from listeners and worker threads.
	 */
	private Context m_Context;
	/**
	 * Read once from the intent and used as the detail request id, the consult id of the download
	 * request and the local recording file name.
	 */
	private String orderId = "";
	/**
	 * Server "timestamp" converted from seconds to milliseconds; the shown code only stores it.
	 */
	private long timestampMilli = 0;
	/**
	 * Call start time in milliseconds, from the server's "callstart" seconds times 1000;
	 * refreshData formats it as the call time.
	 */
	private long callstartMilli = 0;
	int callDurationSec = 0;
	double actcost = 0;
	int status = 0;

	/**
	 * Overwritten with a freshly built request URL every time downloadRecording runs, so this
	 * initial value is only a placeholder before the first download.
	 */
	private String downloadRecordingUrl = "http://media.example/app/resource/tmp/scg.mp3";
	private String shortdescString = "";

	/**
	 * These three flags come from the detail reply; refreshData uses them to choose the evaluate
	 * button style and the title bar's right action.
	 */
	private boolean appraisedBoolean = false;
	private boolean complainedBoolean = false;
	private boolean complainEnabledBoolean = false;

	/**
	 * Full local path of the recording file; whether it exists decides if the play panel or the
	 * download panel is shown.
	 */
	private String recordingPath = "";
	
	/**
	 * These optional reply fields reset to false or "" when the key is absent, so a reply without
	 * them hides the advice entry and blocks the download.
	 */
	private boolean audioReady = false;
	private String audioTextUrl = "";
	private boolean audioTextExist = false;
	
	//***************************************views

	//top title bar
	ImageButton title_btn_left;
	TextView title_btn_right,title_title;

	/**
	 * These three containers are toggled so that at most one of loading, no-network and content is
	 * visible at a time.
	 */
	private LinearLayout completeLoadingBack;//loadingPage
	private LinearLayout completeNoNetBack;
	private ScrollView completeCompleteConsultBack;

	private TextView completeCallTimeText,completeCallDurationText,
	completeCostAmountText,completeCompleteConsultText;

	private Button completeGoToEvaluateButton,completeContinueCallButton;

	/**
	 * Download, downloading and play are mutually exclusive panels; only the one matching the
	 * recording state is made visible.
	 */
	private RoundProgressBar completeDownloadingProgress;
	LinearLayout completeDownloadRecordingBack;
	LinearLayout completePlayRecordingBack;
	LinearLayout completeDownloadingBack;
	LinearLayout completeDoctorAdviceBack;
	private ImageView completeDoctorAdviceImage;
	
	//***************************************override methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_consult);
		// Static reference cleared again in onDestroy; it lets other code reach this screen while
		// it exists.
		ActivityFactory.completeConsultActivity = this;
		BasicTool.destroyOtherConsultStatePage(3);
		m_Context = this;
		orderId = getIntent().getStringExtra("orderId");
		// Must run after orderId is read, because the path ends with the order id.
		getRecordingPathString();
		initTitleBar();
		initNoNetAndLoadingView();
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("CompleteConsultActivity");

		//set global variable
		MyApplication m_App = (MyApplication)getApplication();
		// The order id is published only while this screen is in the foreground; onPause resets it
		// to "".
		m_App.setCheckingOrderIdString(orderId);

		// Fetching here rather than in onCreate refreshes the appraised and complaint flags when
		// the user returns from the evaluate or complain screens.
		getData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("CompleteConsultActivity");

		//set global variable
		MyApplication m_App = (MyApplication)getApplication();
		m_App.setCheckingOrderIdString("");
	}

	@Override
	protected void onDestroy() {		
		super.onDestroy();
		ActivityFactory.completeConsultActivity = null;
	}



	//*************************************other methods
	private void getRecordingPathString(){
		String SDPath = ConstData.AppPath;
		// Example: for order id "123" the path ends in RecordingDirName + "/123.2", the same file
		// name downloadRecording writes.
		recordingPath = SDPath+ConstData.AppDirName+ConstData.RecordingDirName+"/"+orderId+".2";
	}
	
	/**
	 * Any exception while checking the file counts as absent, so the download panel is offered
	 * instead of the play panel.
	 */
	private boolean recordingExist(){
		boolean existBoolean = false;
		File file = null;
		try {
			file = new File(recordingPath);
			existBoolean = file.exists();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return existBoolean;
	}
	
	private void initTitleBar(){
		try {
			title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
			title_btn_right = (TextView) findViewById(R.id.title_btn_right);
			title_title = (TextView) findViewById(R.id.title_title);

			title_btn_left.setVisibility(View.VISIBLE);
			title_btn_right.setVisibility(View.VISIBLE);
			title_title.setVisibility(View.VISIBLE);

			title_title.setText(getString(R.string.complete_consult_title));

			BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);

			title_btn_left.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {
					finishThisActivity();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initNoNetAndLoadingView(){
		try {

			completeNoNetBack =(LinearLayout) findViewById(R.id.completeNoNetBack);
			completeLoadingBack = (LinearLayout) findViewById(R.id.completeLoadingBack);

			ImageView completeNoNetImage = (ImageView) findViewById(R.id.completeNoNetImage);
			ImageView completeLoadingImage = (ImageView) findViewById(R.id.completeLoadingImage);

			BasicTool.showDrawablePic(completeNoNetImage, R.drawable.no_net_image, false);
			BasicTool.showDrawablePic(completeLoadingImage, R.drawable.loading_image, false);

			// Both overlays start hidden; getData shows the loading overlay once a request begins.
			completeNoNetBack.setVisibility(View.GONE);
			completeLoadingBack.setVisibility(View.GONE);

			completeNoNetImage.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					// Tapping the no-network image simply repeats the whole detail request.
					clickReloadButton();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void clickReloadButton(){
		getData(); 
	}

	private void initView(){
		try {


			ImageView completeGreenPhoneIcon = (ImageView)findViewById(R.id.completeGreenPhoneIcon);

			completeCallTimeText = (TextView)findViewById(R.id.completeCallTimeText);
			completeCallDurationText = (TextView)findViewById(R.id.completeCallDurationText);
			completeCostAmountText = (TextView)findViewById(R.id.completeCostAmountText);

			completeGoToEvaluateButton = (Button)findViewById(R.id.completeGoToEvaluateButton);
			completeContinueCallButton = (Button)findViewById(R.id.completeContinueCallButton);

			completeCompleteConsultBack = (ScrollView)findViewById(R.id.completeCompleteConsultBack);

			completeCompleteConsultText = (TextView)findViewById(R.id.completeCompleteConsultText);

			RoundProgressBar completeDownloadRecordingRound = (RoundProgressBar)findViewById(R.id.completeDownloadRecordingRound);
			RoundProgressBar completePlayRecordingRound = (RoundProgressBar)findViewById(R.id.completePlayRecordingRound);
			completeDownloadingProgress = (RoundProgressBar)findViewById(R.id.completeDownloadingProgress);
			completeDownloadRecordingBack = (LinearLayout)findViewById(R.id.completeDownloadRecordingBack);
			completePlayRecordingBack = (LinearLayout)findViewById(R.id.completePlayRecordingBack);
			completeDownloadingBack = (LinearLayout)findViewById(R.id.completeDownloadingBack);
			
			completeDoctorAdviceBack = (LinearLayout)findViewById(R.id.completeDoctorAdviceBack);
			completeDoctorAdviceImage = (ImageView)findViewById(R.id.completeDoctorAdviceImage);

			// The initial panel depends only on whether the file is on disk, before any server
			// data arrives.
			if(recordingExist()){
				completePlayRecordingBack.setVisibility(View.VISIBLE);
				completeDownloadingBack.setVisibility(View.GONE);
				completeDownloadRecordingBack.setVisibility(View.GONE);
			}else{
				completePlayRecordingBack.setVisibility(View.GONE);
				completeDownloadingBack.setVisibility(View.GONE);
				completeDownloadRecordingBack.setVisibility(View.VISIBLE);
			}
			
			completePlayRecordingBack.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent(m_Context,PlayRecordingActivity.class);
					intent.putExtra("path", recordingPath);
					startActivity(intent);
				}
			});
			
			// Placeholder listener; refreshData replaces it depending on the server's audio_ready
			// flag.
			completeDownloadRecordingBack.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					downloadRecording();
				}
			});

			BasicTool.showDrawablePic(completeGreenPhoneIcon, R.drawable.phone_red, false);
			BasicTool.showDrawablePic(completeDoctorAdviceImage, R.drawable.complete_doctor_advice, false);


			completeGoToEvaluateButton.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {
					clickGoToEvaluate();
				}
			});

			completeContinueCallButton.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {
					clickContinueCall();
				}
			});


			// The content stays hidden until a successful reply is parsed in
			// dealGetDataJsonString.
			completeCompleteConsultBack.setVisibility(View.GONE);

			completeDownloadRecordingRound.setState(-1);
			completeDownloadingProgress.setState(0);
			completePlayRecordingRound.setState(1);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Switches to the downloading panel at once, then downloads on a worker thread because network
	 * I/O cannot run on the main thread. The outcome is posted as flag 2 for success or -1 for
	 * failure to downloadProgressHandler, which updates the views on the main thread.
	 */
	private void downloadRecording(){
		MobclickAgent.onEvent(m_Context, "ClickDownloadRecord");
		completePlayRecordingBack.setVisibility(View.GONE);
		completeDownloadingBack.setVisibility(View.VISIBLE);
		completeDownloadRecordingBack.setVisibility(View.GONE);

		Thread thread = new Thread(new Runnable(){
			public void run() {
				try {
					HttpDownloadUtilWithProgress httpDownloadUtilWithProgress = new HttpDownloadUtilWithProgress();
					// Token, user id and consult id are each URL-encoded in UTF-8 so that reserved
					// characters cannot break the query string.
					downloadRecordingUrl = ConstData.DownloadRecordingURLHead+
							CommonParam.commonParam()+
							"&access="+
							URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""),"UTF-8")+
							"&userid="+
							URLEncoder.encode(UserBasicInfo.getUserId(),"UTF-8")+
							"&consultid="+
							URLEncoder.encode(orderId,"UTF-8");
					// The target directory and the orderId + ".2" file name match recordingPath,
					// so recordingExist finds the file afterwards; a negative return value means
					// failure.
					int whetherSucceed = httpDownloadUtilWithProgress.donwload(m_Context, downloadRecordingUrl, ConstData.AppDirName+ConstData.RecordingDirName, orderId+".2");
					if(whetherSucceed<0){
						sendDownloadProgressMessage(-1, 0);
					}else{
						sendDownloadProgressMessage(2, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	private void clickGoToEvaluate(){
		HashMap<String, String> map = new HashMap<String, String>();  
		map.put("Channel", getString(R.string.event_consult_succeed_page));  
		MobclickAgent.onEvent(m_Context,"ClickAssess",map);	

		Intent intent = new Intent(m_Context,EvaluateActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("fromWhere", "completeConsult");
		startActivity(intent);
	}

	private void clickContinueCall(){
	}

	/**
	 * Shows the loading overlay, then fetches the detail on a worker thread. The helper's literal
	 * "-1" reply or any thrown exception becomes message -1, and any other reply travels as
	 * message 0 with the JSON in a Bundle.
	 */
	private void getData(){
		completeLoadingBack.setVisibility(View.VISIBLE);
		completeNoNetBack.setVisibility(View.GONE);
		completeCompleteConsultBack.setVisibility(View.GONE);

		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					String getDataUrlString = ConstData.ConsultRecordDetailURLHead+
							CommonParam.commonParam()+
							"&access="+
							URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""),"UTF-8")+
							"&userid="+
							URLEncoder.encode(UserBasicInfo.getUserId(),"UTF-8")+
							"&id="+
							URLEncoder.encode(orderId,"UTF-8");
					String jsonString = BasicTool.GETRequestForJson(getDataUrlString);
					if(jsonString.equals("-1")){
						getDataHandler.sendEmptyMessage(-1);	
					}else{
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("getDataJsonString", jsonString);
						msg.setData(bundle);
						msg.what = 0;
						getDataHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					getDataHandler.sendEmptyMessage(-1);
				}
			}
		});
		thread.start();
	}

	/**
	 * Created as a field of the activity, so its messages are handled on the main thread, where
	 * view changes are allowed.
	 */
	private Handler getDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				completeLoadingBack.setVisibility(View.GONE);
				completeNoNetBack.setVisibility(View.VISIBLE);
				completeCompleteConsultBack.setVisibility(View.GONE);
				showToast(getString(R.string.toast_no_net));
				break;
			case 0:
				Bundle bundle = msg.getData();
				// The JSON string travels under the "getDataJsonString" key set in getData.
				dealGetDataJsonString(bundle.get("getDataJsonString").toString());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The content is shown only when "result" equals ConstData.RightResult. The required
	 * consultinfo keys are read with get* methods, which throw when a key is missing or mistyped,
	 * and the catch then shows the no-network overlay. Any other result shows the same overlay and
	 * passes errcode and errmsg to BasicTool.dealErrorCodeInJson.
	 */
	private void dealGetDataJsonString(String getDataJsonString){
		try {
			JSONObject json = new JSONObject(getDataJsonString);
			String resultString = json.getString("result");
			if(resultString.equals(ConstData.RightResult)){
				completeLoadingBack.setVisibility(View.GONE);
				completeNoNetBack.setVisibility(View.GONE);
				completeCompleteConsultBack.setVisibility(View.VISIBLE);

				JSONObject consultInfoObject = json.getJSONObject("data").getJSONObject("consultinfo");
				// Server times arrive in seconds; for example 1500000000 becomes 1500000000000
				// milliseconds for Date.
				timestampMilli = consultInfoObject.getLong("timestamp")*1000;
				callstartMilli = consultInfoObject.getLong("callstart")*1000;
				callDurationSec = consultInfoObject.getInt("calldur");
				actcost = consultInfoObject.getDouble("actcost");
				status = consultInfoObject.getInt("status");
				shortdescString = consultInfoObject.getString("desc");
				appraisedBoolean = consultInfoObject.getBoolean("appraised");
				complainedBoolean = consultInfoObject.getBoolean("complained");
				complainEnabledBoolean = consultInfoObject.getBoolean("complain_enabled");
				
				// The audio fields are optional, so has() is checked first, which avoids the
				// exception a plain get would throw.
				if(consultInfoObject.has("audio_ready")){
					audioReady = consultInfoObject.getBoolean("audio_ready");
				}else{
					audioReady = false;
				}
				
				if(consultInfoObject.has("audio_text_exist")){
					audioTextExist = consultInfoObject.getBoolean("audio_text_exist");
				}else{
					audioTextExist = false;
				}
				
				if(consultInfoObject.has("audio_text_url")){
					audioTextUrl = consultInfoObject.getString("audio_text_url");
				}else{
					audioTextUrl = "";
				}



				refreshData();
			}else{
				completeLoadingBack.setVisibility(View.GONE);
				completeNoNetBack.setVisibility(View.VISIBLE);
				completeCompleteConsultBack.setVisibility(View.GONE);
				int errCode = json.getInt("errcode");
				String errMsg = json.getString("errmsg");
				BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			completeLoadingBack.setVisibility(View.GONE);
			completeNoNetBack.setVisibility(View.VISIBLE);
			completeCompleteConsultBack.setVisibility(View.GONE);
		}
	}

	/**
	 * Renders the stored reply fields and rebinds every listener that depends on them; it runs
	 * again after each successful fetch, so each branch sets both the visible and hidden states.
	 */
	private void refreshData(){
		try {
			Date callDate = new Date(callstartMilli);
			// The pattern formats in the device's default time zone, for example "2020-01-31
			// 14:05".
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String callTimeString = formatter.format(callDate);
			completeCallTimeText.setText(callTimeString);

			// Example: 125 seconds gives 2 minutes plus 5 seconds; 120 gives only the minute part;
			// 0 seconds leaves both parts empty, so the fallback below shows "0" seconds.
			int durationMin = callDurationSec/60;
			int durationSec = callDurationSec%60;
			String durationString = "";
			if(durationMin>0){
				durationString += (durationMin + getString(R.string.unit_minute));
			}
			if(durationSec>0){
				durationString += (durationSec + getString(R.string.unit_second));
			}
			if(durationString.equals("")){
				durationString = "0" + getString(R.string.unit_second);
			}
			completeCallDurationText.setText(durationString);

			// The cost goes through BasicTool.keepTwoDecimal and then BasicTool.removeExcessZero
			// before the currency unit string is appended.
			completeCostAmountText.setText(BasicTool.removeExcessZero(BasicTool.keepTwoDecimal(actcost)+"")+getString(R.string.unit_money));

			// An empty description leaves the text view with whatever text the layout gives it.
			if(shortdescString.equals("")){
			}else{
				completeCompleteConsultText.setText(shortdescString);
			}
			
			completeContinueCallButton.setText(getString(R.string.complete_continue_call));
			// Replaces the listener set in initView; the analytics event fires only for status 2
			// or 3, but the order screen opens for every status.
			completeContinueCallButton.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {
					if(status==2||status==3){
						HashMap<String, String> map = new HashMap<String, String>();  
						map.put("Channel", getString(R.string.event_success_page));  
						MobclickAgent.onEvent(m_Context,"ClickDialAgain",map); 	
					}
					Intent intent = new Intent(m_Context,SubmitOrderActivity.class);
					intent.putExtra("redial", false);
					intent.putExtra("cstid", "");
					startActivity(intent);
				}
			});
			
			// Once the consultation is rated, the evaluate button is removed and the continue
			// button changes from the hollow style to the filled red style.
			if(appraisedBoolean){
				completeGoToEvaluateButton.setVisibility(View.GONE);
				completeContinueCallButton.setBackgroundResource(R.drawable.fillet_btn_red_12px);
				completeContinueCallButton.setTextColor(getResources().getColor(R.color.white));
			}else{
				completeGoToEvaluateButton.setVisibility(View.VISIBLE);
				completeContinueCallButton.setBackgroundResource(R.drawable.hollow_btn_red_12px);
				completeContinueCallButton.setTextColor(getResources().getColor(R.color.standard_red));
			}


			// The complaint-progress action takes precedence over opening a new complaint; with
			// neither flag set the button is hidden and its listener removed.
			if(complainedBoolean){
				title_btn_right.setVisibility(View.VISIBLE);
				title_btn_right.setText(getString(R.string.complete_complain_progress));
				title_btn_right.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						Intent intent = new Intent(m_Context,ComplainProgressActivity.class);
						intent.putExtra("cstid", orderId);
						startActivity(intent);
					}
				});
			}else if(complainEnabledBoolean){
				title_btn_right.setVisibility(View.VISIBLE);
				title_btn_right.setText(getString(R.string.complete_go_to_complain));
				title_btn_right.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						MobclickAgent.onEvent(m_Context, "ClickComplain");
						Intent intent = new Intent(m_Context,ComplainActivity.class);
						intent.putExtra("cstid", orderId);
						startActivity(intent);
					}
				});
			}else{
				// INVISIBLE rather than GONE keeps the title bar layout's space for the button.
				title_btn_right.setVisibility(View.INVISIBLE);
				title_btn_right.setOnClickListener(null);
			}
			
			// When the recording is not ready yet, the download panel only shows a toast instead
			// of starting a download.
			if(audioReady){
				completeDownloadRecordingBack.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						downloadRecording();
					}
				});
			}else{
				completeDownloadRecordingBack.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						showToast(getString(R.string.complete_recording_not_ready));
					}
				});
			}
			
			// The advice entry appears only when the flag is true and a non-empty URL was
			// supplied.
			if(audioTextExist&&!audioTextUrl.equals("")){
				completeDoctorAdviceBack.setVisibility(View.VISIBLE);
				completeDoctorAdviceBack.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						Intent intent = new Intent(m_Context,DoctorAdviceActivity.class);
						String urlString = "";
						// The common webview parameters are joined with "&" if the URL already has
						// a query string and with "?" otherwise, which keeps exactly one "?" in
						// the result.
						if(audioTextUrl.contains("?")){
							urlString = audioTextUrl + "&" + GetCommonUrlParam.getWebviewCommonUrlParam(m_Context);
						}else{
							urlString = audioTextUrl + "?" + GetCommonUrlParam.getWebviewCommonUrlParam(m_Context);
						}
						intent.putExtra("url",urlString);
						startActivity(intent);
					}
				});
			}else{
				completeDoctorAdviceBack.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private boolean timePastMoreThanTenMinutes(){
		boolean resultBoolean = false;
		long nowTime = System.currentTimeMillis();
		long oldTime = callstartMilli+callDurationSec*1000;
		long differTime = nowTime-oldTime;
		long tenMinuteMilli = 10*60*1000;
		if(differTime >= tenMinuteMilli){
			resultBoolean = true;
		}else{
			resultBoolean = false;
		}
		return resultBoolean;
	}
	
	/**
	 * Both the title back button and the hardware back key go through here, so the same analytics
	 * event is logged before the activity finishes.
	 */
	private void finishThisActivity(){
		HashMap<String, String> map = new HashMap<String, String>();  
		map.put("Channel", getString(R.string.event_order_succeed));  
		MobclickAgent.onEvent(m_Context,"ClickDetailsBack",map); 	
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled by finishThisActivity; every other key goes to the superclass,
		// whose return value is passed back.
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	/**
	 * Removes the file path + "/" + filename only if it exists; any exception is printed and
	 * otherwise ignored.
	 */
	private void deleteThisFile(String path, String filename) {
		try {
			FileSaveUtilWithProgress fileSaveUtilWithProgress = new FileSaveUtilWithProgress();
			if (fileSaveUtilWithProgress.isFileExist(path + "/" + filename)) {
				fileSaveUtilWithProgress.deleteFile(path + "/" + filename);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flag 0 sets the progress bar maximum from arg1, and flag 1 sets the current progress. Flag 2
	 * re-checks the file on disk to choose between the play and download panels. Flag -1 shows a
	 * failure toast, deletes the target file and brings back the download panel so the user can
	 * retry.
	 */
	private Handler downloadProgressHandler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						completeDownloadingProgress.setMax(msg.arg1);
						break;
					case 1:
						completeDownloadingProgress.setProgress(msg.arg1);
						break;
					case 2:
						if(recordingExist()){
							completePlayRecordingBack.setVisibility(View.VISIBLE);
							completeDownloadingBack.setVisibility(View.GONE);
							completeDownloadRecordingBack.setVisibility(View.GONE);
						}else{
							completePlayRecordingBack.setVisibility(View.GONE);
							completeDownloadingBack.setVisibility(View.GONE);
							completeDownloadRecordingBack.setVisibility(View.VISIBLE);
						}
						break;
					case -1:
						showToast(getString(R.string.complete_recording_download_fail));
						deleteThisFile(ConstData.AppDirName+ConstData.RecordingDirName, orderId+".2");
						completePlayRecordingBack.setVisibility(View.GONE);
						completeDownloadingBack.setVisibility(View.GONE);
						completeDownloadRecordingBack.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Wraps flag and value into a Message so that worker threads can pass download state to
	 * downloadProgressHandler on the main thread.
	 */
	public void sendDownloadProgressMessage(int flag, int value) {
		try {
			Message msg = new Message();
			msg.what = flag;
			msg.arg1 = value;
			downloadProgressHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
