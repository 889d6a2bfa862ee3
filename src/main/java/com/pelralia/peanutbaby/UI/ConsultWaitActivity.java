/*
 * Shows the waiting state of one consultation order, named by the orderId extra, and leaves for
 * another page once the server reports a different status. Each onResume shows the loading view
 * and fetches the order detail on a worker thread. The result comes back through getDataHandler on
 * the main thread and is parsed by dealGetDataJsonString, which either routes away through
 * goToOtherPage or fills the screen through refreshData. Failures show the no-network view, whose
 * image retries the same fetch. A bottom panel offers to save the incoming call number as a
 * contact.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.view.KeyEvent;
import android.view.View;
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
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.UserBasicInfo;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 会诊等待页面
 *
 */
public class ConsultWaitActivity extends BaseActivity {
	private final String TAG = "ConsultWaitActivity";

	/**
	 * Holds this activity so the worker thread in getData can read preferences and goToOtherPage
	 * can start activities.
	 */
	private Context m_Context;

	private ImageButton title_btn_left, title_btn_right, title_previous,
			title_next;
	private TextView title_title;

	private LinearLayout noNetBack, loadingBack;
	private ImageView noNetImage, loadingImage;

	private ScrollView waitConsultWaitBack;
	private ImageView waitGreenPhoneIcon;
	private TextView waitOrderTimeText, waitAppointTimeText,
			waitInboundPhoneText, waitWaitStateText;
	/**
	 * Static so that the static setRemainTime can reach it. It is assigned in initView and cleared
	 * in onDestroy, and setRemainTime does nothing while it is null.
	 */
	private static TextView waitRemainTimeText;
	private LinearLayout waitSavePhoneBack;
	private TextView waitSavePhoneBlank, waitSavePhoneTitle, waitSavePhoneMsg,
			waitSavePhoneCancel;

	/**
	 * Read once from the launching intent, sent with every fetch, stored in the application while
	 * resumed and passed on to the next page.
	 */
	private String orderId;
	private long timestampMilli = 0;
	/**
	 * Order status from the server: 0 keeps this page, and 1 to 6 each lead to another page in
	 * goToOtherPage.
	 */
	private int status = 0;
	private String shortdescString = "";
	private int appointDurationMin = 0;
	private String userPhone = "";
	/**
	 * The initial 5 is replaced by the parsed waitdur before refreshData ever reads it.
	 */
	private int waitTotalMinute = 5;

	/**
	 * Lets refreshData seed the countdown only on the first successful load. Later reloads on
	 * resume or retry leave the remaining time as last set through setRemainTime.
	 */
	private boolean firstOpen = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_wait);
		// Registers this instance in ActivityFactory; onDestroy clears the registration.
		ActivityFactory.consultWaitActivity = this;
		BasicTool.destroyOtherConsultStatePage(0);
		m_Context = this;

		orderId = getIntent().getStringExtra("orderId");

		// These steps bind every view that getData and the handler touch, so they must finish here
		// before onResume calls getData.
		initTitleBar();
		initNoNetAndLoadingView();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
		MobclickAgent.onPageStart("ConsultWaitActivity");

		MyApplication m_App = (MyApplication) getApplication();
		// Both values are set only while the page is in the foreground; onPause resets them to
		// false and an empty id.
		m_App.setNowInWaitActivity(true);
		m_App.setCheckingOrderIdString(orderId);

		// Runs on every resume, including the first one after onCreate, so the order status is
		// checked again whenever the user returns.
		getData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长
		MobclickAgent.onPageEnd("ConsultWaitActivity");

		MyApplication m_App = (MyApplication) getApplication();
		m_App.setNowInWaitActivity(false);
		m_App.setCheckingOrderIdString("");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityFactory.consultWaitActivity = null;
		// The static view is cleared only when it belongs to this instance. A newer instance may
		// already have replaced it, and that one must keep its view.
		if (waitRemainTimeText != null && waitRemainTimeText.getContext() == this) {
			waitRemainTimeText = null;
		}
	}

	private void initTitleBar() {
		try {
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

			title_title.setText(getString(R.string.consult_wait_title));

			BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button,
					false);

			title_btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishThisActivity();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initNoNetAndLoadingView() {
		try {
			noNetBack = (LinearLayout) findViewById(R.id.noNetBack);
			loadingBack = (LinearLayout) findViewById(R.id.loadingBack);
			noNetImage = (ImageView) findViewById(R.id.noNetImage);
			loadingImage = (ImageView) findViewById(R.id.loadingImage);

			BasicTool.showDrawablePic(noNetImage, R.drawable.no_net_image,
					false);
			BasicTool.showDrawablePic(loadingImage, R.drawable.loading_image,
					false);

			noNetBack.setVisibility(View.GONE);
			loadingBack.setVisibility(View.GONE);

			// The no-network image is the retry control and reruns the same fetch.
			noNetImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickReloadButton();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void clickReloadButton() {
		getData();
	}

	private void initView() {
		try {
			waitGreenPhoneIcon = (ImageView) findViewById(R.id.waitGreenPhoneIcon);
			waitOrderTimeText = (TextView) findViewById(R.id.waitOrderTimeText);
			waitAppointTimeText = (TextView) findViewById(R.id.waitAppointTimeText);
			waitInboundPhoneText = (TextView) findViewById(R.id.waitInboundPhoneText);
			waitRemainTimeText = (TextView) findViewById(R.id.waitRemainTimeText);
			waitConsultWaitBack = (ScrollView) findViewById(R.id.waitConsultWaitBack);
			waitWaitStateText = (TextView) findViewById(R.id.waitWaitStateText);

			ImageView waitRoundBackImage = (ImageView) findViewById(R.id.waitRoundBackImage);

			waitSavePhoneBack = (LinearLayout) findViewById(R.id.waitSavePhoneBack);
			waitSavePhoneBlank = (TextView) findViewById(R.id.waitSavePhoneBlank);
			waitSavePhoneTitle = (TextView) findViewById(R.id.waitSavePhoneTitle);
			waitSavePhoneMsg = (TextView) findViewById(R.id.waitSavePhoneMsg);
			waitSavePhoneCancel = (TextView) findViewById(R.id.waitSavePhoneCancel);

			BasicTool.showDrawablePic(waitRoundBackImage,
					R.drawable.wait_time_round_back, false);
			BasicTool.showDrawablePic(waitGreenPhoneIcon,
					R.drawable.phone_green, false);

			waitConsultWaitBack.setVisibility(View.GONE);
			waitSavePhoneBack.setVisibility(View.GONE);

			// Tapping the shown number opens the save panel; the blank area or the cancel text
			// closes it again.
			waitInboundPhoneText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					waitSavePhoneBack.setVisibility(View.VISIBLE);
				}
			});

			waitSavePhoneBlank.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					waitSavePhoneBack.setVisibility(View.GONE);
				}
			});

			waitSavePhoneCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					waitSavePhoneBack.setVisibility(View.GONE);
				}
			});

			MyApplication m_App = (MyApplication) getApplication();
			// The number is read once here, and this one value feeds both the panel title and the
			// contact that saveOurPhone creates.
			final String ourPhoneString = m_App.getStartupData().getShareTxt()
					.getIncoming_call_number();

			waitSavePhoneTitle.setText(ourPhoneString
					+ getString(R.string.confirm_order_save_phone_title));

			waitSavePhoneMsg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveOurPhone(ourPhoneString);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the platform insert-contact screen, prefilled with the app name and the given number;
	 * the contact is only stored if the user confirms there.
	 */
	private void saveOurPhone(String phoneString) {
		Uri insertUri = Contacts.People.CONTENT_URI;
		Intent intent = new Intent(Intent.ACTION_INSERT, insertUri);
		intent.putExtra("name", getString(R.string.app_name));
		intent.putExtra("phone", phoneString);
		startActivity(intent);
	}

	/**
	 * Created on the main thread with the activity, so the messages from the worker thread are
	 * handled where views may be changed. -1 means failure and 0 means a JSON string arrived.
	 */
	private Handler getDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				loadingBack.setVisibility(View.GONE);
				noNetBack.setVisibility(View.VISIBLE);
				waitConsultWaitBack.setVisibility(View.GONE);
				showToast(getString(R.string.toast_no_net));
				break;
			case 0:
				Bundle bundle = msg.getData();
				dealGetDataJsonString(bundle.get("getDataJsonString")
						.toString());
				break;
			}
		}
	};

	/**
	 * Shows only the loading view, then builds the detail URL from the common parameters plus the
	 * stored token (default empty), user id and order id. Each of these values is URL-encoded as
	 * UTF-8 before the request runs off the main thread.
	 */
	private void getData() {
		loadingBack.setVisibility(View.VISIBLE);
		noNetBack.setVisibility(View.GONE);
		waitConsultWaitBack.setVisibility(View.GONE);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String getDataUrlString = ConstData.ConsultRecordDetailURLHead
							+ CommonParam.commonParam()
							+ "&access="
							+ URLEncoder.encode(
									APP_Sharedpreference.getSharedpreferences(
											m_Context,
											"token",
											""), "UTF-8") + "&userid="
							+ URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")
							+ "&id="
							+ URLEncoder.encode(orderId, "UTF-8");
					String jsonString = BasicTool
							.GETRequestForJson(getDataUrlString);
					// The request helper reports failure as the string "-1", which is forwarded as
					// message -1.
					if (jsonString.equals("-1")) {
						getDataHandler.sendEmptyMessage(-1);
					} else {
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

	private void dealGetDataJsonString(String getDataJsonString) {
		try {
			JSONObject json = new JSONObject(getDataJsonString);
			String resultString = json.getString("result");
			// Only a result equal to RightResult shows the content; any other result shows the
			// no-network view and hands errcode and errmsg to BasicTool.
			if (resultString.equals(ConstData.RightResult)) {
				loadingBack.setVisibility(View.GONE);
				noNetBack.setVisibility(View.GONE);
				waitConsultWaitBack.setVisibility(View.VISIBLE);

				JSONObject consultInfoObject = json.getJSONObject("data")
						.getJSONObject("consultinfo");

				// The server sends seconds; Date needs milliseconds. For example, 90 becomes
				// 90000.
				timestampMilli = consultInfoObject.getLong("timestamp") * 1000;
				appointDurationMin = consultInfoObject.getInt("duedur");
				status = consultInfoObject.getInt("status");
				shortdescString = consultInfoObject.getString("desc");
				userPhone = consultInfoObject.getString("phone");
				waitTotalMinute = consultInfoObject.getInt("waitdur");

				// A nonzero status starts the matching page and finishes this one, but refreshData
				// below still runs on the finishing instance.
				if (status != 0) {
					goToOtherPage();
				}

				refreshData();

			} else {
				loadingBack.setVisibility(View.GONE);
				noNetBack.setVisibility(View.VISIBLE);
				waitConsultWaitBack.setVisibility(View.GONE);

				int errCode = json.getInt("errcode");
				String errMsg = json.getString("errmsg");
				BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadingBack.setVisibility(View.GONE);
			noNetBack.setVisibility(View.VISIBLE);
			waitConsultWaitBack.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the visible fields from the last parsed values. The countdown is written only on the
	 * first call; a waitdur of 5 gives 300 seconds and shows 5:00.
	 */
	private void refreshData() {
		if (firstOpen) {
			setRemainTime(waitTotalMinute * 60);

			firstOpen = false;
		}

		// An empty description leaves the wait-state text as the layout defines it.
		if (!shortdescString.equals("")) {
			waitWaitStateText.setText(shortdescString);
		}

		Date orderDate = new Date(timestampMilli);

		// Formats in the device's default time zone, for example 2:07 in the afternoon as 14:07
		// after the date.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		String orderTimeString = formatter.format(orderDate);

		waitOrderTimeText.setText(orderTimeString);

		// For example, a duedur of 30 shows as 30 followed by the minute unit string.
		waitAppointTimeText.setText(appointDurationMin
				+ getString(R.string.unit_minute));

		MyApplication m_App = (MyApplication) getApplication();
		waitInboundPhoneText.setText(m_App.getStartupData().getShareTxt()
				.getIncoming_call_number());
	}

	/**
	 * Formats seconds as minutes:seconds. 125 gives 2 and 5, and the zero padding below turns that
	 * into 2:05.
	 */
	public static void setRemainTime(int remainTimeSecond) {
		int remainMin = remainTimeSecond / 60;
		int remainSec = remainTimeSecond % 60;

		String remainTimeString = "";

		// Pads single-digit seconds so that 5 minutes and 0 seconds reads 5:00 rather than 5:0.
		if (remainSec < 10) {
			remainTimeString = remainMin + ":" + "0" + remainSec;
		} else {
			remainTimeString = remainMin + ":" + remainSec;
		}

		if (waitRemainTimeText != null) {
			waitRemainTimeText.setText(remainTimeString);
		}
	}

	/**
	 * Statuses 2 and 3 share the completion page, and 4, 5 and 6 share the call-fail page. Any
	 * other value matches no case, so the user stays here.
	 */
	private void goToOtherPage() {
		Intent intent;

		switch (status) {
		case 1:
			intent = new Intent(m_Context, ConsultCallingActivity.class);
			intent.putExtra("orderId", orderId);
			m_Context.startActivity(intent);
			finish();
			break;
		case 2:
			intent = new Intent(m_Context, CompleteConsultActivity.class);
			intent.putExtra("orderId", orderId);
			m_Context.startActivity(intent);
			finish();
			break;
		case 3:
			intent = new Intent(m_Context, CompleteConsultActivity.class);
			intent.putExtra("orderId", orderId);
			m_Context.startActivity(intent);
			finish();
			break;
		case 4:
			intent = new Intent(m_Context, ConsultCallFailActivity.class);
			intent.putExtra("orderId", orderId);
			m_Context.startActivity(intent);
			finish();
			break;
		case 5:
			intent = new Intent(m_Context, ConsultCallFailActivity.class);
			intent.putExtra("orderId", orderId);
			m_Context.startActivity(intent);
			finish();
			break;
		case 6:
			intent = new Intent(m_Context, ConsultCallFailActivity.class);
			intent.putExtra("orderId", orderId);
			m_Context.startActivity(intent);
			finish();
			break;
		}
	}

	/**
	 * Logs the back action as the ClickDetailsBack analytics event, with the waiting-page channel,
	 * before closing.
	 */
	private void finishThisActivity() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Channel", getString(R.string.event_waiting));
		MobclickAgent.onEvent(m_Context, "ClickDetailsBack", map);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();
			// The back key is consumed here, so it always goes through finishThisActivity and its
			// analytics event; other keys keep their default handling.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
