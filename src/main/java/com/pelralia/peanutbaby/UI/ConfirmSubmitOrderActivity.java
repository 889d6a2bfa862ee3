/*
 * Shows a confirmation page before a consult order is submitted, then sends the order and opens
 * the waiting page on success. onCreate copies the order parameters from the launching Intent into
 * string fields and builds the views. initView shows our phone number and the user's, plus an
 * overlay panel that can add our number to the contacts. Tapping the begin button shows a progress
 * dialog and sends a GET request on a worker thread. The reply goes back through
 * submitOrderHandler to dealSubmitOrderJsonString on the main thread, which dismisses that dialog
 * on every path.
 */
package com.pelralia.peanutbaby.UI;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.ActivityFactory;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.UserBasicInfo;

import java.net.URLEncoder;

import org.json.JSONObject;

/** 
 * @ClassName ConfirmSubmitOrderActivity
 * @Description 提交诊单确认页面
 */
public class ConfirmSubmitOrderActivity extends BaseActivity {
	/**
	 * Used as the page name for MobclickAgent.onPageStart and onPageEnd, so the two calls are
	 * paired for this page.
	 */
	private final String TAG = "ConfirmSubmitOrderActivity";
	
	private Context m_Context;
	/**
	 * Created in onCreate before any click is possible. beginConsult shows it, and the handler
	 * paths dismiss it.
	 */
	private ProgressDialog waitingDialog;
	// 引导图
	private ImageView confirmOrderGuideImage;
	// 开始诊单
	private Button confirmOrderBeginConsultButton;
	// 我方电话
	private TextView confirmOrderOurPhoneNum;
	// 您的电话
	private TextView confirmOrderYourPhoneNum;
	// 背景框
	private LinearLayout confirmOrderSavePhoneBack;
	// 保存联系人标题
	private TextView confirmOrderSavePhoneTitle;
	// 保存联系人信息
	private TextView confirmOrderSavePhoneMsg;
	// 取消按钮
	private TextView confirmOrderSavePhoneCancel;
	// 空白内容用于点击取消
	private TextView confirmOrderSavePhoneBlank;
	// 您即将提交关于"**分钟"的诊单
	private TextView confirmOrderYouWillSubmitText;
	
	// dur
	private String durString = "";
	// price
	private String priceString = "";
	// phone
	private String phoneString = "";
	// points
	private String pointsString = "";
	// coupon
	private String couponString = "";
	// wait
	private String waitString = "";
	// redial
	private String redialString = "";
	// cstid
	private String cstidString = "";
	
	/**
	 * Filled in initView from the app's startup data. It is used for the displayed number, the
	 * overlay title and the contact-insert extras.
	 */
	private String ourPhoneString = "";
	
	/* submitOrderHandler用于处理提交订单返回的结果 */
	private Handler submitOrderHandler = new Handler() {
		// The Handler is built with the no-argument constructor during field initialisation on the
		// main thread, so it is bound to that looper. This lets the worker thread's results touch
		// the views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Sent both when the request helper returns "-1" and when the worker thread
				// catches any exception.
				case -1:
					showToast(getString(R.string.toast_no_net));
					waitingDialog.dismiss();
					break;
				// The dialog is not dismissed here because dealSubmitOrderJsonString dismisses it
				// on success, on an error result and in its catch block.
				case 0:
					Bundle bundle = msg.getData();
					dealSubmitOrderJsonString(bundle.get("submitOrderJsonString").toString());
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_submit_order);
		// 初始化m_Context
		m_Context = this;
		Intent intent = getIntent();
		// A missing extra sets the field to null. In beginConsult, encoding a null field throws,
		// and the thread turns that into message -1. Wait and redial are concatenated with an
		// empty string first, so a null there is sent as the text null.
		durString = intent.getStringExtra("dur");
		priceString = intent.getStringExtra("price");
		phoneString = intent.getStringExtra("phone");
		pointsString = intent.getStringExtra("points");
		couponString = intent.getStringExtra("coupon");
		waitString = intent.getStringExtra("wait");
		redialString = intent.getStringExtra("redial");
		cstidString = intent.getStringExtra("cstid");
		waitingDialog = new ProgressDialog(m_Context);
		waitingDialog.setMessage(getString(R.string.wait_loading));
		initTitleBar();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
		// Hides the save-number overlay each time the page comes back into view, for example on
		// return from the contacts editor.
		confirmOrderSavePhoneBack.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
	
	 /**
     * @Title: initTitleBar 初始化页面最上方的标题栏 
     * @return void    
     */
	private void initTitleBar() {
		// A missing view or any other exception is only printed, and the remaining title setup is
		// skipped.
		try {
			ImageButton title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
			ImageButton title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
			ImageButton title_previous = (ImageButton) findViewById(R.id.title_previous);
			ImageButton title_next = (ImageButton) findViewById(R.id.title_next);
			TextView title_title = (TextView) findViewById(R.id.title_title);

			// Only the back button and the title stay visible, and the back button simply finishes
			// this page.
			title_btn_left.setVisibility(View.VISIBLE);
			title_btn_right.setVisibility(View.INVISIBLE);
			title_previous.setVisibility(View.INVISIBLE);
			title_next.setVisibility(View.INVISIBLE);
			title_title.setVisibility(View.VISIBLE);

			title_title.setText(getString(R.string.confirm_order_title));
			BasicTool.showDrawablePic(title_btn_left,
					R.drawable.back_button, false);
			title_btn_left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
     * @Title: initView 初始化布局
     * @return void    
     */
	private void initView() {
		// All setup shares one try block. An exception stops the setup at that point, but
		// listeners and texts already assigned remain in effect.
		try {
			confirmOrderGuideImage = (ImageView) findViewById(R.id.confirmOrderGuideImage);
			confirmOrderBeginConsultButton = (Button) findViewById(R.id.confirmOrderBeginConsultButton);
			confirmOrderOurPhoneNum = (TextView) findViewById(R.id.confirmOrderOurPhoneNum);
			confirmOrderYourPhoneNum = (TextView) findViewById(R.id.confirmOrderYourPhoneNum);
			confirmOrderSavePhoneBack = (LinearLayout) findViewById(R.id.confirmOrderSavePhoneBack);
			confirmOrderSavePhoneTitle = (TextView) findViewById(R.id.confirmOrderSavePhoneTitle);
			confirmOrderSavePhoneMsg = (TextView) findViewById(R.id.confirmOrderSavePhoneMsg);
			confirmOrderSavePhoneCancel = (TextView) findViewById(R.id.confirmOrderSavePhoneCancel);
			confirmOrderSavePhoneBlank = (TextView) findViewById(R.id.confirmOrderSavePhoneBlank);
			confirmOrderYouWillSubmitText = (TextView) findViewById(R.id.confirmOrderYouWillSubmitText);
			
			BasicTool.showDrawablePic(confirmOrderGuideImage, R.drawable.submit_confirm_guide_image, false);
			confirmOrderBeginConsultButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					beginConsult();
				}
			});
			// Tapping our number shows the overlay. The blank area and the cancel text below both
			// hide it again.
			confirmOrderOurPhoneNum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(m_Context, "ClickSaveNumber");
					confirmOrderSavePhoneBack.setVisibility(View.VISIBLE);
				}
			});
			
			MyApplication m_App = (MyApplication)getApplication();
			ourPhoneString = m_App.getStartupData().getShareTxt().getIncoming_call_number();
			confirmOrderOurPhoneNum.setText(BasicTool.formatPhoneNum(ourPhoneString));
			confirmOrderYourPhoneNum.setText(BasicTool.formatPhoneNum(phoneString));
			confirmOrderSavePhoneBlank.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmOrderSavePhoneBack.setVisibility(View.GONE);
				}
			});
			confirmOrderSavePhoneCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmOrderSavePhoneBack.setVisibility(View.GONE);
				}
			});
			// The title reads as our raw number followed by the resource text, while the main
			// display uses the formatted number.
			confirmOrderSavePhoneTitle.setText(ourPhoneString + getString(R.string.confirm_order_save_phone_title));
			confirmOrderSavePhoneMsg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(m_Context, "ClickAddContacts");
					saveOurPhone();
				}
			});
			
			// wait_minute is parsed as a 1-based index into R.array.wait_minutes; for example, "3"
			// selects waitMinutesString[2]. A non-numeric value, or one outside 1 to the array
			// length, throws. The exception is caught, so the sentence text is not set.
			int waitInt = Integer.parseInt(m_App.getStartupData().getShareTxt().getWait_minute());
			String[] waitMinutesString = getResources().getStringArray(R.array.wait_minutes);
			confirmOrderYouWillSubmitText.setText(
					getString(R.string.confirm_order_you_will_submit_order1) + 
					waitMinutesString[waitInt - 1] + 
					getString(R.string.confirm_order_you_will_submit_order2));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @Title: beginConsult
	 * @Description: 点击开始诊单后的处理
	 * @return void
	 */	
	private void beginConsult() {
		// 点击了开始诊断
		MobclickAgent.onEvent(m_Context, "ClickBeginConsult1");
		// 打开加载的等待框
		waitingDialog.show();
		// The request runs off the main thread, and its only way back to the UI is
		// submitOrderHandler.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					// 拼接url
					String submitOrderUrlString = ConstData.SubmitOrderURLHead + 
							CommonParam.commonParam() + "&access="
							+ URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), "UTF-8")
							+ "&userid="+ URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8") 
							+ "&dur=" +  URLEncoder.encode(durString, "UTF-8") 
							+ "&price=" + URLEncoder.encode(priceString, "UTF-8")
							+ "&phone=" + URLEncoder.encode(phoneString, "UTF-8")
							+ "&points=" + URLEncoder.encode(pointsString, "UTF-8")
							+ "&coupon=" + URLEncoder.encode(couponString, "UTF-8") 
							+ "&wait=" + URLEncoder.encode(waitString + "", "UTF-8") 
							+ "&redial=" + URLEncoder.encode(redialString + "", "UTF-8")
							+ "&cstid=" + URLEncoder.encode(cstidString, "UTF-8");
					
					// The URL is passed through BasicTool.getSidUrl before the request. The helper
					// signals failure by returning the string "-1".
					String jsonString = BasicTool.GETRequestForJson(
							BasicTool.getSidUrl(submitOrderUrlString));
					if (jsonString.equals("-1")) {
						submitOrderHandler.sendEmptyMessage(-1);
					} else {
						// The bundle key must match the one read in handleMessage; otherwise
						// bundle.get returns null and the toString call throws.
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("submitOrderJsonString", jsonString);
						msg.setData(bundle);
						msg.what = 0;
						submitOrderHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					submitOrderHandler.sendEmptyMessage(-1);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * @Title: dealSubmitOrderJsonString
	 * @Description: 处理提交订单后服务器返回的结果
	 * @return void
	 */	
	private void dealSubmitOrderJsonString(String submitOrderJsonString) {
		try {
			// The reply must have a result field. When it equals ConstData.RightResult, data holds
			// either consultinfo.id or tips.msg; otherwise errcode and errmsg are read.
			JSONObject json = new JSONObject(submitOrderJsonString);
			String resultString = json.getString("result");
			if (resultString.equals(ConstData.RightResult)) {
				// 点击了开始诊断并且开始诊断成功
				MobclickAgent.onEvent(m_Context, "ClickBeginConsultSuccess1");
				waitingDialog.dismiss();
				JSONObject jsonData = json.getJSONObject("data");
				// Consultinfo is checked before tips. If data has neither, nothing is shown and
				// the page stays open with the dialog already dismissed.
				if (jsonData.has("consultinfo")) {
					String idString = jsonData.getJSONObject("consultinfo").getString("id");
					// Both preferences are written before checkNewestStatus is called, so they are
					// stored when that check starts.
					APP_Sharedpreference.saveSharedpreferences(m_Context, "newestUnstable", "true");
					APP_Sharedpreference.saveSharedpreferences(m_Context, "unstableOrderId", idString);
					MyApplication m_App = (MyApplication)getApplication();
					// 立即查询最新状态
					m_App.checkNewestStatus();
					// 跳转至“等待医生”界面
					Intent intent = new Intent(m_Context, ConsultWaitActivity.class);
					intent.putExtra("orderId", idString);
					startActivity(intent);
					// The static reference lets the earlier order page close together with this
					// one, leaving ConsultWaitActivity on top.
					if (ActivityFactory.submitOrderActivity != null) {
						ActivityFactory.submitOrderActivity.finish();
					}
					finish();
				} else if (jsonData.has("tips")) {
					JSONObject tipsJson = jsonData.getJSONObject("tips");
					if (tipsJson.has("msg")) {
						String text = tipsJson.getString("msg");
						showToast(text);
					}
				}
			} else {
				// 点击了开始诊断但是开始诊断失败
				waitingDialog.dismiss();
				// A missing errcode or errmsg throws, so it ends in the catch block below, not in
				// dealErrorCodeInJson.
				int errCode = json.getInt("errcode");
				String errMsg = json.getString("errmsg");
				BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
			}
		} catch (Exception e) {
			// Any malformed or unexpected reply is reported with the same no-network toast as a
			// failed request.
			e.printStackTrace();
			waitingDialog.dismiss();
			showToast(getString(R.string.toast_no_net));
		}
	}
	
	/**
	 * @Title: saveOurPhone
	 * @Description: 点击“添加到联系人”时的处理
	 * @return void
	 */	
	private void saveOurPhone() {
		// Uses the legacy Contacts.People URI with ACTION_INSERT. The name and phone extras
		// prefill the contact editor with the app name and our number.
		Uri insertUri = android.provider.Contacts.People.CONTENT_URI;
		Intent intent = new Intent(Intent.ACTION_INSERT, insertUri);
		intent.putExtra("name", getString(R.string.app_name));
		intent.putExtra("phone", ourPhoneString);
		startActivity(intent);
	}
}
